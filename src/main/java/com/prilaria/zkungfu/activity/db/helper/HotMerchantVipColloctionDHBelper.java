/*
 * Keeps a flat cache of hot merchant membership cards, each row holding a name, image URL and
 * collection id. save inserts one card after normalising its image URL, deleteHotMerchantVip
 * clears the whole table, and loadAll copies every row into maps in the caller's list and then
 * calls closeDB.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.MerchantHotVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HotMerchantVipColloctionDHBelper extends DBHelper {

	public HotMerchantVipColloctionDHBelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		setTbName(tbName);
		// setTbName must precede onCreate because the CREATE statement reads getTbName.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (vname VARCHAR,"+"imageSrc VARCHAR, " +
						"colloctionid VARCHAR)");
	}
	
	/**
	 * Any failure is swallowed without logging and shows only as a false return.
	 */
	public boolean save(MerchantHotVip merchantHotVip) {
		try {
			String sql = "insert into "
					+ getTbName()
					+ " values(?,?,?)";
			db.execSQL(sql, new Object[] {
					String.valueOf(merchantHotVip.getVname()),
					String.valueOf(getImageSrc(merchantHotVip)),
					String.valueOf(merchantHotVip.getColloctionid()) });
			return true;
		} catch (Exception e) {}
		return false;
	}
	public void deleteHotMerchantVip(){
		// Has no try block, so an SQL error reaches the caller.
		db.execSQL("delete from " + getTbName());
	}
	private String getImageSrc(MerchantHotVip merchantHotVip) {
		// A null or empty source becomes "", a source starting with http is kept, and any other
		// source gets the fixed image host prefix; for example a source of "/a.png" becomes that
		// prefix followed by "/a.png".
		return merchantHotVip.getImageSrc() != null && !"".equals(merchantHotVip.getImageSrc())?
				(merchantHotVip.getImageSrc().startsWith("http")?merchantHotVip.getImageSrc():"http://images.example/image"+merchantHotVip.getImageSrc()):"";
	}
	public void loadAll(ArrayList<HashMap<String, Object>> vipCollocontionMapList) {
		Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + getTbName(), null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("vname", cursor.getString(0));
					map.put("imageSrc", cursor.getString(1));
					map.put("colloctionid", cursor.getString(2));
					vipCollocontionMapList.add(map);
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				SystemUtil.Log("HotMerchantVipColloctionDHBelper.loadAll", e.getMessage(), "e");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// closeDB runs after every load, whether the query succeeded or failed.
				closeDB();
			} 
	}
}
