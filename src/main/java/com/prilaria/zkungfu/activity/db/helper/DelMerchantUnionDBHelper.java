/*
 * Stores uvid, vid and mcid triples in a table named by the constructor's name argument, on the
 * connection shared through DBHelper, and counts or looks up rows by those values.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class DelMerchantUnionDBHelper extends DBHelper {


    public DelMerchantUnionDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Must come before onCreate, which builds the table from getTbName(); otherwise the table
        // would be "temp".
        setTbName(name);
        this.onCreate(db);
    }

    public boolean sava(String uvid, String vid, String mcid) {
        boolean ret = false;
        try {
            String sql = "insert into " + getTbName() + " values(?, ?, ?)";
            // Values bind by position to the three columns in creation order; any failure returns
            // false without logging.
            db.execSQL(sql, new Object[]{String.valueOf(SystemUtil.isStrNull(uvid)),
                    String.valueOf(SystemUtil.isStrNull(vid)), String.valueOf(SystemUtil.isStrNull(mcid))});
            ret = true;

        } catch (Exception ex) {

        }
        return ret;
    }


    public Integer countcid(String mcid, String uvid) {
        Integer onlyOne = 0;
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("select count(1) from " + getTbName() + " where mcid = ? and uvid= ?",
                    new String[]{String.valueOf(mcid), String.valueOf(uvid)});
            // The count query yields one row, so the loop just reads it; on error the result stays
            // 0.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                onlyOne = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return onlyOne;
    }


    /*
         * 按手机号查询 cuid
         */
    public Integer loadAllucid(String phone) {
        Integer onlyOne = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select cuid from " + getTbName() + " where phone = ?",
                    new String[]{String.valueOf(phone)});

            // If several rows match, the last cuid read wins; no match, or a failing query or
            // parse, leaves 0.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                onlyOne = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return onlyOne;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // IF NOT EXISTS lets each construction run this without error when the table is
            // already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (uvid VARCHAR,vid VARCHAR,mcid VARCHAR)");

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
