/*
 * Stores card categories as (cid, name) text pairs and turns them into WeakHashMap rows for lists,
 * each list led by a synthetic "all" entry. Because cid is text, every numeric comparison and
 * ordering casts it to integer. The lookups share getString, which binds at most one argument and
 * yields null when there is no row or an error occurs.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.MerchantCategory;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 会员卡分类表：cid 1-10 是服务器下发的系统分类，cid 大于10 的是用户自己添加的分类。
 * The loaders put an "all categories" row (cid 0) first, so index 0 of a loaded list is never a
 * stored row.
 */
public class MerchantCategoryDBHelper extends DBHelper {

	public MerchantCategoryDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (cid VARCHAR,name VARCHAR)");
	}

	public boolean save(MerchantCategory merchantCategory) {
		boolean flag = false;
		try {
			// Inserts without checking for an existing cid or name; getName and getLastCid let a
			// caller check first.
			this.db.execSQL("insert into " + this.getTbName() + " values(?,?)",
					new Object[] { String.valueOf(merchantCategory.getCid()),
							merchantCategory.getName() });
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * 全部分类（会员卡分类用）：系统分类和用户分类，用户分类带删除图标"img"
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList) {
		// The integer cast puts "2" before "10"; plain text ordering would put "10" first.
		load(mapList, "select * from " + this.getTbName()
				+ " order by cast(cid as integer)");
	}

	/**
	 * 只有系统分类（cid 1-10，商家会员卡按分类查询用）
	 */
	public void loadAllCategory(ArrayList<WeakHashMap<String, Object>> mapList) {
		load(mapList, "select * from " + this.getTbName()
				+ " where cast(cid as integer) <= 10 order by cast(cid as integer)");
	}

	private void load(ArrayList<WeakHashMap<String, Object>> mapList, String sql) {
		// The "all" row goes in before the query, so the list has it even when the table is empty
		// or the query fails.
		WeakHashMap<String, Object> all = new WeakHashMap<String, Object>();
		all.put("cid", "0");
		all.put("name", getContext().getString(R.string.all_c_discount));
		mapList.add(all);
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery(sql, null);
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("cid", cursor.getString(0));
				map.put("name", cursor.getString(1));
				// Only user categories get the delete icon: cid "12" does, cid "3" does not.
				if (SystemUtil.isIntNull(cursor.getString(0)) > 10) {
					map.put("img", android.R.drawable.ic_delete);
				}
				mapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.load", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 分类名对应的cid，没有时为0
	 */
	public int getCid(String name) {
		return SystemUtil.isIntNull(getString("select cid from " + this.getTbName()
				+ " where name = ?", name));
	}

	/**
	 * cid对应的分类名，没有时为""
	 */
	public String getCategoryName(String cid) {
		String name = getString("select name from " + this.getTbName()
				+ " where cid = ?", cid);
		return name == null ? "" : name;
	}

	/**
	 * 最大的cid，表为空时为0
	 */
	public int getLastCid() {
		// max() over an empty table still returns one row holding NULL, so getString gives null
		// there.
		return SystemUtil.isIntNull(getString("select max(cast(cid as integer)) from "
				+ this.getTbName(), null));
	}

	/**
	 * 分类名是否可用：true 表示还没有这个名字的分类
	 */
	public boolean getName(String name) {
		// SQLite's default = comparison is case-sensitive, so "Tea" is still free when "tea"
		// exists.
		return getString("select name from " + this.getTbName()
				+ " where name = ?", name) == null;
	}

	/**
	 * 按分类名删除
	 */
	public boolean delete(String name) {
		boolean flag = false;
		try {
			// Every row with that name is removed, whatever its cid, system categories included.
			this.db.execSQL("delete from " + this.getTbName() + " where name = ?",
					new Object[] { name });
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * 分类改名
	 */
	public boolean update(String name, String cid) {
		boolean flag = false;
		try {
			this.db.execSQL("update " + this.getTbName() + " set name = ? where cid = ?",
					new Object[] { name, cid });
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * First column of the first row, or null when there is none.
	 */
	private String getString(String sql, String arg) {
		String value = null;
		Cursor cursor = null;
		try {
			// A null arg means the query has no placeholder, as in getLastCid.
			cursor = this.db.rawQuery(sql, arg == null ? null : new String[] { arg });
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.getString", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}
}
