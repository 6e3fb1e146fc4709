/*
 * Keeps one max value per uid in a two-column SQLite table named by the constructor's name
 * argument. sava replaces a uid's value by deleting and then inserting, update changes it in
 * place, and uploadId reads it back as an int. No method calls closeDB, and failed reads fall back
 * to 0 or an earlier row's value.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class UserPhoneBookMaxDBHelper extends DBHelper {
    public UserPhoneBookMaxDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.setTbName(name);
        this.onCreate(this.db);
    }

    /**
     * The delete runs first so that a uid normally ends with a single row. If the delete fails, it
     * is only logged and the insert still runs, returning true on success.
     */
    public boolean sava(String uid, String max) {
        delete(uid);
        boolean bol = false;

        try {
            String sql = "insert into "+this.getTbName() + " values(?, ?)";
            this.db.execSQL(sql, new Object[] {String.valueOf(SystemUtil.isStrNull(uid)),
                    String.valueOf(SystemUtil.isStrNull(max))});
            bol = true;

        }catch (Exception e){

        }
        return bol;
    }

    public boolean delete(String uid){
        boolean bol = false;

        try {
            String sql = "delete  from " +this.getTbName()+ " where uid = ?";
            this.db.execSQL(sql, new Object[] {String.valueOf(uid)});
            bol = true;
        }catch (Exception e){
            SystemUtil.Log(e);
        }
        return bol;
    }
    /**
     * Returns true whenever the statement runs, even if no row has this uid and nothing changes.
     * Failures are swallowed and give false.
     */
    public boolean update(String uid, String max) {
        boolean bol = false;

        try {
            String sql = "update " +this.getTbName()+ " set max = ? where uid = ?";
            this.db.execSQL(sql, new Object[] {String.valueOf(SystemUtil.isStrNull(max)),
                    String.valueOf(SystemUtil.isStrNull(uid))});
            bol = true;

        }catch (Exception e){

        }
        return bol;
    }


    /**
     * Returns the max of the last row for the uid, or 0 when none exists. A value that is not an
     * integer throws and is logged, leaving 0 or an earlier row's value.
     */
    public Integer uploadId(String uid) {
        Cursor result = null;
        Integer count = 0;
        try {
            result = this.db.rawQuery("select max from " + this.getTbName() + " where uid = ?", new String[] {String.valueOf(uid)});


            result.moveToFirst();

            while (!result.isAfterLast()) {
                count = Integer.parseInt(result.getString(0));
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


    public void onCreate(SQLiteDatabase db) {
        if(db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName() + " (uid VARCHAR," +
                    "max VARCHAR)");
        }
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
