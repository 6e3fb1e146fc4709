/*
 * Tracks the last update time for each mcid in a two-column table. addLastUpdate inserts a row,
 * lastUpdate rewrites the time of existing rows, selectTime reads a time back, and getName reports
 * whether an mcid already has a row. Only selectTime and getName call closeDB afterwards; the two
 * write methods leave the connection as it is.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class LastUpdateTimeDBHelper extends DBHelper {

	public LastUpdateTimeDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version); 
		setTbName(tbName);
		// setTbName must precede onCreate because the CREATE statement reads getTbName.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (time VARCHAR,mcid VARCHAR)");
	} 

	// 插入一条最后更新时间记录
	public boolean addLastUpdate(String time,String mcid) {
		try { 
			String sql = "insert into " + getTbName() + " values(? , ? )";
			db.execSQL(sql, new Object[] { String.valueOf(time), String.valueOf(mcid) });
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false;
	}
	
	
	/**
	 * Returns the time from the last matching row read, or "" when no row matches or the query
	 * fails.
	 */
	public String selectTime(String mcid){
		String lastUpdate = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName()
					+ "  where mcid = ?", new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				lastUpdate = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return lastUpdate;
	}
	
	// 更新最后更新时间
	public boolean lastUpdate(String time,String mcid) {
		try {
			String sql = "update " + getTbName() + " set time  "
					+ " = ?  where mcid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(time), String.valueOf(mcid) });
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false;
	}
	/**
	 *判断 mcid 对应的记录是否已存在本地 
	 */
	public boolean getName(String mcid) {
		Cursor cursor = null;
		boolean isSingle = false;
		try {
			cursor = db.rawQuery("select * from " + getTbName()
					+ "  where mcid = ?", new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				if (mcid.equals(cursor.getString(1))){
					isSingle=true;
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return isSingle;
	}
	 
	 
}
