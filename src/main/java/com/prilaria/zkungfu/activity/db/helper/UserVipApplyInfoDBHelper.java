/*
 * Stores one person's VIP application details in a SQLite table of thirteen text columns keyed by
 * username. The constructor creates the table, save inserts a row, update rewrites every column
 * except username for matching rows, and loadByName and loadByUserInfo read rows back by username.
 * Values pass through isStrNull before they are written. The column order in onCreate fixes the
 * positional indexes that save and the readers rely on.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

import java.util.WeakHashMap;

public class UserVipApplyInfoDBHelper extends DBHelper {

	public UserVipApplyInfoDBHelper(Context context,
			String tbName,
			SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		// Runs after setTbName so the CREATE statement uses the given name; IF NOT EXISTS leaves
		// an existing table and its rows as they are.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// Column order matters: save inserts by position with 13 placeholders and loadByUserInfo
		// reads by index, so age is 9, others 10 and birthday 12.
		sql.append("CREATE TABLE IF NOT EXISTS ")
		   .append(getTbName())
		   .append(" (")
		   .append("username VARCHAR,")//0
		   .append("name VARCHAR,")//1
		   .append("mobile VARCHAR,")//2
		   .append("telephone VARCHAR ,")//3
		   .append("idcard VARCHAR ,")//4
		   .append("address VARCHAR ,")//5
		   .append("email VARCHAR, ")//6
		   .append("zipcode VARCHAR, ")// 7
		   .append("professional VARCHAR,")// 8
		   .append("age VARCHAR,")
		   .append("others VARCHAR, ")
		   .append("sex VARCHAR,")// 11
		   .append("birthday VARCHAR)");
		db.execSQL(sql.toString());
	}
	
	public WeakHashMap<String, String> loadByUserInfo(String username){
		WeakHashMap<String, String> userInfo = new WeakHashMap<String, String>();
		Cursor c = null;
		try {
			// String.valueOf turns a null username into the text "null", so the query then matches
			// only rows stored with that text.
			c = db.rawQuery("select * from " + this.getTbName() +  " where username = ?", new String[] { String.valueOf(username) });
			c.moveToFirst();
			while(!c.isAfterLast()){
				// A new map is made for each matching row, so if a username has several rows only
				// the last one is returned; with no rows, the empty map created above comes back.
				userInfo = new WeakHashMap<String,String>();
				userInfo.put("username", c.getString(0));
				userInfo.put("name", c.getString(1));
				userInfo.put("mobile", c.getString(2));
				userInfo.put("telephone", c.getString(3));
				userInfo.put("idcard", c.getString(4));
				userInfo.put("address", c.getString(5));
				userInfo.put("email", c.getString(6));
				userInfo.put("zipcode", c.getString(7));
				userInfo.put("professional", c.getString(8));
				userInfo.put("age", c.getString(9));
				userInfo.put("others", c.getString(10));
				userInfo.put("sex", c.getString(11));
				userInfo.put("birthday", c.getString(12));
				c.moveToNext();
			}
		} catch (Exception e) {
			// On failure the error is logged and whatever map was built so far is returned.
			SystemUtil.Log(e);
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return userInfo;
	}
	
	/**
	 * Inserts one row without checking for an existing username, so two calls give two rows.
	 * Returns false when map is null or when a value conversion or the insert throws.
	 */
	public boolean save(WeakHashMap<String, String> map,String username){
		boolean result = false;
		try {
			if(map!=null){
				StringBuilder sql = new StringBuilder();
				sql.append("insert into ")
				   .append(getTbName())
				   .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// The username argument, not the map's own username entry, fills column 0. A
				// missing key gives null, which makes isStrNull throw and the method return false.
				Object[] args = new Object[] {
						isStrNull(username),
						isStrNull(map.get("name")),
						isStrNull(map.get("mobile")),
						isStrNull(map.get("telephone")),
						isStrNull(map.get("idcard")),
						isStrNull(map.get("address")),
						isStrNull(map.get("email")),
						isStrNull(map.get("zipcode")),
						isStrNull(map.get("professional")),
						isStrNull(map.get("age")),
						isStrNull(map.get("others")),
						isStrNull(map.get("sex")),
						isStrNull(map.get("birthday")) };
				db.execSQL(sql.toString(), args);
				result=true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
	/**
	 * Overwrites the twelve non-key columns of every row whose username matches; true means the
	 * statement ran, not that a row changed.
	 */
	public boolean update(WeakHashMap<String, String> map,String username){
		boolean result = false;
		try {
			if(map!=null){
				StringBuilder sql = new StringBuilder();
				sql.append("update ")
				   .append(getTbName())
				   .append(" set ")
				   .append("name =?,")
				   .append("mobile=?,")
				   .append("telephone = ?,")
				   .append("idcard =?,")
				   .append("address=?,")
				   .append("email=?,")
				   .append("zipcode=?,")
				   .append("professional=?,")
				   .append("age =?,")
				   .append("others= ?,")
				   .append("sex= ?,")
				   .append("birthday=? ")
				   .append("where username = ?");
				Object[] args = new Object[] {
						isStrNull(map.get("name")),
						isStrNull(map.get("mobile")),
						isStrNull(map.get("telephone")),
						isStrNull(map.get("idcard")),
						isStrNull(map.get("address")),
						isStrNull(map.get("email")),
						isStrNull(map.get("zipcode")),
						isStrNull(map.get("professional")),
						isStrNull(map.get("age")),
						isStrNull(map.get("others")),
						isStrNull(map.get("sex")),
						isStrNull(map.get("birthday")),
						String.valueOf(username) };
				db.execSQL(sql.toString(), args);
				result=true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
	/**
	 * True only when a row exists and its first column equals username exactly; a null username
	 * makes equals throw once a row is found, which is logged and gives false.
	 */
	public boolean loadByName(String username){
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "select * from "+this.getTbName()+" where username = ?";
			c = db.rawQuery(sql, new String[] { String.valueOf(username) });
			c.moveToFirst();
			if(!c.isAfterLast()){
				if(username.equals(c.getString(0))){
					result = true;
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(c!=null){
				c.close();
			}
		}
		return result;
	}
	/**
	 * Returns an empty string when the argument equals the exact literal below, and otherwise its
	 * toString form; a null argument throws NullPointerException, which the callers' catch blocks
	 * turn into a false result.
	 */
	public static String isStrNull(Object str){
		if("flase".equals(str)){
			return "";
		}else{
			return str.toString();
		}
	}
}
