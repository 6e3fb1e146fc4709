/*
 * Stores check-in notices in a SQLite table named after the database name passed to the
 * constructor, with each row keyed either by a numeric uid or by a username. Each save overload
 * fills one of those two key columns and leaves the other as an empty string, and the matching
 * loadAll overload and refresh select rows by that same key. loadData copies the first seven
 * columns of each row into string-keyed maps. It closes the database when it finishes, as do both
 * loadAll overloads.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Notice;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserCheckinsDBHelper extends DBHelper {

	public UserCheckinsDBHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(ctx, name, factory, version);
		// Uses the database name as the table name; it must be set before onCreate builds the
		// CREATE statement.
		setTbName(name);
		onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (latitude VARCHAR,longitude VARCHAR,addressname VARCHAR, user_usercheckins_avatar VARCHAR, "
				+ "user_usercheckins_notice VARCHAR, user_usercheckins_address VARCHAR,"
				+ " user_usercheckins_create VARCHAR, uid VARCHAR,username VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Rows from this overload get an empty username, so only the uid queries find them. Errors are
	 * swallowed and reported as false.
	 */
	public boolean save(Notice userCheckins,int uid){
		boolean issuccess = false;
		try{
			db.execSQL("insert into " + getTbName() + " values(?,?,?,?,?,?,?,?,?)", new Object[] {
					String.valueOf(userCheckins.getLatitude()),
					String.valueOf(userCheckins.getLongitude()),
					String.valueOf(userCheckins.getSource()),
					String.valueOf(userCheckins.getUsername()),
					String.valueOf(userCheckins.getContent()),
					String.valueOf(getCheckinssAddress(userCheckins)),
					String.valueOf(SystemUtil.dateToDateTime(userCheckins.getCreated(), context)),
					String.valueOf(uid), "" });
			issuccess = true;
		}catch(Exception e){
			
		}
		return issuccess;
	}
	
	/**
	 * Mirrors the uid overload: uid is stored as "" and the name goes into the last column.
	 */
	public boolean save(Notice userCheckins,String userName){
		boolean issuccess = false;
		try{
			db.execSQL("insert into " + getTbName() + " values(?,?,?,?,?,?,?,?,?)", new Object[] {
					String.valueOf(userCheckins.getLatitude()),
					String.valueOf(userCheckins.getLongitude()),
					String.valueOf(userCheckins.getSource()),
					String.valueOf(userCheckins.getUsername()),
					String.valueOf(userCheckins.getContent()),
					String.valueOf(getCheckinssAddress(userCheckins)),
					String.valueOf(SystemUtil.dateToDateTime(userCheckins.getCreated(), context)),
					"", String.valueOf(userName) });
			issuccess = true;
		}catch(Exception e){
			
		}
		return issuccess;
	}
	
	private String getCheckinssAddress(Notice userCheckins) {
		// Type 2 yields the username plus the localized shout string. Any other or null type
		// yields username@source, so username "a" with source "b" gives "a@b".
		return userCheckins.getType()!=null&&userCheckins.getType()==2?userCheckins.getUsername()+" "+context.getString(R.string.shout):userCheckins.getUsername()+"@"+userCheckins.getSource();
	}
	
	public void loadAll(ArrayList<WeakHashMap<String,Object>> userCheckinsMapList,int uid){
        Cursor result = null;
		try{
			result = db.rawQuery("select * from "+getTbName()+" where uid = ?",new String[]{String.valueOf(uid)});
			loadData(userCheckinsMapList, result);
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if(result!=null)
				result.close();
			closeDB();
		}
	}

	public void loadAll(ArrayList<WeakHashMap<String,Object>> userCheckinsMapList,String userName){
        Cursor result = null;
		try{
			// SQLite column names are case-insensitive, so userName matches the username column.
			result = db.rawQuery("select * from "+getTbName()+" where userName = ?",new String[]{String.valueOf(userName)});
			loadData(userCheckinsMapList, result);
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if(result!=null)
				result.close();
			closeDB();
		}
	}

	/**
	 * Closes the cursor and calls closeDB itself, so the helper's database is closed once either
	 * loadAll returns.
	 */
	private void loadData(ArrayList<WeakHashMap<String, Object>> userCheckinsMapList, Cursor result) {
		try{
			result.moveToFirst();
			while(!result.isAfterLast()){
				WeakHashMap<String,Object> item = new WeakHashMap<String, Object>();
				
				item.put("latitude", result.getString(0));
				item.put("longitude", result.getString(1));
				item.put("addressname", result.getString(2));
				item.put("user_usercheckins_avatar", result.getString(3));
				item.put("user_usercheckins_notice", result.getString(4));
				item.put("user_usercheckins_address", result.getString(5));
				item.put("user_usercheckins_create", result.getString(6));
				
				userCheckinsMapList.add(item);
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if(result!=null)
				result.close();
			closeDB();
		}
	}
	
	/**
	 * A non-empty userName takes priority; rows are deleted by uid only when it is null or empty,
	 * matching the key each save overload filled.
	 */
	public void refresh(String userName,int uid){
		if(userName!=null&&!"".equals(userName))
			db.execSQL("delete from "+getTbName()+" where username=?",new Object[]{userName});
		else
			db.execSQL("delete from "+getTbName()+" where uid=?",new Object[]{String.valueOf(uid)});
	}
}
