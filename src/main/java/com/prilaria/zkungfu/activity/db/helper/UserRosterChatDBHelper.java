/*
 * Keeps chat lines per contact in a four-column table. save builds the display line, prefixing the
 * contact's name when the sending flag is "1" and the localized "me" label otherwise, and stamps
 * the current date. loadAll clears the given list and fills it through loadData for one
 * user_chat_name. refresh deletes that contact's lines.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserRosterChatDBHelper extends DBHelper {

	public UserRosterChatDBHelper(Context context, String tablename, SQLiteDatabase.CursorFactory factory, int version){
		super(context, tablename, factory, version);
		setTbName(tablename);
		onCreate(db);
	}
	
	/**
	 * 增加一条记录
	 * @return
	 */
	public boolean save(String user_avatar_name,String user_chat_name,String user_chat_msg,String user_chat_sending){
		boolean flag = false;
		String name = "";
		// A null sending flag throws here, before the try, so the exception reaches the caller.
		if(user_chat_sending.equals("1")){
			name = user_chat_name +" : "+user_chat_msg;
		}else{
			name = context.getString(R.string.me) +" : "+user_chat_msg;
		}
		try{
			String sql = "insert into " + getTbName() +" values(?,?,?,?)";
			db.execSQL(sql, new Object[]{
					String.valueOf(user_avatar_name),
					String.valueOf(user_chat_name),
					name,
					String.valueOf(SystemUtil.getDateString(new Date()))});
			flag = true;
		}catch(Exception e){
			SystemUtil.Log("UserPayDiscountDBHelper.save", e.getMessage(), "e");
		}
		return flag;
	}
	
	/**
	 * 查询表里面的记录
	 * @param
	 */
	public void loadAll(ArrayList<WeakHashMap<String,Object>> userRosterChatList,String name){
		Cursor cursor = null;
		try{
			userRosterChatList.clear();
			String sql = "select * from " + getTbName()+ " where user_chat_name = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
			loadData(userRosterChatList, cursor);
		}catch(Exception e){
			SystemUtil.Log("UserPayDiscountDBHelper.loadAll", e.getMessage(), "e");
		}finally{
			if (cursor != null) { cursor.close();}
			closeDB();
		}
	}
	/**
	 * 遍历数据
	 * @param userRosterChatList
	 * @param cursor
	 */
	private void loadData(ArrayList<WeakHashMap<String,Object>> userRosterChatList,Cursor cursor){
		try{
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				
				WeakHashMap<String,Object> map = new WeakHashMap<String, Object>();
				// Index 0 is the avatar name and index 3 the timestamp from save; they appear
				// under the keys user_chat_name and user_chat_sending.
				map.put("user_chat_name", cursor.getString(0));
				map.put("user_chat_msg", cursor.getString(2));
				map.put("user_chat_sending", cursor.getString(3));
				userRosterChatList.add(map);
				cursor.moveToNext();
			}
		}catch(Exception e){
			 SystemUtil.Log("UserPayDiscountDBHelper.loadData", e.getMessage(), "e");
		}finally{
			// loadData closes the cursor and calls closeDB itself, and loadAll's finally repeats
			// both.
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The constructor passes the inherited db field, so the null check guards table creation.
		if(db != null) {
			String sql = "CREATE TABLE IF NOT EXISTS " + getTbName() +  
			" (user_avatar_name VARCHAR,user_chat_name VARCHAR,user_chat_msg VARCHAR, user_chat_sending VARCHAR" +
					" )"; 
			db.execSQL(sql);
		}
	}
	/**
	 * Left empty, so a version change keeps the existing table and its rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVer,int newVer){
	}
	
	public void refresh(String name){
		// Not wrapped in try, so SQL errors reach the caller, and closeDB is not called.
		db.execSQL("delete from " + getTbName()+" where user_chat_name = ?", new Object[]{String.valueOf(name)} );
	}
}
