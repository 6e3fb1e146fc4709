/*
 * Stores one activation time per username and upid pair in a three-column table whose name the
 * caller supplies. save clears any earlier row for the pair through deleteByupid before inserting,
 * so a later save replaces the earlier time. loadAll reads the time back by column position and
 * then calls closeDB.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class UserPrizeActivationTimeDBHelper  extends DBHelper {

	
	public UserPrizeActivationTimeDBHelper (Context context, String tablename, SQLiteDatabase.CursorFactory factory, int version){
		super(context, tablename, factory, version);
		setTbName(tablename);
		// onCreate uses CREATE TABLE IF NOT EXISTS, so running it on every construction is
		// harmless once the table exists.
		onCreate(db);
	}
	
	/**
	 * 增加
	 * @param upid
	 * @param activationtiem
	 * @return
	 */
	public boolean save(	String username,
							String upid,
							String activationtiem){
		boolean flag = false;
		// Deleting first keeps one row per pair, as long as rows only arrive through save.
		deleteByupid(username,upid);
		try{
			String sql = "insert into " + getTbName() +" values(?,?,?)";
			db.execSQL(sql, new Object[]{
					String.valueOf(username),
					String.valueOf(upid),
					String.valueOf(activationtiem)});
			flag = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		return flag;
	}
	
	
	
	public String loadAll(String username , String upid ){
		Cursor cursor = null;
		String str = "";
		try{
			cursor = db.rawQuery("select * " 
					 + " from " + getTbName() + " where username = ?  and upid = ?",
					 new String[]{String.valueOf(username), String.valueOf(upid)});
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// Column 2 is activationtime. If several rows match, the last one wins, and ""
					// is returned when none match or the query fails.
					str = SystemUtil.isStrNull(cursor.getString(2));
					cursor.moveToNext();
				}
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cursor != null) cursor.close();
			closeDB();
		}
		
		return str;
	}
	
	/**
	 * 条件删除
	 * @param upid
	 */
	public void deleteByupid(	String username, String upid){
		
		try{
			String sql = "delete from " + getTbName() + 
						" where upid = ? and username = ?";
			db.execSQL(sql, new Object[]{String.valueOf(upid), String.valueOf(username)});
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		String sql = "CREATE TABLE IF NOT EXISTS " + getTbName() +  
				" (username VARCHAR,upid VARCHAR,activationtime VARCHAR)"; 
		db.execSQL(sql);
	}
	
}
