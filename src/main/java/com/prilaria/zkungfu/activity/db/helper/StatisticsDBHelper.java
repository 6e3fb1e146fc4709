/*
 * Stores usage statistics rows (uid, type, objid, count, time) in a SQLite table. save appends one
 * row built from a UserStats and a time supplied by the caller. loadAll and loadByFirst read rows
 * back as WeakHashMap objects, and delete removes rows by the uid and time keys those maps carry.
 * loadByFirst calls closeDB in its finally block, while loadAll does not.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserStats;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 统计数据库
 * 
 * @title StatisticsDBHelper
 */
public class StatisticsDBHelper extends DBHelper {

	public StatisticsDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Unlike the other helpers' onCreate, a failed CREATE is logged here instead of escaping
		// the constructor.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ this.getTbName()
					+ " (uid VARCHAR,type VARCHAR,objid VARCHAR, count VARCHAR ,time VARCHAR )");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	/**
	 * 保存
	 * 
	 * @param userStats
	 * @param time
	 * @return
	 */
	public boolean save(UserStats userStats, String time) {
		boolean flag = false;
		if (userStats != null) {
			try {
				// Values bind by position: uid, type, oid, count, time.
				String sql = "insert into " + this.getTbName() + " values(?,?,?,?,?)";
				this.db.execSQL(sql, new Object[] {
						String.valueOf(userStats.getUid()),
						String.valueOf(userStats.getType()),
						String.valueOf(userStats.getOid()),
						String.valueOf(userStats.getCount()),
						String.valueOf(time) });
				flag = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return flag;
	}

	/**
	 * 删除
	 * 
	 * @param map
	 * @return
	 */
	public boolean delete(WeakHashMap<String, Object> map) {
		// Matches on uid and time only, so every row sharing both is removed whatever its type. A
		// missing key binds the text "null" through String.valueOf, and a null map throws, which
		// is logged and returns false.
		boolean flag = false;
		try {
			String sql = "delete  from " + this.getTbName()
					+ " where uid = ? and time = ?";
			this.db.execSQL(sql, new Object[] {
					String.valueOf(map.get("uid")),
					String.valueOf(map.get("time")) });
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * 查询第一条数据
	 * 
	 * @return
	 */
	public WeakHashMap<String, Object> loadByFirst() {
		WeakHashMap<String, Object> dataList = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName();
			cursor = this.db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The break fires on the first row, so only row one is read, and an empty table
				// returns the empty map. Column 2 is stored under "objid" here but under "oid" in
				// loadAll.
				if (cursor.isFirst()) {
					dataList.put("uid", cursor.getString(0));
					dataList.put("type", cursor.getString(1));
					dataList
							.put("objid", cursor.getString(2));
					dataList.put("count", cursor.getString(3));
					dataList.put("time", cursor.getString(4));
					break;
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("StatisticsDBHelper.getStatisticsDBHelper", e
					.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			this.closeDB();
		}
		return dataList;
	}

	/**
	 * 加载数据库里面的所有数据
	 * 
	 * @param statList
	 *            list
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> statList) {

		// Appends to the caller's list without clearing it, in cursor order.
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName();
			cursor = this.db.rawQuery(sql, null);
			cursor.moveToFirst();
			WeakHashMap<String, Object> dataList;
			while (!cursor.isAfterLast()) {
				dataList = new WeakHashMap<String, Object>();
				dataList.put("uid", cursor.getString(0));
				dataList.put("type", cursor.getString(1));
				dataList.put("oid", cursor.getString(2));
				dataList.put("count", cursor.getString(3));
				dataList.put("time", cursor.getString(4));
				statList.add(dataList);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
