/*
 * Reads one offer for exchanging a merchant's points from a cached table. It matches by exact
 * image address and parent merchant id, and returns the offer as a map keyed by column name.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

import java.util.WeakHashMap;

/**
 * 商家积分表：联盟商家的积分兑换信息，按图片地址和主商家pmcid查询。
 * Same columns as PointsInfoDBHelper, with the offer id mcdid in the first column.
 */
public class MerchantCreditsDBHelper extends DBHelper {

	public MerchantCreditsDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (mcdid VARCHAR,pmcid VARCHAR,name VARCHAR,servicedetail VARCHAR,"
				+ "points VARCHAR,img VARCHAR,uname VARCHAR,relationmobile VARCHAR)");
	}

	/**
	 * 按图片地址和pmcid查询，没有时返回null；有多行时取最后一行
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String imageSrc, String pmcid) {
		WeakHashMap<String, Object> map = null;
		Cursor cursor = null;
		try {
			// String.valueOf turns a null argument into the text "null", so such a call matches
			// only rows holding that text, never SQL NULL.
			cursor = this.db.rawQuery("select * from " + this.getTbName()
					+ " where img = ? and pmcid = ?", new String[] {
					String.valueOf(imageSrc), String.valueOf(pmcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("mcdid", cursor.getString(0));
				map.put("pmcid", cursor.getString(1));
				map.put("name", cursor.getString(2));
				map.put("servicedetail", cursor.getString(3));
				map.put("points", cursor.getString(4));
				map.put("img", cursor.getString(5));
				map.put("uname", cursor.getString(6));
				map.put("relationmobile", cursor.getString(7));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// An error partway returns whatever map held at that point, which may be null or an
			// earlier row.
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
}
