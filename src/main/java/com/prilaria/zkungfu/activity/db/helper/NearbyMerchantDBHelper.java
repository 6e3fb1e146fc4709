/*
 * Caches nearby merchants in a thirteen-column SQLite table named by the constructor's name
 * argument, grouped by a cid value. save stores one Merchant with its distance from a reference
 * point, computed once at insert time. loadAll reads a cid group back into maps keyed by column
 * name, nearest first, optionally filtered by distance and a name fragment. queryMerchant rebuilds
 * a Merchant from the row with a given mcid, and deleteByCid clears a group. loadAll and
 * queryMerchant call closeDB in finally after every run.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NearbyMerchantDBHelper extends DBHelper{

    public NearbyMerchantDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTbName(name);
        // The table name comes from the name argument. onCreate runs directly on the inherited db
        // so the table exists before use; IF NOT EXISTS makes repeat calls harmless.
        this.onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because loadAll and queryMerchant read by index, from 0 for name to
        // 12 for muid. Distance at 2 and cid at 8 are the only integer columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName() +
                                                   " (name VARCHAR,img VARCHAR,distance int, telphone VARCHAR,latitude VARCHAR,longitude VARCHAR,location VARCHAR,addressname VARCHAR,cid int,mcid VARCHAR, pmcid VARCHAR, aid VARCHAR, muid VARCHAR )");
    }

    /**
     * Takes no action on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public boolean save(double longitude, double latitude,Merchant merchant, int cid){
        boolean flag = true;
        try {
            // The distance from the given point to the merchant is computed here and truncated by
            // the int cast (1234.9 becomes 1234). It is written into the SQL text along with cid,
            // while the other eleven values are bound as parameters in column order.
            String sql = "insert into " + this.getTbName()
                         + " values(?,?,"
                         + (int)SystemUtil.getDistanceOfTwoPoints(longitude, 
                                                                   latitude,
                                                                   merchant.getLongitude(),
                                                                   merchant.getLatitude())
                         + ",?,?,?,?,?,"
                         + cid
                         + ",?,?,?,?)";
            // The telephone column takes the merchant's relation mobile and muid takes its uid.
            // String.valueOf stores a null field as the text "null".
            db.execSQL(sql, new Object[] {
                         String.valueOf(merchant.getName()),
                         String.valueOf(SystemUtil.getImageSrc(merchant.getImagesrc())),
                         String.valueOf(SystemUtil.isStrNull(merchant.getRelationmobile())),
                         String.valueOf(merchant.getLatitude()),
                         String.valueOf(merchant.getLongitude()),
                         String.valueOf(merchant.getLocation()),
                         String.valueOf(merchant.getAddressName()),
                         String.valueOf(merchant.getMcid()),
                         String.valueOf(merchant.getPmcid()),
                         String.valueOf(merchant.getAid()),
                         String.valueOf(merchant.getUid()) });
        } catch (Exception e) {
            // Any failure, including a null merchant, returns false without logging.
            flag = false;
        }
        return flag;
    }
    
    public void loadAll(ArrayList<WeakHashMap<String, Object>> list, int distance, int cid, String name){
        Cursor c = null;
       try {
            // A null or blank name skips the LIKE filter. Otherwise the name is bound inside %
            // wildcards, so "tea" matches any name containing it.
            if (null != name && !name.trim().equals("")) {    
                if(distance > 0)
                {
                    // A positive distance is multiplied by 1000 before the comparison with the
                    // stored value: distance 3 keeps rows stored at 3000 or less. Zero or negative
                    // keeps every distance.
                    c = db.rawQuery("select * from " + this.getTbName() + " where cid = "+ cid+ " and distance <= " + (distance * 1000) + " and name like ? order by distance", new String[] { "%" + name + "%" });  
                }
                else
                {
                    c = db.rawQuery("select * from " + this.getTbName() + " where cid = "+ cid+ " and name like ? order by distance", new String[] { "%" + name + "%" });
                }
            } else {
                
                if(distance > 0)
                {
                    c = db.rawQuery("select * from " + this.getTbName() + " where cid = "+ cid+ " and distance <= " + (distance * 1000) +" order by distance", null);   
                }
                else
                {
                    c = db.rawQuery("select * from " + this.getTbName() + " where cid = "+ cid+ " order by distance", null);  
                }
            }
            // With no matching rows the cursor is already past the end and the list is left
            // untouched.
            c.moveToFirst();

            while (!c.isAfterLast()) {

                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("name", c.getString(0));
                map.put("img", c.getString(1));
                // The stored integer distance goes through SystemUtil.getDistance before going
                // into the map; cid stays an int and the rest stay strings.
                map.put("distance", SystemUtil.getDistance(c.getInt(2)));
                map.put("telphone", c.getString(3));
                map.put("latitude", c.getString(4));
                map.put("longitude", c.getString(5));
                map.put("location", c.getString(6));
                map.put("addressname", c.getString(7));
                
                map.put("cid", c.getInt(8));
                
                map.put("mcid", c.getString(9));
                map.put("pmcid", c.getString(10));
                map.put("aid", c.getString(11));
                map.put("muid", c.getString(12));
                // Rows are appended in ascending distance order to the caller's list, which is not
                // cleared first.
                list.add(map);
                c.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("NearbyMerchantDBHelper.loadAll", e.getMessage(),
                    "e");
        } finally {
            if (c != null) {
                c.close();
            }
            // closeDB runs after every load, whether or not the query succeeded.
            closeDB();
        }
    }
	
	/**
	 * This method has no try block, so a failure reaches the caller, and it does not call closeDB.
	 */
	public void deleteByCid(int cid){
		String sql = "delete from " + this.getTbName()
				   + " where cid=" + cid;
		db.execSQL(sql);
	}
	
	public Merchant queryMerchant(String mcid){
	    // A fresh Merchant is returned even when no row has this mcid, with its fields at their
	    // defaults.
	    Merchant merchant = new Merchant();
	    Cursor c = null;
	    try {
            c = db.rawQuery("select * from " + this.getTbName() + " where mcid = ?", new String[] { String.valueOf(mcid) });
            c.moveToFirst();

            // If several rows share the mcid, each one overwrites the fields, so the last row read
            // wins.
            while (!c.isAfterLast()) {

                merchant.setName(SystemUtil.isStrNull(c.getString(0)));
                merchant.setImagesrc(SystemUtil.isStrNull(c.getString(1)));
                // Column 2, the stored distance, is not copied back.
                merchant.setTelphone(SystemUtil.isStrNull(c.getString(3)));
                // Latitude and longitude are parsed from text. A non-numeric value throws and is
                // logged, and the Merchant is returned with only the fields set before it.
                merchant.setLatitude(Double.parseDouble(c.getString(4)));
                merchant.setLongitude(Double.parseDouble(c.getString(5)));
                merchant.setLocation(SystemUtil.isStrNull(c.getString(6)));
                merchant.setAddressName(SystemUtil.isStrNull(c.getString(7)));
                merchant.setCid(SystemUtil.isIntNull(SystemUtil.isStringNull(c.getInt(8))));
                merchant.setMcid(SystemUtil.isIntNull(SystemUtil.isStringNull(c.getInt(9))));
                merchant.setPmcid(SystemUtil.isIntNull(SystemUtil.isStringNull(c.getInt(10))));
                merchant.setAid(SystemUtil.isIntNull(SystemUtil.isStringNull(c.getString(11))));
                merchant.setUid(SystemUtil.isIntNull( SystemUtil.isStringNull(c.getString(12))));
                c.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("NearbyMerchantDBHelper.queryMerchant", e.getMessage(), "e");
        }finally {
            if (c != null) {
                c.close();
            }
            // closeDB runs here too, whatever the outcome.
            closeDB();
        }
        return merchant;
    }
}
