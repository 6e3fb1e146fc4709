/*
 * Keeps a local list of nearby notices in a seven-column SQLite table named by the constructor's
 * name argument. save flattens one Notice into a row. loadAll returns every row as a map keyed by
 * column name and then calls closeDB.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Notice;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NearbyNoticeDBHelper extends DBHelper{

    public NearbyNoticeDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTbName(name);
        // The table name comes from the name argument, and onCreate runs on the inherited db so
        // the table exists before use.
        this.onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are text, and loadAll reads them back by index, so their order must match
        // the map keys there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName() +
                                                   " (user_nearbynotice_avatar VARCHAR,user_nearbynotice_notice VARCHAR,user_nearbynotice_address VARCHAR, user_nearbynotice_create VARCHAR, latitude VARCHAR, longitude VARCHAR, addressname VARCHAR )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public boolean save(Notice nearbyNotice){
        boolean flag = true;
        try {
            // source passes through isStrNull only for the combined address value; the last column
            // gets String.valueOf of the raw source.
            String source = SystemUtil.isStrNull(nearbyNotice.getSource());
            String sql = "insert into " + this.getTbName()
                         + " values(?,?,?,?,?,?,?)";
            // Username goes to the avatar column and content to notice. The address column gets
            // username@source, so user u1 with source s1 gives "u1@s1". Next comes the created
            // date formatted by SystemUtil.dateToDateTime with the helper's context, then
            // latitude, longitude, and source into addressname.
            db.execSQL(sql, new Object[] {
                         String.valueOf(nearbyNotice.getUsername()),
                         String.valueOf(nearbyNotice.getContent()),
                         nearbyNotice.getUsername() + "@" + source,
                         String.valueOf(SystemUtil.dateToDateTime(nearbyNotice.getCreated(), context)),
                         String.valueOf(nearbyNotice.getLatitude()),
                         String.valueOf(nearbyNotice.getLongitude()),
                         String.valueOf(nearbyNotice.getSource()) });
        } catch (Exception e) {
            // Failures, including a null notice, return false and are not logged.
            flag = false;
        }
        return flag;
    }
    
    public void loadAll(ArrayList<WeakHashMap<String, Object>> list){
        Cursor c = null;
        try {
            // Reads every row, with no filter or ordering.
            c = db.rawQuery("select * from " + this.getTbName(), null);
            
            c.moveToFirst();

            while (!c.isAfterLast()) {
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("user_nearbynotice_avatar", c.getString(0));
                map.put("user_nearbynotice_notice", c.getString(1));
                map.put("user_nearbynotice_address", c.getString(2));
                map.put("user_nearbynotice_create", c.getString(3));
                
                map.put("latitude", c.getString(4));
                map.put("longitude", c.getString(5));
                map.put("addressname", c.getString(6));
                
                // Appends to the caller's list without clearing it first.
                list.add(map);
                c.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("NearbyNoticeDBHelper.loadAll", e.getMessage(),
                    "e");
        } finally {
            if (c != null) {
                c.close();
            }
            // closeDB runs after every load, even when the query fails.
            closeDB();
        }
    }

}
