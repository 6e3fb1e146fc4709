/*
 * Tracks an award status per upid in a two-column SQLite table. save inserts only when the upid is
 * absent, updateByupid and deleteByupid change or remove it, and ismustDelete reports whether a
 * row for the upid exists. The status is stored as its decimal text, for example 3 as "3".
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class ZkungfuAwardDBHelper extends DBHelper {
	
	public ZkungfuAwardDBHelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The parent's onCreate runs first, then this table is created; a failure is logged rather
		// than thrown.
		super.onCreate(db);  
		try {  
			db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName() + " (upid VARCHAR, awardstatus VARCHAR )");
		}catch (Exception e) {  
	            SystemUtil.Log(e);  
	       }
	}
	
	/**
	 * Inserts the record only if no row with this upid exists yet.
	 * @return true if a new row was inserted
	 */
	public boolean save(String upid, int awardstatus){
		boolean result = false;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from "+this.getTbName() + " where upid = ?", new String[] { String.valueOf(upid) });
			// An existing upid returns false without touching the row; updateByupid is the way to
			// change its status.
			if(c.getCount() > 0){
				return result;
			} else {
				try {
					String sql = "insert into " + getTbName()+ " values (?,?)";
					db.execSQL(sql, new Object[] { String.valueOf(upid), String.valueOf(awardstatus) });
				}catch (Exception e) {  
			           SystemUtil.Log(e);  
			           return result;
				}
			}
		}catch (Exception e) {
			SystemUtil.Log(e);
			return result;
		}finally{
			if(c!=null){
				c.close();
			}  
			// Runs on every exit, including the early returns, so the cursor is closed and closeDB
			// is called before false or true comes back.
			this.closeDB();
		}
		// Reached only when the insert ran without throwing.
		result = true;
		return result;
	}
	
	public boolean updateByupid (String upid, int awardstatus){
		boolean result = false;
		try {
			String sql = "update " + this.getTbName() + " set "+ "awardstatus = ?"
					+" where upid = ?";
			// Returns true whenever the statement runs, even if no row has this upid.
			db.execSQL(sql, new Object[] { String.valueOf(awardstatus), String.valueOf(upid) });
			result = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
	
	public boolean deleteByupid(String upid){
		boolean result = false;
		try {
			String sql = "delete from "+ this.getTbName()+" where upid=?";
			db.execSQL(sql, new Object[] { String.valueOf(upid) });
			result = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
	
	/**
	 * True when at least one row has this upid; an error gives false.
	 */
	public boolean ismustDelete(String upid){
		boolean result = false;
		try {
			String sql = "select * from "+this.getTbName()+" where upid=?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(upid) });
			if(c.getCount() > 0){
				result = true;
			}
			c.close();
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
}
