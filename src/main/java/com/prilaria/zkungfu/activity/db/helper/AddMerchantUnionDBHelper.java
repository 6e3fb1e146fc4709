/*
 * Stores rows of seven text columns in a SQLite table named at construction, using the database
 * object inherited from DBHelper. The constructor creates the table if it is missing. sava then
 * inserts rows by position, and the two query methods each read one integer, returning 0 when
 * nothing matches or a query fails.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class AddMerchantUnionDBHelper extends DBHelper {
	public AddMerchantUnionDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, tbName, cursorFactory, version);
		setTbName(tbName);
		// Creates the table on the inherited db right away, so inserts and queries can run as soon
		// as the helper is built.
		this.onCreate(db);
	}

	public boolean sava(String uvid,String vid,String mcid,String name,String servicedetail,String location,String relationmobile) {
		boolean result = false;
		try {
			// The values bind by position, so their order must match the column order in onCreate.
			String saveAgent = "insert into "
					+ this.getTbName()+
					" values(?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(saveAgent, new Object[] {
					SystemUtil.isStrNull(uvid),
					SystemUtil.isStrNull(vid),
					SystemUtil.isStrNull(mcid),
					SystemUtil.isStrNull(name),
					SystemUtil.isStrNull(servicedetail),
					SystemUtil.isStrNull(location),
					SystemUtil.isStrNull(relationmobile) });
			result = true;
		} catch (Exception e) {
		}
		// Any failure in the insert is swallowed, so false is the only sign that no row was
		// written.
		return result;
	}

	public Integer countcid(String mcid,String uvid) {
		Integer result = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select count(1) from " + this.getTbName()
							+ " where mcid = ? and uvid= ?",
					new String[] { String.valueOf(mcid), String.valueOf(uvid) });
			cursor.moveToFirst();

			// A count query returns a single row, so the loop runs once and the result is that
			// count.
			while (!cursor.isAfterLast()) {
				result = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}
	public Integer loadAllucid(String phone) {
		Integer result = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select cuid from " + this.getTbName()
							+ " where phone = ?",
					new String[] { String.valueOf(phone) });
			cursor.moveToFirst();
			// Each row overwrites the one before, so the result is the value from the last
			// matching row, or 0 when there is none.
			while (!cursor.isAfterLast()) {
				result = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The null check skips table creation when the inherited db has not been set.
		if (db != null) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					this.getTbName() +
					" (uvid VARCHAR,vid VARCHAR," +
					"mcid VARCHAR,name VARCHAR" +
					",servicedetail VARCHAR," +
					"location VARCHAR," +
					"relationmobile VARCHAR)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
