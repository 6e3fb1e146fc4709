/*
 * Caches visitor notices per place in a nine-column SQLite table, where a place is the triple of
 * latitude, longitude and address name. save writes one notice with its place, loadAll reads the
 * notices of one place into maps, and refresh deletes them so a new set can be saved. The same
 * three strings must reach all three methods for rows to match.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Notice;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VisitorNewsDBHelper extends DBHelper {

	public VisitorNewsDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		onCreate(db);
	}

	public boolean save(Notice notice, String latitude, String longitude,String addressname, String location) {
		boolean result = false;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append(getTbName()).append(" values(?,?,?,?,?,?,?,?,?)");
			// The username fills both user_avatar and user_name; latitude, longitude, location and
			// addressname go to columns 5 to 8 in that order, which differs from the parameter
			// order.
			Object[] args = new Object[] {
					String.valueOf(notice.getUid()),
					String.valueOf(notice.getUsername()),
					String.valueOf(notice.getUsername()),
					String.valueOf(notice.getContent()),
					String.valueOf(SystemUtil.dateToDateTime(notice.getCreated(),context)),
					String.valueOf(latitude),
					String.valueOf(longitude),
					String.valueOf(location),
					String.valueOf(addressname) };
			db.execSQL(sql.toString(), args);
			result = true;
		} catch (Exception e) {
			SystemUtil.Log("VisitorNewsDBHelper.save", e.getMessage(), "e");
		}
		return result;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> visitorMapList,
			String latitude, String longitude, String addressname) {

		Cursor c = null;
		try {
			// Null arguments become the text "null" through String.valueOf, and only rows saved
			// with the same text match.
			c = db.rawQuery("select * from " + this.getTbName()+ " where latitude = ? and longitude = ? and addressname = ?",
					new String[] { String.valueOf(latitude), String.valueOf(longitude), String.valueOf(addressname) });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
				// Only columns 0 to 4 go into each map; the place columns are already known to the
				// caller.
				vipMap.put("user_id", c.getString(0));
				vipMap.put("user_avatar", c.getString(1));
				vipMap.put("user_name", c.getString(2));
				vipMap.put("user_notice", c.getString(3));
				vipMap.put("user_create", c.getString(4));
				visitorMapList.add(vipMap);
				c.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil
					.Log("VisitorNewsDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (c != null) {
				c.close();
			}
			// closeDB runs after each load, even after an error.
			this.closeDB();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTbName())
				.append(" (").append("user_id VARCHAR,")// 0
				.append("user_avatar VARCHAR,") // 1
				.append("user_name VARCHAR, ") // 2
				.append("user_notice VARCHAR, ") // 3
				.append("user_create VARCHAR, ") // 4
				.append("latitude VARCHAR, ") // 5
				.append("longitude VARCHAR, ") // 6
				.append("location VARCHAR, ") // 7
				.append("addressname VARCHAR ) "); // 8
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Deletes only the rows of the given place; other places stay cached.
	 */
	public void refresh(String latitude, String longitude, String addressname){
		String sql = "delete from " + getTbName() + " where latitude = ? and longitude = ? and addressname = ?";
		db.execSQL(sql, new Object[] { String.valueOf(latitude), String.valueOf(longitude), String.valueOf(addressname) });
	}
}
