/*
 * Caches lucky-wheel prizes per mcid in a four-column table (mcid, pid, img, name). save inserts
 * one Prize, setAdd inserts the default "try again" row, and refresh deletes all rows of an mcid.
 * loadAll reads an mcid's rows into a list of maps and puts a built-in default entry first
 * whenever at least one row exists. getName returns the name stored for a pid, and getImageSrc
 * turns a relative image path into a full URL.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Prize;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LuckWheelDBHelper extends DBHelper {

	public LuckWheelDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ getTbName() + " (mcid VARCHAR,pid VARCHAR,img VARCHAR,name VARCHAR)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void refresh(String mcid) {

		// Removes every row for this mcid. save does not check for duplicates, so a prize saved
		// twice stays twice until this runs.
		db.execSQL("delete from " + getTbName() + " where " + "mcid"
				+ "=?", new Object[] { String.valueOf(mcid) });
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> menuMapList, String mcid) {

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where mcid = ?",
					new String[] { String.valueOf(mcid) });

			// a non-empty result starts with the default "try again" entry
			if(cursor.moveToFirst()){
				// In this entry pid is the Integer -1 and img is a drawable resource id, while
				// rows from the table hold strings, so readers of the list meet both types. For
				// example, two stored prizes yield three maps. For an empty result moveToFirst is
				// false and isAfterLast is true, so the list is left unchanged.
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();		
				map.put("mcid", mcid);
				map.put("pid", -1);
				map.put("img", R.drawable.gift);
				map.put("name", "感谢参与，再来一次吧");
				menuMapList.add(map);
			}
			
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();		
				// Column indexes 0–3 follow the CREATE TABLE order: mcid, pid, img, name.
				map.put("mcid", cursor.getString(0));
				map.put("pid", cursor.getString(1));
				map.put("img", cursor.getString(2));
				map.put("name", cursor.getString(3));
				menuMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("FoodMenuDBHelper.save", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static String getImageSrc(String path){
		String url = "";
		// A null or empty path yields "".
		if(path != null && !"".equals(path))
		{
			// A path whose first four characters are "http" is kept as it is. Any other path, such
			// as "/a.png", gets the fixed image-host prefix put in front of it.
			if("http".equals(SystemUtil.isStrNull(path.substring(0, 4)))){
				url = path;
			}else{
				url = "http://images.example/image" + path;
			}
		}
		return url;
	}
	
	public String getName(String pid) {
		String mn = "";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select name from "
					+ getTbName() + " where pid = ?",
					new String[] { String.valueOf(pid) });

			cursor.moveToFirst();
			// If several rows share the pid, each pass overwrites mn, so the last row's name wins.
			// With no row the result is "".
			while (!cursor.isAfterLast()) {
				mn = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("LuckwheelDBHelper.save" , e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mn;
	}
	
	/**
	 * 大转盘配置表相关操作
	 */

	/**
	 * 插入大转盘配置表
	 * 
	 * @param prize
	 * @return
	 */
	public boolean save(Prize prize, String mcid) {

		boolean rs = false;
		try {
			String SQL = "insert into " + getTbName()
					+ " values(?,?,?,?)";
			// Values follow column order, and the image path goes through getImageSrc first, so
			// img holds a full URL or "".
			db.execSQL(SQL, new Object[] { String.valueOf(mcid), String.valueOf(prize.getPid()),
					getImageSrc(prize.getImagesrc()), SystemUtil.isStrNull(prize.getName()) });
			// If an exception is thrown, rs stays false and nothing is logged.
			rs = true;
		} catch (Exception e) {
		}
		return rs;
	}
	
	/**
	 * @param mcid
	 */
	public void setAdd(String mcid) {// 插入1行默认值
		ContentValues contentValues = null;
		try {
			contentValues = new ContentValues();
			contentValues.put("mcid", mcid);
			contentValues.put("pid",-1);
			// This default row stores a drawable resource id in img, where saved prizes store a
			// URL string. It matches the entry loadAll builds at the top of its list.
			contentValues.put("img",R.drawable.gift);
			contentValues.put("name","感谢参与，再来一次吧");
			
			db.insert(getTbName(), null, contentValues);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

}
