/*
 * Stores uid, phone and cuid triples in a SQLite table named by the constructor's name argument,
 * and looks up a cuid by phone number, optionally with a uid. None of its methods call closeDB.
 * Both lookups return 0 when no row matches, and they return 0 or an earlier value when reading
 * fails.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class UserPhoneBookDBHelper extends DBHelper {

    public UserPhoneBookDBHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.setTbName(name);
        this.onCreate(this.db);
    }

    /**
     * Appends a row without checking for an existing uid and phone pair, so repeated calls store
     * duplicates. Any failure is swallowed and reported as false.
     */
    public boolean sava(String uid, String phone, String cuid) {
        boolean bol = false;

        try {
            String sql = "insert into "+this.getTbName() + " values(?, ?, ?)";
            this.db.execSQL(sql, new Object[] {String.valueOf(SystemUtil.isStrNull(uid)),
                    String.valueOf(SystemUtil.isStrNull(phone)),
                    String.valueOf(SystemUtil.isStrNull(cuid))});
            bol = true;

        }catch (Exception e){

        }
        return bol;
    }

    /**
     * Returns the cuid of the last row matching both uid and phone, converted by
     * SystemUtil.isIntNull, rather than a count. It returns 0 when no row matches or the query
     * fails.
     */
    public Integer countcid(String uid, String phone) {
        Cursor result = null;
        Integer count = 0;
        try {
            result = this.db.rawQuery("select cuid from " + this.getTbName() + " where uid = ? and phone= ?", new String[] {String.valueOf(uid), String.valueOf(phone)});


            result.moveToFirst();

            while (!result.isAfterLast()) {
                count = SystemUtil.isIntNull(result.getString(0));
                result.moveToNext();
            }

        } catch (Exception e) {
            SystemUtil.Log(e);

        } finally {
            if (result != null) {
                result.close();
            }
        }

        return count;
    }

    /**
     * Returns the cuid of the last row with this phone, whatever its uid. A cuid that is not an
     * integer throws and is logged, leaving the value from earlier rows or 0.
     */
    public Integer loadAllucid(String phone) {
        Cursor result = null;
        Integer count = 0;
        try {
            result = this.db.rawQuery("select cuid from "+this.getTbName() + " where phone = ?", new String[] {String.valueOf(phone)});

            result.moveToFirst();

            while (!result.isAfterLast()) {
                count = Integer.parseInt(result.getString(0));
                result.moveToNext();
            }

        } catch (Exception e) {
            SystemUtil.Log(e);

        }finally {
            if(result != null){
                result.close();
            }
        }

        return count;
    }



    public void onCreate(SQLiteDatabase db) {
        if(db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName() + " (uid VARCHAR," +
                    "phone VARCHAR,cuid VARCHAR)");
        }
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
