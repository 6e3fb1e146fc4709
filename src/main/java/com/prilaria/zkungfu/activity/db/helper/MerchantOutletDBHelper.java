/*
 * Stores merchant outlet rows in one SQLite table and reads them back as key-value maps for
 * display. The constructor names the table after its name argument and creates it. save appends
 * one Merchant as eight text columns. loadAll returns the rows sharing a pmcid, with an optional
 * distance from the caller's position, and deleteByMcid removes rows by pmcid. save and loadAll
 * both work by column position, so the order in onCreate, save and loadAll must stay aligned.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantOutletDBHelper extends DBHelper {

	public MerchantOutletDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The table name has to be set before onCreate runs, because onCreate builds its statement
		// from getTbName.
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(Merchant mch) {
		boolean result = false;
		try {
			if (mch != null) {
				String sql = "insert into " + getTbName()
						+ " values(?,?,?,?,?,?,?,?)";
				// Values bind by position to the eight columns in onCreate order; a failed insert
				// is logged and the method returns false.
				db.execSQL(sql, new Object[] { String.valueOf(mch.getName()),
						String.valueOf(mch.getMcid()),
						String.valueOf(mch.getPmcid()),
						String.valueOf(mch.getAddressName()),
						SystemUtil.isStrNull(mch.getRelationmobile()),
						String.valueOf(mch.getLongitude()),
						String.valueOf(mch.getLatitude()),
						String.valueOf(mch.getLocation()) });

				result = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}

	public void deleteByMcid(String pmcid) {
		try {
			db.execSQL("delete from " + getTbName() + " where pmcid=?",
					new Object[] { pmcid });

		} catch (Exception e) {
			SystemUtil.Log("delete merchant fail", e.getMessage(), "e");
		}
	}

	/*
	 * 加载商家网点信息
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList,
			String pmcid, Location myLocation) {
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName()
					+ " where pmcid = ?", new String[] { String.valueOf(pmcid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("mname", rs.getString(0));
				map.put("mcid", rs.getString(1));
				map.put("pmcid", rs.getString(2));
				map.put("address", rs.getString(3));
				map.put("telphone", rs.getString(4));
				map.put("longitude", rs.getString(5));
				map.put("latitude", rs.getString(6));
				map.put("location", rs.getString(7));
				// Row coordinates are parsed from text; a value that does not parse throws, which
				// ends the loop and leaves only the rows already added in mapList.
				if (myLocation != null) {
					map.put(
							"distance",
							SystemUtil.getDistance((int) SystemUtil
									.getDistanceOfTwoPoints(myLocation
											.getLongitude(), myLocation
											.getLatitude(), Double.parseDouble(rs
											.getString(5)), Double
											.parseDouble(rs.getString(6)))));
				} else {
					map.put("distance", "");
				}
				mapList.add(map);
				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
			// closeDB runs after every call, including when the query failed.
			closeDB();
		}
	}
	// 增加新表

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (mname VARCHAR,mcid VARCHAR,pmcid VARCHAR, address VARCHAR, telphone VARCHAR, longitude VARCHAR, latitude VARCHAR, location VARCHAR )");
	}
}
