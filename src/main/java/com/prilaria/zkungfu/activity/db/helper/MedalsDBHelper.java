/*
 * Keeps a per-user list of medals in a four-column table (uid, ItemText, ItemImage, details). save
 * inserts one Medal under a numeric uid and stores an image URL only for medals whose image string
 * is "got". loadAll appends that user's rows to a caller's list as maps keyed by the column names,
 * then calls closeDB.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Medal;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.List;
import java.util.WeakHashMap;

public class MedalsDBHelper extends DBHelper {

	public MedalsDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ getTbName()
						+ " (uid VARCHAR,ItemText VARCHAR,ItemImage VARCHAR,details VARCHAR)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	public boolean save(Medal medals,int uid) {

		boolean b = false;
		try {
			String SQL = "insert into " + getTbName()
					+ " values(?,?,?,?)";

			// uid is stored as text, which matches the quoted uid comparison in loadAll.
			db.execSQL(SQL, new Object[] { String.valueOf(uid), String.valueOf(medals.getName()),
					getMedalImageSrc(medals), String.valueOf(medals.getDetail()) });
			// b stays false if the insert throws, and the exception is not logged.
			b = true;
		} catch (Exception e) {

		}
		return b;
	}
	private String getMedalImageSrc(Medal medals){
		String medal_src="";
		// Only an image string equal to "got" gets the host-prefixed URL. Every other medal stores
		// "", so its ItemImage comes back empty from loadAll.
		if(medals.getImageString() != null && medals.getImageString().equals("got"))
			medal_src="http://images.example/image"+medals.getImagesrc();
		return medal_src;
	}
	
	/**
	 * 获取奖牌集合的信息
	 */
	public void loadAll(List<WeakHashMap<String, Object>> medalMapList,int uid) {

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from "
					+ getTbName() + " where uid = '"+uid+"'", null);

			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map01 = new WeakHashMap<String, Object>();		
				map01.put("uid", cursor.getString(0));
				map01.put("ItemText", cursor.getString(1));
				map01.put("ItemImage", cursor.getString(2));
				map01.put("details", cursor.getString(3));
				medalMapList.add(map01);

				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MedalsDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// closeDB runs after the cursor is closed, even when the query fails.
			closeDB();
		}

	}

}
