/*
 * Caches hot merchant membership cards grouped by collection id, with location and advert title
 * alongside each card. save normalises the image URL and advert title before inserting one row,
 * loadAll reads all rows of one collection into maps and then calls closeDB, and deleteData
 * removes one collection's rows. The table has no key, so saving the same card twice stores two
 * rows.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.MerchantHotVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class HotMerchantVipDBHelper extends DBHelper{

	public HotMerchantVipDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		setTbName(tbName);
		// setTbName must precede onCreate because the CREATE statement reads getTbName.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (vid VARCHAR,vname VARCHAR, imageSrc VARCHAR, advtitle VARCHAR, mname VARCHAR, longitude VARCHAR, latitude VARCHAR, colloctionid VARCHAR )");
	}
	public boolean save(MerchantHotVip merchantHotVip) {
		try {
			String sql = "insert into "
					+ getTbName()
					+ " values(?,?,?,?,?,?,?,?)";
			// Latitude is unboxed with doubleValue, so a null latitude throws, the insert is
			// skipped and save returns false; longitude goes through String.valueOf and a null
			// becomes the text "null".
			db.execSQL(sql, new Object[] {
					String.valueOf(merchantHotVip.getVid()),
					String.valueOf(merchantHotVip.getVname()), String.valueOf(getImageSrc(merchantHotVip)),
					String.valueOf(getAdvtitle(merchantHotVip)), String.valueOf(merchantHotVip.getMname()),
					String.valueOf(merchantHotVip.getLongitude()), String.valueOf(merchantHotVip.getLatitude().doubleValue()), String.valueOf(merchantHotVip.getColloctionid()) });
			return true;
		} catch (Exception e) {
		}
		return false;  
	}
	private String getAdvtitle(MerchantHotVip merchantHotVip) {
		// Both a null title and the literal text "null" become an empty string.
		return merchantHotVip.getAdvtitle() != null && !"null".equals(merchantHotVip.getAdvtitle())?
				merchantHotVip.getAdvtitle():"";
	}
	
	private String getImageSrc(MerchantHotVip merchantHotVip) {
		// Same rule as in the collection helper: a null or empty source becomes "", a source
		// starting with http is kept, and anything else gets the fixed prefix.
		return merchantHotVip.getImageSrc() != null&& !"".equals(merchantHotVip.getImageSrc())?
				((SystemUtil.isStrNull(merchantHotVip.getImageSrc()).startsWith("http"))?merchantHotVip.getImageSrc():"http://images.example/image"+merchantHotVip.getImageSrc()):"";
	}
	public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList,String colloctionId) {
		Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + getTbName()+" where colloctionid = ?", new String[] { String.valueOf(colloctionId) });
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
					// Keys do not all match the column names: mname is stored as name, and
					// colloctionid as collotionid, which is the key readers of these maps must
					// use.
					map.put("vid", cursor.getString(0));
					map.put("vname", cursor.getString(1));
					map.put("imageSrc", cursor.getString(2));
					map.put("advtitle", cursor.getString(3));
					map.put("name", cursor.getString(4));
					map.put("longitude", cursor.getString(5));
					map.put("latitude", cursor.getString(6));
					map.put("collotionid", cursor.getString(7));
					discountMapList.add(map);
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				SystemUtil.Log("HotMerchantVipDBHelper.loadAll", e.getMessage(), "e");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// closeDB runs after every load, even when the query failed.
				closeDB();
			} 
	}
	public void deleteData(String collotionId){
		try {
			// Removes every card in the given collection; failures are only logged.
			db.execSQL("delete  from " + getTbName()+" where colloctionid = ?", new Object[] { String.valueOf(collotionId) });
		} catch (Exception e) {
			SystemUtil.Log(e);  
		}
	}
}
