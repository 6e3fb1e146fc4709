/*
 * Stores merchant magazine entries per mcid in a six-column table (mmid, mcid, img, name, tiem,
 * xml). save inserts a magazine only when its mmid is not yet present, formatting the receive date
 * and resolving the image and content paths first. loadAll reads an mcid's rows into maps, and
 * countcid returns the xml value for one mmid or for the last row overall. refresh, deleteByMcid
 * and deleteTab remove rows by mmid, by mcid or all of them. loadAll and save close the cursor and
 * then call closeDB in their finally block.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.MerchantMagazine;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class MagezineDBHelper extends DBHelper {

	public MagezineDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ getTbName()
						+ " (mmid VARCHAR,mcid VARCHAR,img VARCHAR,name VARCHAR,tiem VARCHAR,xml VARCHAR)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void refresh(String mmid) {
		// Deletes by mmid, so it removes a single magazine rather than a merchant's whole set.
		db.execSQL("delete from " + getTbName() + " where " + "mmid"
				+ "=?", new Object[] { String.valueOf(mmid) });
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> menuMapList, String mcid) {

		Cursor cursor = null;
		try {
			if(!"".equals(mcid))
				cursor = db.rawQuery("select * from " + getTbName() + " where mcid = ?",
						new String[] { String.valueOf(mcid) });

			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();		
				// Only columns 2–5 are copied, so mmid and mcid are left out of each map.
				map.put("img", cursor.getString(2));
				map.put("name", cursor.getString(3));
				map.put("tiem", cursor.getString(4));
				map.put("xml", cursor.getString(5));
				menuMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
	}

	public boolean save(MerchantMagazine merchantMagazine, String mcid) {

		boolean rs = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + getTbName()+ " where mmid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(merchantMagazine.getMmid()) });
			
			// A row with this mmid already exists, so nothing is inserted and false is returned.
			// The finally block still closes the cursor and calls closeDB.
			if (cursor.getCount()>0) {
				return rs;
			}
			String SQL = "insert into " + getTbName()
					+ " values(?,?,?,?,?,?)";
			
			// Order matches the columns: tiem receives the text from getEndTime, and xml receives
			// the content path after getImageSrc.
			db.execSQL(SQL, new Object[] { String.valueOf(merchantMagazine.getMmid()), String.valueOf(mcid),
					String.valueOf(getImageSrc(merchantMagazine.getImagesrc())),
					String.valueOf(merchantMagazine.getName()),
					String.valueOf(getEndTime(merchantMagazine.getRecTime())),
					String.valueOf(getImageSrc(merchantMagazine.getContentsrc())) });
			rs = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			closeDB();
		}
		return rs;
	}

	public String countcid(int mmid) {
		String cid = "";
		Cursor cursor = null;

		try {
			// mmid 0 means no filter: every row's xml is read. Any other value reads only rows
			// whose mmid equals its text form.
			if (mmid == 0) {
				cursor = db.rawQuery("select xml from "
						+ getTbName(), null);
			} else {
				cursor = db.rawQuery("select xml from "
						+ getTbName() + " where mmid = '" + mmid + "'",
						null);
			}

			cursor.moveToFirst();
			// The loop keeps overwriting cid, so the last row read wins, and "" comes back when
			// there are no rows.
			while (!cursor.isAfterLast()) {
				cid = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cid;
	}

	private String getEndTime(Date rectime){
		String end_time = "";
		if(rectime != null && !"".equals(rectime))
		{
			try{
		    	// A present date is written as year, month and day, each followed by its Chinese
		    	// unit marker.
		    	SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy年MM月dd日");
		        end_time = date_formate1.format(rectime);
		    }catch(Exception e){
		    	SystemUtil.Log(e);
		    }
		}else {
			// With a null date the text comes from getDateStringStr. If that is null or empty, the
			// text is the usage-time label, ":" and the no-end-time string.
			end_time= SystemUtil.getDateStringStr(rectime);
			if (end_time == null || "".equals(end_time)) {
				end_time = context.getString(R.string.usage_time_label) + ":"+ context.getString(R.string.hk_no_end_time);
			}
		}
		return end_time;
	}
	
	/**
	 * 删除对应mcid的所有记录
	 * 
	 * @param mcid
	 */
	public void deleteByMcid(String mcid) {
		// Clears a whole merchant's magazines, where refresh removes only one mmid.
		db.execSQL("delete from " + getTbName() + " where mcid = ?", new Object[] { String.valueOf(mcid) });
	}
	
	 //清空表
    public void  deleteTab()
    {
    	// Deletes every row but keeps the table, so later save calls work without calling onCreate
    	// again.
    	db.execSQL("delete from " + getTbName());
    }
}
