/*
 * Keeps merchant records in a SQLite table named by the constructor's name argument, and turns
 * them into Merchant objects or string-keyed maps for display. Construction creates the table and
 * then adds msgdesc, which gives fourteen positional columns that save writes and the loaders read
 * by index. save inserts a row unless its mcid is already stored. loadAll and loadLocation append
 * maps for one cid: the first filters on the stored distance, and the second computes distance
 * from a given location. The query methods look rows up by mcid. save and each lookup close the
 * cursor and call closeDB in a finally block, but deleteByCid does neither.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserMerchantDBHelper extends DBHelper {
    /**
     * The name doubles as the table name. onCreate runs before onUpdate so that the column is
     * added to a table that already exists.
     */
    public UserMerchantDBHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.setTbName(name);
        this.onCreate(this.db);
        onUpdate();
    }

    /**
     * Adds msgdesc as a fourteenth column. Any failure is logged and construction continues.
     */
    private void onUpdate() {
        try {
            this.updateAlterTable(this.getTbName(), "msgdesc", "VARCHAR");
        } catch(Exception e) {
            SystemUtil.Log(e);
        }
    }

    /**
     * Skips the insert and returns false when the mcid exists and merCid is false. With merCid
     * true, a duplicate mcid is inserted. The cid argument, not a value from merchant, fills the
     * cid column. Any exception is logged and returned as false.
     */
    public boolean save(Merchant merchant, int cid, boolean merCid) {
        Cursor result = null;
        try {
            String sql = "select * from "+this.getTbName() +" where mcid = ?";
            result = this.db.rawQuery(sql, new String[] {String.valueOf(merchant.getMcid())});
            if (result.getCount() > 0 && !merCid) {
                return false;
            } else {
                // Values follow the column order with msgdesc last. The distance column gets 0,
                // telphone gets the relation mobile number, and a null aid becomes 0.
                sql = "insert into "+this.getTbName() + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                Object[] args = new Object[] {
                        String.valueOf(merchant.getName()),
                        String.valueOf(SystemUtil.getImageSrc(merchant.getImagesrc())),
                        "0",
                        String.valueOf(SystemUtil.isStrNull(merchant.getRelationmobile())),
                        String.valueOf(merchant.getLatitude()),
                        String.valueOf(merchant.getLongitude()),
                        String.valueOf(merchant.getLocation()),
                        cid,
                        String.valueOf(merchant.getMcid()),

                        String.valueOf(merchant.getPmcid()),
                        String.valueOf(merchant.getAddressName()),

                        String.valueOf((merchant.getAid() == null)?0:merchant.getAid().intValue()),
                        String.valueOf(merchant.getUid()),
                        String.valueOf(merchant.getMsgdesc())
                };

                this.db.execSQL(sql, args);
            }

        } catch (Exception e) {
            SystemUtil.Log("UserMerchantDBHelper.save", e.getMessage(), "e");
            return false;
        } finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }

        return true;
    }

    /**
     * Appends to merchantMapList without clearing it, ordered by the stored distance. distance is
     * scaled by 1000 before the comparison, so 2.5 gives distance <= 2500.0, and zero or less
     * drops the limit. On an exception the rows added so far stay in the list.
     */
    public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantMapList, double distance, int cid, String searchTxt) {
        Cursor result = null;

        try {
            // searchTxt is bound wrapped in percent signs, so tea matches any name containing tea.
            // Null or blank text drops the name filter, while cid and the limit go into the SQL
            // text directly.
            if(searchTxt != null && !"".equals(searchTxt.trim())) {
                if(distance>0) {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid + " and distance <= " + (distance * 1000) +" and name like ? order by distance", new String[] {"%" + searchTxt + "%"});
                } else {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid +" and name like ? order by distance", new String[] {"%" + searchTxt + "%"});
                }
            } else {
                if(distance>0) {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid + " and distance <= " + (distance * 1000) +" order by distance", null);
                } else {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid +" order by distance", null);
                }
            }
            // An empty result puts the cursor after the last row at once, so nothing is added.
            result.moveToFirst();

            while (!result.isAfterLast()) {
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();

                map.put("name", result.getString(0));
                map.put("img", result.getString(1));
                // The stored distance is read as an int and formatted by SystemUtil.getDistance.
                // The other keys follow the column indices used by save, with telphone at 3 and
                // muid at 12.
                map.put("distance", SystemUtil.getDistance(result.getInt(2)));
                map.put("telphone", result.getString(3));
                map.put("latitude", result.getString(4));
                map.put("longitude", result.getString(5));
                map.put("location", result.getString(6));
                map.put("cid", result.getString(7));
                map.put("mcid", result.getString(8));

                map.put("pmcid", result.getString(9));
                map.put("addressname", result.getString(10));

                map.put("aid", result.getString(11));
                map.put("muid", result.getString(12));
                map.put("msgdesc", result.getString(13));


                merchantMapList.add(map);
                result.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("UserMerchantDBHelper.loadAll", e.getMessage(), "e");
        }  finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }
    }

    /**
     * Appends maps for one cid without clearing the list. The SQL filters only by cid and the
     * optional name match, with no distance limit and no ordering. A null isConCity throws on
     * unboxing before any query; the exception is logged and the list is left unchanged.
     */
    public void loadLocation(ArrayList<WeakHashMap<String, Object>> merchantMapList, double distance, Location myLocation, int cid,Boolean isConCity, String searchTxt) {
        Cursor result = null;
        try {
            distance = distance / 1000;
            if(searchTxt != null && !"".equals(searchTxt.trim())) {
                if(!isConCity && myLocation != null && myLocation.getLatitude()>0.0 && myLocation.getLongitude()>0.0 && distance > 0) {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid + " and name like ?", new String[] {"%" + searchTxt + "%"});
                } else {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = " + cid +" and name like ?", new String[] {"%" + searchTxt + "%"});
                }
            } else {
                if(!isConCity && myLocation != null && myLocation.getLatitude()>0.0 && myLocation.getLongitude()>0.0 && distance > 0) {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = "+cid, null);
                } else {
                    result = this.db.rawQuery("select * from "+this.getTbName() +" where cid = "+cid, null);
                }

            }
            result.moveToFirst();
            while (!result.isAfterLast()) {
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("name", result.getString(0));
                map.put("img", result.getString(1));
                // Distance is computed only when isConCity is false and both device coordinates
                // are above zero; otherwise it is an empty string. The row's stored coordinates
                // are parsed as doubles and passed after the device's, longitude first, and the
                // result is truncated to int. A row whose coordinates fail to parse ends the loop,
                // and the maps added before it stay.
                if (!isConCity && myLocation != null && myLocation.getLatitude()>0.0 && myLocation.getLongitude()>0.0) {
                    double longitudeI =  Double.parseDouble(result.getString(5));
                    double latitudeI = Double.parseDouble(result.getString(4));
                    map.put("distance", SystemUtil.getDistance((int)SystemUtil.getDistanceOfTwoPoints(myLocation.getLongitude(), myLocation.getLatitude(),longitudeI,latitudeI )));
                } else {
                    map.put("distance", "");
                }
                map.put("telphone", result.getString(3));
                map.put("latitude", result.getString(4));
                map.put("longitude", result.getString(5));
                map.put("location", result.getString(6));
                map.put("cid", result.getString(7));
                map.put("mcid", result.getString(8));

                map.put("pmcid", result.getString(9));
                map.put("addressname", result.getString(10));

                map.put("aid", result.getString(11));
                map.put("muid", result.getString(12));
                map.put("msgdesc", result.getString(13));

                merchantMapList.add(map);
                result.moveToNext();
            }

        } catch (Exception e) {
            SystemUtil.Log("UserMerchantDBHelper.loadAll", e.getMessage(), "e");
        } finally {
            if(result != null){
                result.close();
            }

            this.closeDB();
        }
    }

    /**
     * Returns true when any row has this mcid, and the finally block still closes the cursor and
     * database. A failed query yields false, and a null mcid is bound as the text null.
     */
    public Boolean queryIsMerchant(Integer mcid) {
        Cursor result = null;
        try {
            String sql = "select * from "+this.getTbName() +" where mcid = ?";
            result = this.db.rawQuery(sql, new String[] {String.valueOf(mcid)});

            if (result.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            SystemUtil.Log("UserMerchantDBHelper.queryIsMerchant", e.getMessage(), "e");
        } finally {
            if(result != null){
                result.close();
            }

            this.closeDB();
        }

        return false;
    }

    /**
     * Always returns a new Merchant. With no matching row it keeps its defaults, and with several
     * rows each one overwrites the fields, so the last one wins. The distance column is skipped,
     * and a coordinate that fails to parse stops filling fields at that point.
     */
    public Merchant queryMerchant(String mcid) {
        Merchant merchant = new Merchant();
        Cursor result = null;

        try {
            result = this.db.rawQuery("select * from "+this.getTbName() +" where mcid = ?", new String[] {String.valueOf(mcid)});
            result.moveToFirst();
            while (!result.isAfterLast()) {

                merchant.setName(SystemUtil.isStrNull(result.getString(0)));
                merchant.setImagesrc(SystemUtil.isStrNull(result.getString(1)));
                merchant.setTelphone(SystemUtil.isStrNull(result.getString(3)));
                merchant.setLatitude(Double.parseDouble(result.getString(4)));
                merchant.setLongitude(Double.parseDouble(result.getString(5)));
                merchant.setLocation(SystemUtil.isStrNull(result.getString(6)));
                merchant.setAddressName(SystemUtil.isStrNull(result.getString(10)));
                merchant.setCid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(7))));
                merchant.setMcid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(8))));
                merchant.setPmcid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(9))));
                merchant.setAid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getString(11))));
                merchant.setUid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getString(12))));
                merchant.setMsgdesc(SystemUtil.isStrNull(result.getString(13)));
                result.moveToNext();
            }

        } catch (Exception e) {
            SystemUtil.Log("UserMerchantDBHelper.queryMerchant", e.getMessage(), "e");
        } finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }

        return merchant;
    }

    /**
     * Creates thirteen columns; msgdesc comes from onUpdate. IF NOT EXISTS lets every construction
     * call this without error.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName() +" (name VARCHAR," +
                "img VARCHAR,distance int, telphone VARCHAR,latitude VARCHAR," +
                "longitude VARCHAR,location VARCHAR,cid int,mcid VARCHAR, pmcid VARCHAR, addressname VARCHAR,aid VARCHAR, muid VARCHAR )");
    }
    /**
     * Removes every row of the cid, with cid written directly into the SQL. Failures are logged,
     * and closeDB is not called.
     */
    public void deleteByCid(int cid, String type){
        try{
            String sql = "delete from "+this.getTbName() +" where cid=" + cid;
            db.execSQL(sql);
        }catch (Exception e){
            SystemUtil.Log("delete merchant fail", e.getMessage(), "e");
        }
    }
}
