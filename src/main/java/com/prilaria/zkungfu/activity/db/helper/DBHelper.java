/*
 * Gives every table helper one shared SQLite connection to the "dwcache" database, plus
 * table-level utilities. The constructor opens or reuses the static connection, then waits and
 * retries while that connection is missing or locked by other threads. Subclasses then set their
 * table name and create their table on that same connection. Table and column checks query
 * sqlite_master, and delete() clears the listed cache tables. Closing any helper closes the
 * connection for all of them until the next construction reopens it.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaria.zkungfu.util.SystemUtil;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dwcache";
    /**
     * Static and shared by every helper instance and subclass; getSQLiteData replaces it only when
     * it is null or closed.
     */
    public static SQLiteDatabase db;
    private String tbName = "";
    /**
     * Table names cleared by delete(). A name listed twice is simply emptied twice, and tables
     * that don't exist are skipped.
     */
    String[] tables = new String[]{"rosterDBHelper", "addressManorDBHelper",
            "userRosterChatDBHelper",
            "userRostersDBHelper", "OutLineJobDBHelper",
            "userMerchantDBHelper", "nearbyMerchantDBHelper",
            "hotDiscountDBHelper", "userDiscountDBHelper", "newsDBHelper",
            "nearbyDiscountDBHelper", "addressManorDBHelper",
            "nearbyNoticeDBHelper", "userCheckinsDBHelper",
            "visitorsDBHelper", "manorsDBHelper", "medalsDBHelper",
            "foodMerchantDBHelper", "foodMenuDBHelper",
            "specialDiscountDBHelper", "merchantPayDiscountDBHelper",
            "userPayDiscountDBHelper", "MerchantVIPActivity", "VipBandingActivity", "merchantUnionDBHelper",
            "addMerchantUnionDBHelper", "delMerchantUnionDBHelper", "merchantPrizesDBHelper",
            "lastUpdateTimeDBHelper", "lotteryInfoDBHelper","vipInfoDBHelper","merchantVipBitDBHelper","hotMerchantVipColloctionDBHelper",
            "magezineDBHelper","friendrecommendDBHelper","hongkongDBHelper","ZkungfuAwardDBHelper"};
    Context context;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
        this.context = context;
        // The connection must be in place here, because subclasses continue their constructors
        // with onCreate(db) on it.
        getSQLiteData(context);
        isDbLocked(db);
    }

    /*
      *
      * 判断数据库是否被锁定了，等待3秒后再查
      */
    private void isDbLocked(SQLiteDatabase db) {
        // Each pass sleeps 3000 ms and reopens the connection if needed, so construction blocks
        // with no retry limit until the connection exists and no other thread holds its lock.
        if (db == null || db.isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                SystemUtil.Log("create", e.getMessage(), "e");
            }
            isDbLocked(getSQLiteData(context));
        }
    }

    private static synchronized SQLiteDatabase getSQLiteData(Context context) {
        if (db == null || !db.isOpen()) {
            try {
                // Opened directly from the context, so the name, factory and version given to the
                // constructor do not choose this file.
                db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            } catch (Exception e) {
                SystemUtil.Log(e);
                // If the open fails and db still holds an open connection, that connection is
                // released and closed so a later call opens a fresh one.
                if (db != null && db.isOpen()) {
                    db.releaseReference();
                    SQLiteDatabase.releaseMemory();
                    db.close();

                }
            }

        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteTable() {
        db.execSQL("delete from " + getTbName());
    }

    public void updateAlterTable(String tbname, String fieldName,
                                 String fieldType) {
        try {
            // Errors, such as adding a column that already exists, are only logged, so subclasses
            // can call this on every start.
            db.execSQL("ALTER TABLE " + tbname + " ADD " + fieldName + " "
                    + fieldType);
        } catch (Exception e) {
            SystemUtil.Log(e);
        }
    }

    @Override
    public void close() {
        // Closes the shared static connection for every helper, not just this one.
        db.close();
    }


    public SQLiteDatabase getDb() {
        return db;
    }

    public String getTbName() {
        if (tbName != null && !tbName.equals("")) {
            return tbName;
        } else {
            return "temp";
        }
    }

    public void setTbName(String tbName) {
        this.tbName = tbName;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void closeDB() {
    }

    public static String getImageSrc(String src) {
        String result = "";
        if (src != null && !"".equals(src)) {
            // Sources whose first four characters are "http" are returned unchanged; any other
            // non-empty value, e.g. "/a.png", gets the fixed image host prefix. Null or empty
            // input gives "".
            if ("http".equals(SystemUtil.isStrNull(src.substring(0, 4)))) {
                result = src;
            } else {
                result = "http://images.example/image" + src;
            }
        }

        return result;
    }


    /**
     * 判断数据库某个表是否存在
     *
     * @param tabName
     * @return
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        // Null and "ZkungfuAwardDBHelper" always report false, so delete() never clears that
        // table.
        if (tabName == null || "ZkungfuAwardDBHelper".equals(tabName)) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            SystemUtil.Log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 清空所有缓存表的数据
     */
    public void delete() {
        // One try covers the whole loop, so a failing delete stops the remaining tables from being
        // cleared.
        try {
            for (int i = 0; i < tables.length; i++) {
                if(tabIsExist(tables[i])){
                    db.execSQL("delete from " + tables[i]);
                }

            }
        } catch (Exception e) {
            SystemUtil.Log(e);
        }
    }


    /**
     * 决断某列是否存在
     *
     * @param getTbName
     * @param columnName
     * @return
     */

    public boolean isColumnExist(String getTbName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Matches columnName as a substring of the table's stored CREATE statement, so any
            // text containing it counts; a missing table gives false.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{getTbName.trim(), "%" + columnName.trim() + "%"});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            SystemUtil.Log("error is sletet tbale field", e.getMessage(), "e");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


}
