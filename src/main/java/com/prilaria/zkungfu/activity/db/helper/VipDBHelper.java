/*
 * Opens a private database named by DATABASE_NAME through the Context rather than through the
 * helper's own open methods, and keeps it in db together with a table name and the Context.
 * onCreate and onUpgrade do nothing, so deleteTable only drops the table; getTbName falls back to
 * "temp" when no name is set.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaria.zkungfu.util.SystemUtil;

public class VipDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "vipcache";
	SQLiteDatabase db;
	Context context;
	private String tbName = "";

	public VipDBHelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory, int version) {
		// The table name is passed to the parent as its database name, while queries run against
		// the db opened below.
		super(context, tbName, factory, version);
		if (db == null) {
			try {
				db = context.openOrCreateDatabase(DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				SystemUtil.Log(e);
				// After a failed open, a handle that is still open is released and closed.
				if (db != null && db.isOpen()) {
					db.releaseReference();
					SQLiteDatabase.releaseMemory();
					db.close();
				}
			}
		}
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteTable() {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append(getTbName());
		db.execSQL(sql.toString());
		this.onCreate(db);
	}

	public String getTbName() {
		if (this.tbName != null && !this.tbName.equals("")) {
			return this.tbName;
		} else {
			return "temp";
		}
	}

	public void setTbName(String tbName) {
		this.tbName = tbName;
	}
	/**
	 * Has no body, so calling it leaves db open.
	 */
	protected void closeDB(){
		
	}
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
