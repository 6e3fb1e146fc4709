/*
 * Keeps merchant records in a SQLite table whose name comes from the constructor, with eight
 * VARCHAR columns where pmcid groups rows and umcid marks one row within a group. The constructor
 * stores the table name and runs onCreate on the inherited db, so the table exists before any
 * other call. Rows enter through save, which binds a Merchant by position, or setAdd, which names
 * each column. Reads turn rows into WeakHashMap objects with one key per column. Every method
 * except onCreate catches and logs its own exceptions, so failure shows only as false or an empty
 * result.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PointsInfoDBHelper extends DBHelper {

	/**
	 * setTbName must run before onCreate, because the CREATE statement is built from getTbName.
	 */
	public PointsInfoDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	/**
	 * Returns true only when execSQL returns without throwing; a null merchant returns false and
	 * runs no query.
	 */
	public boolean save(Merchant merchanPointstUnion,String pmcid) {
		boolean flag = false;
		if (merchanPointstUnion != null) {
			try {
				// Values bind by position to umcid, pmcid, name, servicedetail, points, img, uname
				// and relationmobile in that order, so the getter list must follow the column
				// order set in onCreate.
				String sql = "insert into " + this.getTbName()
						+ " values(?,?,?,?,?,?,?,?)";
				this.db.execSQL(sql, new Object[] {
						String.valueOf(merchanPointstUnion.getMcid()),
						String.valueOf(pmcid),
						String.valueOf(merchanPointstUnion.getName()),
						String.valueOf(SystemUtil.isStrNull(merchanPointstUnion.getServicedetail())),
						String.valueOf(SystemUtil.isStrNull(merchanPointstUnion.getLocation())),
						String.valueOf(merchanPointstUnion.getLongitude()),
						String.valueOf(merchanPointstUnion.getLatitude()),
						String.valueOf(SystemUtil.isStrNull(merchanPointstUnion.getRelationmobile())) });
				flag = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return flag;
	}

	/**
	 * Each matching row replaces dataList with a fresh map, so the result holds only the last row
	 * in cursor order. With no match it is the empty map made at the start; for example, two rows
	 * with the same img under one pmcid yield the second row's values.
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String imageSrc, String pmcid) {
		WeakHashMap<String, Object> dataList = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName()
					+ " where img = ? and pmcid = ?";
			cursor = this.db.rawQuery(sql, new String[] {
					String.valueOf(imageSrc), String.valueOf(pmcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dataList = new WeakHashMap<String, Object>();
				dataList.put("umcid", cursor.getString(0));
				dataList.put("pmcid", cursor.getString(1));
				dataList.put("name", cursor.getString(2));
				dataList.put("servicedetail", cursor.getString(3));
				dataList.put("points", cursor.getString(4));
				dataList.put("img", cursor.getString(5));
				dataList.put("uname", cursor.getString(6));
				dataList.put("relationmobile", cursor.getString(7));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dataList;
	}

	/**
	 * 通过商家名查询
	 * 
	 * @param mcname
	 * @return
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String mcname) {
		WeakHashMap<String, Object> dataList = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		try {
			// Matches on name alone, across every pmcid, and like the two-argument overload it
			// returns only the last matching row.
			String sql = "select * from " + this.getTbName()
					+ " where name = ?";
			cursor = this.db.rawQuery(sql, new String[] { String.valueOf(mcname) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dataList = new WeakHashMap<String, Object>();
				dataList.put("umcid", cursor.getString(0));
				dataList.put("pmcid", cursor.getString(1));
				dataList.put("name", cursor.getString(2));
				dataList.put("servicedetail", cursor.getString(3));
				dataList.put("points", cursor.getString(4));
				dataList.put("img", cursor.getString(5));
				dataList.put("uname", cursor.getString(6));
				dataList.put("relationmobile", cursor.getString(7));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dataList;
	}

    /**
     * 加载指定pmcid的所有数据
     *
     * @param merchanPointstUnionList list
     * @param pmcid
     */
    public void loadAll(
			ArrayList<WeakHashMap<String, Object>> merchanPointstUnionList,
			String pmcid) {

		// Rows are appended to the caller's list, which is not cleared first, so two calls with
		// the same list duplicate entries; if the query fails partway, the rows added before the
		// exception stay in the list.
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName()
					+ " where pmcid = ?";
			cursor = this.db.rawQuery(sql, new String[] { String.valueOf(pmcid) });
			cursor.moveToFirst();
			WeakHashMap<String, Object> dataList;
			while (!cursor.isAfterLast()) {
				dataList = new WeakHashMap<String, Object>();
				dataList.put("umcid", cursor.getString(0));
				dataList.put("pmcid", cursor.getString(1));
				dataList.put("name", cursor.getString(2));
				dataList.put("servicedetail", cursor.getString(3));
				dataList.put("points", cursor.getString(4));
				dataList.put("img", cursor.getString(5));
				dataList.put("uname", cursor.getString(6));
				dataList.put("relationmobile", cursor.getString(7));
				

				merchanPointstUnionList.add(dataList);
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
	/**
	 * The value is matched against pmcid, so this removes every row in that group.
	 */
	public void deleteByUvid(String uvid) {
		String sql = null;
		try {
			sql = "delete from " + this.getTbName() + " where pmcid=?";
			this.db.execSQL(sql, new Object[] { uvid });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Columns are named through ContentValues, so the argument order here does not depend on the
	 * table's column order, unlike save.
	 */
	public void setAdd(String umcid,String pmcid, String name,
			String servicedetail, String points,String img,String uname,String relationmobile) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("umcid", umcid);
			cv.put("pmcid", pmcid);
			cv.put("name", name);
			cv.put("servicedetail", servicedetail);
			cv.put("points", points);
			cv.put("img", img);
			cv.put("uname", uname);
			cv.put("relationmobile", relationmobile);
			this.db.insert(this.getTbName(), null, cv);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	/**
	 * 删除商户信息
	 * 
	 * @param mcid
	 * @return
	 */
	public boolean setDel(String mcid,String pmcid) {
		// Only rows matching both umcid and pmcid are removed; true means execSQL did not throw,
		// even if no row matched.
		try {
			String sql = "delete  from " + this.getTbName()
					+ " where umcid = ? and pmcid= ?";
			db.execSQL(sql, new Object[] { String.valueOf(mcid), String.valueOf(pmcid) });
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets the constructor run this on every new instance without failing on an
		// existing table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (umcid VARCHAR,pmcid VARCHAR,name VARCHAR,servicedetail VARCHAR,"
				+ "points VARCHAR,img VARCHAR,uname VARCHAR,relationmobile VARCHAR )");
	}

}
