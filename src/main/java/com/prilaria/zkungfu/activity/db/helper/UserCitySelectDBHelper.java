/*
 * Keeps the user's saved cities in a SQLite table named by the constructor's name argument, with
 * columns name, id and a later-added c. The constructor sets the table name, creates the table and
 * then adds the c column, so every later query sees all three columns. save adds a row only when
 * its id is new, selectCityiId maps a name back to its id, and loadAll turns rows into maps and
 * flags the one matching a given name. Each query method closes its cursor and calls closeDB in
 * its finally block.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserCitySelectDBHelper extends DBHelper {

	public UserCitySelectDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// The table name must be set before this call, because onCreate builds its SQL from
		// getTbName(); onCreate runs here on the inherited db rather than waiting for the
		// framework.
		onCreate(db);
		onUpdate();
	}

	/**
	 * 表更新
	 */
	private void onUpdate() {
		// 给表添加c列
		try {
			// Any failure here, such as the column already existing, is only printed, so
			// construction still finishes.
			updateAlterTable(getTbName(), "c", "VARCHAR");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存地区对象
	 * @param city_name
	 * @param city_id
	 * @param citys
	 * @return
	 */
	public boolean save(String city_name,String city_id ,String citys) {
		Cursor cursor = null;
		try {
			String sql = "select * from " + getTbName()
					+ " where id = ?";
			cursor = db.rawQuery(
					sql, new String[] { String.valueOf(city_id) });
			// A row with the same id already exists, so nothing is inserted and the caller gets
			// false.
			if (cursor.getCount() > 0) {
				return false;
			}
			
			sql = "insert into " + getTbName()
					+ " values(?,?,?)";
			// The values follow the column order name, id, c. A null String becomes the text
			// "null", so a null city_name is stored as "null".
			db.execSQL(sql, new Object[] { String.valueOf(city_name),
					String.valueOf(city_id), String.valueOf(citys) });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		// Reached only when the query or insert threw.
		return false;
	}

	/**
	 * 读取用户保存的城市id
	 * @param city_name
	 * @return
	 */
	public int selectCityiId(String city_name) {
		Cursor cursor = null;
		// Stays 0 when no row matches or the query fails; if several rows share the name, the last
		// row's id wins.
		int city_id = 0;
		try {
			String sql = "select id from "
					+ getTbName() + "  where name = ?";
			cursor = db.rawQuery(
					sql, new String[] { String.valueOf(city_name) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				city_id = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		return city_id;
	}
	
	/**
	 * 读取用户已保存的城市名称
	 * @param cityMapList
	 * @param city_name
	 * @param citys
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> cityMapList,
			String city_name,String citys) {
		Cursor cursor = null;
		try {

			// A non-empty citys filters on column c; null or empty lists every row.
			if(citys != null &&!"".equals(citys)){
				cursor = db.rawQuery(
						"select * from " + getTbName() + " where  c = ?",
						new String[] { citys });
			}else{
				cursor = db.rawQuery(
						"select * from " + getTbName(), null);
			}
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("name", cursor.getString(0));
				map.put("id", cursor.getString(1));
				//如果传值city_name城市名称为null则设置不是用户选择中的城市
				if(city_name!=null&&!"".equals(city_name)&&!"null".equals(city_name)){
					if(cursor.getString(0).equals(city_name)){
						map.put("cityselect", "1");
					}else{
						map.put("cityselect", "0");
					}
				}else{
					map.put("cityselect", "0");
				}
				cityMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// Rows added before the failure stay in cityMapList.
			SystemUtil.Log("UserCitySelectDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only name and id are created here; c is added afterwards by onUpdate.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (name VARCHAR,id VARCHAR)");
	}
	
	
}
