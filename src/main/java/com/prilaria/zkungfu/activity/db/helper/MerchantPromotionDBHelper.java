/*
 * Caches merchant promotions in an eleven-column table and hands them back as maps whose keys
 * match the column names. save writes one Promotion, and loadAll lists a merchant's promotions by
 * mcid and then calls closeDB. loadByimageSrc fetches a promotion by mpid, and delete clears
 * either one merchant's rows or the whole table. Columns are bound and read by position, so save,
 * both loaders and onCreate must keep the same order.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Promotion;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantPromotionDBHelper extends DBHelper {

	public MerchantPromotionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(Promotion pro) {
		boolean result = false;
		try {
			String sql = "insert into " + getTbName()
					+ " values(?,?,?,?,?,?,?,?,?,?,?)";
			// Text fields pass through SystemUtil.isStrNull and the image source through
			// SystemUtil.getImageSrc before binding. mpid and mcid go through String.valueOf,
			// which writes a null reference as the text "null".
			db.execSQL(sql, new Object[] { String.valueOf(pro.getMpid()),
					String.valueOf(pro.getMcid()),
					SystemUtil.isStrNull(pro.getProductName()),
					SystemUtil.isStrNull(pro.getDescription()),
					String.valueOf(SystemUtil.getImageSrc(pro.getImagesrc())),
					SystemUtil.isStrNull(pro.getStarttime()),
					SystemUtil.isStrNull(pro.getEndtime()),
					SystemUtil.isStrNull(pro.getScope()),
					SystemUtil.isStrNull(pro.getMname()),
					SystemUtil.isStrNull(pro.getLocation()),
					SystemUtil.isStrNull(pro.getRelationmobile()) });

			result = true;
		} catch (Exception e) {
			SystemUtil.Log("HongKongDBHelper.save", e.getMessage(), "e");
		}
		return result;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList,
			String mcid) {
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName()
					+ " where mcid = ?", new String[] { String.valueOf(mcid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("mpid", rs.getString(0));
				map.put("mcid", rs.getString(1));
				map.put("productName", rs.getString(2));
				map.put("description", rs.getString(3));
				map.put("imagesrc", rs.getString(4));
				map.put("starttime", rs.getString(5));
				map.put("endtime", rs.getString(6));
				map.put("scope", rs.getString(7));
				map.put("mname", rs.getString(8));
				map.put("location", rs.getString(9));
				map.put("relationmobile", rs.getString(10));

				mapList.add(map);
				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantPromotionDBHelper.loadAll", e.getMessage(),
					"e");
		} finally {
			if (rs != null)
				rs.close();
			// closeDB runs after the cursor closes, whether or not the query succeeded.
			closeDB();
		}
	}

	/**
	 * Looks up rows whose mpid equals the argument. With no match it returns an empty map; when
	 * several rows match, each pass replaces map, so the last row read is returned.
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String mpid) {

		WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();

		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName()
					+ " where mpid = ?", new String[] { String.valueOf(mpid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("mpid", rs.getString(0));
				map.put("mcid", rs.getString(1));
				map.put("productName", rs.getString(2));
				map.put("description", rs.getString(3));
				map.put("imagesrc", rs.getString(4));
				map.put("starttime", rs.getString(5));
				map.put("endtime", rs.getString(6));
				map.put("scope", rs.getString(7));
				map.put("mname", rs.getString(8));
				map.put("location", rs.getString(9));
				map.put("relationmobile", rs.getString(10));

				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
		}
		return map;
	}

	public void delete(String mcid) {

		// The text "0" empties the whole table, while any other value removes only rows with that
		// mcid. This method has no try/catch, so an SQL error reaches the caller.
		if ("0".equals(mcid)) {
			db.execSQL("delete from " + getTbName());
		} else {
			db.execSQL("delete from " + getTbName() + " where mcid=?",
					new Object[] { String.valueOf(mcid) });
		}

	}

	// 增加新表

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ this.getTbName()
						+ " (mpid VARCHAR,mcid VARCHAR,productName VARCHAR, description VARCHAR,imagesrc VARCHAR,starttime VARCHAR, endtime VARCHAR, scope VARCHAR, mname VARCHAR, location VARCHAR,relationmobile VARCHAR)");
	}

}
