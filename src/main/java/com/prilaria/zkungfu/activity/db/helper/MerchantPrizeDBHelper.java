/*
 * Records prizes in a five-column table of upid, pid, uid, wintime and mcid, one row per call to
 * save. save builds a row from a UserPrize plus the caller's uid, win time and mcid. getIndex
 * counts the rows that match a given uid, mcid and wintime, loadAll lists every row as maps, and
 * deleteByUid removes a user's rows.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantPrizeDBHelper extends DBHelper {

	public MerchantPrizeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(String uid, UserPrize pro, String wintime, String mcid) {
		boolean result = false;
		try {
			String sql = "insert into " + getTbName() + " values(?,?,?,?,?)";
			// pro is not checked for null; a null makes the call throw, which is caught and
			// logged, and the method returns false.
			db.execSQL(sql, new Object[] { String.valueOf(pro.getUpid()),
					String.valueOf(pro.getPid()), String.valueOf(uid),
					String.valueOf(wintime), String.valueOf(mcid) });

			result = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList) {
		Cursor rs = null;
		try {
			// With no filter, every stored row is returned; this loader does not call closeDB
			// afterward.
			rs = db.rawQuery("select * from " + getTbName(), null);
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();

				map.put("upid", rs.getString(0));
				map.put("pid", rs.getString(1));
				map.put("uid", rs.getString(2));
				map.put("wintime", rs.getString(3));
				map.put("mcid", rs.getString(4));

				mapList.add(map);
				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
		}
	}

	public void deleteByUid(String uid) {
		try {
			db.execSQL("delete from " + getTbName() + " where uid=?",
					new Object[] { uid });

		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	public int getIndex(String uid, String wintime, String mcid) {
		int result = 0;
		Cursor rs = null;
		try {
			// count(1) always yields a single row, so the loop reads one value. With no match it
			// is 0, and a failed query also leaves 0. Example: two stored rows with uid "7", mcid
			// "3" and wintime "t" give 2.
			rs = db.rawQuery("select count(1) from " + getTbName()
					+ " where uid = ? and mcid = ? and wintime = ?",
					new String[] { String.valueOf(uid), String.valueOf(mcid),
							String.valueOf(wintime) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				result = rs.getInt(0);
				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("FoodMenuDBHelper.save", e.getMessage(), "e");
		} finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	// 增加新表

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ this.getTbName()
						+ " (upid VARCHAR,pid VARCHAR,uid VARCHAR,wintime VARCHAR,mcid VARCHAR )");
	}

}
