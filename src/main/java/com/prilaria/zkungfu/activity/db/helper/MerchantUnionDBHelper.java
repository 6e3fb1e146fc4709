/*
 * Keeps a relation table linking an mcid to a pmcid, along with the name, service detail, address,
 * coordinates and phone for that pair. save inserts a Merchant with labelled text fields, while
 * setAdd inserts raw values through ContentValues. exisMerchantUnion checks whether a pair is
 * already stored, and loadAll lists the rows for a pmcid. setDel removes one pair and deleteByUvid
 * removes all rows of a pmcid. Neither insert path checks for an existing pair, so duplicates are
 * avoided only when exisMerchantUnion is consulted first.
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

public class MerchantUnionDBHelper extends DBHelper {

	public MerchantUnionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(Merchant mch, String pmcid) {
		boolean result = false;
		try {
			if (mch != null) {
				String sql = "insert into "
						+ getTbName()
						+ " values(?,?,?,?,?,?,?,?)";
				// Service detail, address and phone are stored with a label prefix, so loadAll
				// returns them already labelled; for example getLocation("X") yields "地址：X".
				// Positions must match the column order in onCreate.
				db.execSQL(sql, new Object[] {
						String.valueOf(mch.getMcid()),
						String.valueOf(pmcid),
						String.valueOf(mch.getName()),
						getServicedetail(SystemUtil.isStrNull(mch
								.getServicedetail())),
						getLocation(SystemUtil
								.isStrNull(mch.getLocation())),
						String.valueOf(mch.getLongitude()),
						String.valueOf(mch.getLatitude()),
						Relationmobile(SystemUtil
								.isStrNull(mch.getRelationmobile())) });

				result = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

		return result;

	}

	/**
	 * These three helpers only put a fixed label in front of the given text; string concatenation
	 * turns a null argument into the label followed by "null".
	 */
	public String getServicedetail(String servicedetail) {
		String result = "优惠：" + servicedetail;
		return result;

	}

	public String Relationmobile(String Relationmobile) {
		String result = "电话：" + Relationmobile;
		return result;

	}

	public String getLocation(String Location) {
		String result = "地址：" + Location;
		return result;

	}

	/***
	 * 判断改关系表中，是否存在当前收藏数据
	 * 
	 * @return 不存在时返回 true
	 */
	public boolean exisMerchantUnion(String mcid, String pmcid) {
		boolean result = false;
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName()
					+ " where mcid = ? and pmcid = ?", new String[] {
					String.valueOf(mcid), String.valueOf(pmcid) });
			// Only the row count is used: any match gives false. A failed query also leaves false,
			// so false means either that the pair exists or that the check could not run.
			int count = rs.getCount();
			if (count > 0) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
		}

		return result;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList,
			String pmcid) {
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName()
					+ " where pmcid = ?", new String[] { String.valueOf(pmcid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("mcid", rs.getString(0));
				map.put("pmcid", rs.getString(1));
				map.put("name", rs.getString(2));
				map.put("servicedetail", rs.getString(3));
				map.put("location", rs.getString(4));
				map.put("longitude", rs.getString(5));
				map.put("latitude", rs.getString(6));
				map.put("relationmobile", rs.getString(7));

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

	/**
	 * Removes every relation row of the given pmcid; errors are logged, not thrown.
	 */
	public void deleteByUvid(String pmcid) {
		try {
			db.execSQL("delete from " + getTbName() + " where pmcid=?",
					new Object[] { pmcid });

		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Unlike save, stores the values exactly as given, without label prefixes, and matches columns
	 * by name rather than by position.
	 */
	public void setAdd(String mcid, String pmcid, String name,
			String servicedetail, String location, String longitude,
			String latitude, String relationmobile) {
		try {
			ContentValues values = new ContentValues();
			values.put("mcid", mcid);
			values.put("pmcid", pmcid);
			values.put("name", name);
			values.put("servicedetail", servicedetail);
			values.put("location", location);
			values.put("longitude", longitude);
			values.put("latitude", latitude);
			values.put("relationmobile", relationmobile);
			db.insert(getTbName(), null, values);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	/***
	 * 删除关系记录
	 */
	public boolean setDel(String mcid, String pmcid) {
		boolean result = false;
		try {
			String sql = "delete  from " + getTbName()
					+ " where mcid = ? and pmcid= ?";
			db.execSQL(sql, new Object[] { String.valueOf(mcid),
					String.valueOf(pmcid) });
			// true means the statement ran, even when no row matched the pair.
			result = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}

	// 增加新表

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ this.getTbName()
						+ " (mcid VARCHAR,pmcid VARCHAR,name VARCHAR,servicedetail VARCHAR,location VARCHAR,longitude VARCHAR,latitude VARCHAR,relationmobile VARCHAR )");
	}

}
