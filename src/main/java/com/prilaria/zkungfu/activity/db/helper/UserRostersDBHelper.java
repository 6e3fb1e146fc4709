/*
 * Keeps a friend roster in one SQLite table, named after the database name given to the
 * constructor, whose six text columns hold avatar, roster name, nickname, owner username, uid and
 * isapply. Each save overload first asks the matching isSave overload whether that friend is
 * already stored and inserts only when it is not, returning whether the insert ran. The two
 * loadAll overloads fill a caller's list with one map per row, ordered by isapply. The delete
 * methods remove rows by owner or friend, filtered on isapply being '0' or '1'. Every reader
 * closes its cursor and calls closeDB when done.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserRostersDBHelper extends DBHelper{
	
	
	public UserRostersDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The table takes the database name, and onCreate is called directly so the table is
		// created on every construction; IF NOT EXISTS makes repeat calls harmless.
		setTbName(name);
		onCreate(db);
	}

	/**
	 * insert a new friend if not exist
	 * @param user
	 * @param uid
	 * @return true if the friend was inserted
	 */
	public boolean save(User user,int uid,String isapply){
		 // Stays false when the friend already exists for this uid, when the insert throws, or
		 // when isSave itself throws, since isSave then returns false.
		 boolean result = false;
		 if (isSave(uid,user.getUsername())){
			 String sql = null;
			 try{
				// Avatar and roster name both get the friend's username and the nickname gets the
				// isWait label. The username column is the empty literal, so these rows match
				// uid-based queries but not loadAll(list, userName) unless that name is empty.
				sql = "insert into "+getTbName()+" values(?,?,?,'',?,?)";
					db.execSQL(sql, new Object[]{
						String.valueOf(user.getUsername()),
						String.valueOf(user.getUsername()),
						String.valueOf(isWait(user)),
						String.valueOf(uid),
						String.valueOf(isapply)});
					result = true;
			 }catch (Exception ex){
			    SystemUtil.Log("UserRostersDBHelper.loadAll", ex.getMessage(), "e");
		 }

	 }
	 return result;
	}

	/**
	 * Null or empty names give "", "wait" gives the wait_friends string resource, "userwait" gives
	 * from_friends, and any other name, e.g. "Bob", is kept as is.
	 */
	private String isWait(User user) {
		String result = "";
		if(user.getName()==null || user.getName().equals("")){
			result = "";
		}else if(user.getName()!=null && user.getName().equals("wait")){
			result = context.getString(R.string.wait_friends);
		}else if(user.getName()!=null && user.getName().equals("userwait")){
			result = context.getString(R.string.from_friends);
		}else{
			result = user.getName();
		}
		return result;
	}


	
	
	/**
	 * Same insert-if-absent flow as the uid overload, but keyed by owner username, storing the
	 * friend's own getUid and its getState text; insert errors are swallowed without logging and
	 * leave the result false.
	 */
	public boolean save(User user,String username,String isapply){
		 boolean result = false;
		 if (isSave(username,user.getUsername())){
			  String sql = null;
			  try {
			        sql = "insert into "+getTbName()+" values(?,?,?,?,?,?)";
				  db.execSQL(sql, new Object[]{
						String.valueOf(user.getUsername()),
						String.valueOf(user.getUsername()),
						String.valueOf(getState(user)),
						String.valueOf(username),
						String.valueOf(user.getUid()),
						String.valueOf(isapply)});
				  result = true;
			} catch (Exception ex) {
			}
	   }
	   return result;   
	}
	
	/**
	 * The literal text "null" is treated like a real null and stored as an empty nickname.
	 */
	private String getState(User user) {
		if(user.getName()!=null && ! user.getName().equals("null")){
			return user.getName();
		}else{
			return "";
		}
	}

	
	/**
	 * Returns true when no entry for this friend exists yet.
	 * userRosterName: the friend's name or ID
	 */
	public boolean isSave(String username,String userRosterName){
		 boolean result = false;
		 Cursor cursor = null;
		 String sql = null;
		 try {
			 sql = "select * from "+getTbName()+" where username = ? and user_roster_name = ?";
			 cursor = db.rawQuery(sql, new String[]{String.valueOf(username), String.valueOf(userRosterName)});
			 // A fresh cursor sits before the first row, and isAfterLast is true there only when
			 // the query matched nothing, so zero matches give true and one or more give false.
			 result = cursor.isAfterLast();
			} catch (Exception ex) {
				SystemUtil.Log("UserRostersDBHelper.loadAll", ex.getMessage(), "e");
			} finally {
			  if (cursor!=null) cursor.close();
			  closeDB();
			}
		    return result;
	}

	/**
	 * Returns true when no entry for this friend exists yet.
	 * userRosterName: the friend's name or ID
	 */
	public boolean isSave(int uid,String userRosterName){
		boolean result = false;
		Cursor cursor = null;
		String sql = null;
		try {
			// Same existence test as the username overload, matched on uid; an exception leaves
			// the result false, so save skips the insert.
			sql = "select * from "+getTbName()+" where uid = ? and user_roster_name = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(userRosterName)});
			result = cursor.isAfterLast();
		} catch (Exception ex) {
			SystemUtil.Log("UserRostersDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (cursor!=null) cursor.close();
			closeDB();
		}
		return result;
	}



	

	public void loadAll(ArrayList<WeakHashMap<String, Object>> userRosterList,String userName){
		 Cursor cursor = null;	
		 String sql =null;
		 try {
			      // isapply is VARCHAR, so the order is text order and rows with '0' come before
			      // '1'.
			      sql = "select * from "+getTbName()+" where username = ? order by isapply";
			      cursor = db.rawQuery(sql, new String[]{String.valueOf(userName)});
			      cursor.moveToFirst(); 
				  while (!cursor.isAfterLast()) {
					 WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
					 // Indices follow the CREATE TABLE column order (0 avatar, 1 roster name, 4
					 // uid); unlike loadData, this map carries the uid but no nickname or isapply.
					 item.put("user_roster_avatar", cursor.getString(0));
					 item.put("user_roster_name", cursor.getString(1));
					 item.put("user_roster_uid", cursor.getString(4));
					 userRosterList.add(item);
					 cursor.moveToNext();    	
				  }
				   
		 } catch (Exception ex) {
			 SystemUtil.Log("UserRostersDBHelper.loadAll,userName", ex.getMessage(), "e");
		 } finally {
		      if (cursor!=null) cursor.close();
			  closeDB();
		 }
	}

	
	    /**
	     * load all data
	     * @param userRosterList
	     * @param uid
	     */
		public void loadAll(ArrayList<WeakHashMap<String, Object>> userRosterList,int uid){
			 Cursor cursor = null;
			 String sql = null;
			 try {
				      sql = "select * from "+getTbName()+" where uid = ? order by isapply";
				      cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
				      // loadData closes this cursor and calls closeDB itself before the finally
				      // block below runs.
				      loadData(userRosterList, cursor);
			 } catch (Exception ex) {
				 SystemUtil.Log("UserRostersDBHelper.loadAll, cid", ex.getMessage(), "e");
			 } finally {
			     if (cursor!=null) cursor.close();
				 closeDB();
			 }
		}

		/**
		 * Appends one map per row with avatar, roster name, nickname (a null column becomes "")
		 * and isapply from column 5; the given cursor is closed on return and can't be read
		 * afterwards.
		 */
		private void loadData(
				ArrayList<WeakHashMap<String, Object>> userRosterList,
				Cursor cursor) {
			try{
					  cursor.moveToFirst(); 
					  while (!cursor.isAfterLast()) {
						 WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
						 item.put("user_roster_avatar", cursor.getString(0));
						 item.put("user_roster_name", cursor.getString(1));
						 if(cursor.getString(2)==null){
							item.put("user_roster_nikename", "");
						 }else{
							item.put("user_roster_nikename", cursor.getString(2));
						 }
						 item.put("isapply", cursor.getString(5));
						 
						 userRosterList.add(item);
						 cursor.moveToNext();    	
				  } 
			} catch (Exception ex) {
				  SystemUtil.Log("UserRostersDBHelper.loadData", ex.getMessage(), "e");
			} finally {
				  if (cursor!=null) cursor.close();
				  closeDB();
			}
		}



		@Override
		public void onCreate(SQLiteDatabase db) {
			// When the db passed in is null, no table is created.
			if (db!=null){
				db.execSQL("CREATE TABLE IF NOT EXISTS "+getTbName()
						  +" (user_roster_avatar VARCHAR,user_roster_name VARCHAR,user_roster_nikename VARCHAR, username VARCHAR, uid VARCHAR, isapply VARCHAR"
						  +" )");
			}		
		}


		public void deleteRoster(String username) {
			// Removes this friend's rows for every owner, but only where isapply is '0'.
			db.execSQL("delete from "+getTbName()+" where user_roster_name=?  and isapply = '0' ", new Object[]{String.valueOf(username)});
		}
		
	    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}


		public void refresh(String userName) {
			// Matches by owner username, so rows saved through the uid overload, which carry an
			// empty username, are left alone.
			db.execSQL("delete from "+getTbName()+" where username=? and isapply = '1' ", new Object[]{String.valueOf(userName)});	
		}

		public void refreshRoster(String UserRosterName) {
			// Same '1' filter as refresh, matched on the friend's roster name across all owners.
			db.execSQL("delete from "+getTbName()+" where user_roster_name=? and isapply = '1' ", new Object[]{String.valueOf(UserRosterName)});	
		}

		
		/**
		 * Deletes all pending entries of the given uid.
		 * @param uid
		 */
		public void refresh(int uid){
		 	// The uid column holds the uid argument for rows from save(User, int, String) but the
		 	// friend's getUid for rows from save(User, String, String), so both kinds can match.
		 	db.execSQL("delete from "+getTbName()+" where uid=? and isapply = '1' ", new Object[]{String.valueOf(uid)});	
		}
	

}
