/*
 * Stores time values per name and type in a SQLite table. The constructor creates the table with
 * time and name columns, then onUpdate asks updateAlterTable for a VARCHAR type column, and every
 * query that filters on type relies on that step. insertsys writes a row and update rewrites its
 * time. selectday, selectValue and getName read rows, and each of them calls closeDB in its
 * finally block.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class SystemDBhelper extends DBHelper {

	public SystemDBhelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
		// Must follow onCreate, since the type column can only be added to a table that exists.
		this.onUpdate();
	}

	/**
	 * 系统数据库表更新
	 */
	private void onUpdate() {
		try {
			this.updateAlterTable(this.getTbName(), "type", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 更新时间
	 * 
	 * @param time
	 *            时间
	 * @param uid
	 *            用户名
	 * @return bol
	 */

	public boolean update(String time, String uid, String type) {
		boolean falg = false;
		try {
			// True means only that execSQL did not throw; it is also returned when no row matched
			// both name and type.
			String sql = "update " + this.getTbName()
					+ " set" + " time   = ?" + " where name = ? and type = ?";
			this.db.execSQL(sql, new Object[] {
					String.valueOf(time), String.valueOf(uid), String.valueOf(type) });
			falg = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return falg;
	}

	/**
	 * 插入时间
	 * 
	 * @param uid
	 *            用户名
	 * @param time
	 *            时间
	 * @return bol
	 */
	public boolean insertsys(String time, String uid, String type) {
		boolean falg = false;
		try {
			// Values bind by position to time, name and then type, which relies on type being the
			// third column after onUpdate.
			String sql = "insert into " + this.getTbName() + " values(? , ?, ? )";
			this.db.execSQL(sql, new Object[] {
					String.valueOf(time), String.valueOf(uid), String.valueOf(type) });
			falg = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return falg;
	}

	/**
	 * 查询保存的时间值（按整数解析）
	 * 
	 * @param uid
	 *            用户名
	 * @return
	 */
	public int selectday(String uid, String type) {
		// Parses the time column as an int, and the last matching row wins; for example, a stored
		// "15" yields 15. No match returns 0, and text that parseInt rejects leaves the value from
		// the rows read before it.
		int day = 0;
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName()
					+ "  where name = ? and type = ?";
			cursor = this.db.rawQuery(sql, new String[] {
					String.valueOf(uid), String.valueOf(type) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				day = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return day;
	}

	/**
	 * 获取时间
	 * 
	 * @param uid
	 *            用户名
	 * @return time
	 */
	public String selectValue(String uid, String type) {
		// Returns the empty string, not null, when no row matches; otherwise it returns the last
		// match's time.
		String time = "";
		Cursor cursor = null;
		try {
			String sql = "select time from " + this.getTbName()
					+ "  where name = ? and type = ?";
			cursor = this.db.rawQuery(sql, new String[] {
					String.valueOf(uid), String.valueOf(type) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				time = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return time;
	}

	/**
	 * 查询是否已有该名称的记录 true 已有 false 没有
	 * 
	 * @param uid
	 *            uid
	 * @return bool
	 */
	public boolean getName(String uid) {
		boolean falg = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName()
					+ "  where name = ?";
			cursor = this.db.rawQuery(sql, new String[] { String.valueOf(uid) });
			cursor.moveToFirst();

			// The break limits the loop to one pass, comparing column 1 (name) of the first row
			// with uid. A null uid binds as the text "null", and if a row matched, uid.equals
			// would throw; the catch logs it and false is returned.
			while (!cursor.isAfterLast()) {
				if (uid.equals(cursor.getString(1))) {
					falg = true;
				}
				break;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return falg;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (time VARCHAR,name VARCHAR)");
	}

}
