/*
 * Keeps a local copy of a user's prizes in a 17-column table keyed by username and upid. save
 * inserts a UserPrize only when the pair is absent, turning its dates into text through setEndTime
 * and its image path through getImageSrc. loadAll and loadUpid read rows back by column position.
 * slelect checks each row against the activation time kept by UserPrizeActivationTimeDBHelper, or
 * against its end time, asks the server to delete the selected prizes, and removes them locally
 * when that succeeds. save, slelect and the loading methods other than countUpid call closeDB in
 * finally.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserPrizeDBHelper  extends DBHelper {

	
	public UserPrizeDBHelper (Context context, String tablename, SQLiteDatabase.CursorFactory factory, int version){
		super(context, tablename, factory, version);
		setTbName(tablename);
		// onCreate uses CREATE TABLE IF NOT EXISTS, so it can run on every construction.
		onCreate(db);
	}
	
	/**
	 * 该用户已有此券时不保存
	 * @param userprize
	 * @param username
	 * @return 是否插入了记录
	 */
	public boolean save( UserPrize userprize  ,
							String username , String activation  ){
		boolean flag = false;
		Cursor cursor = null;
		try{
			try{
				String sql_02 = "select * from " +getTbName() +" where upid = ? and username = ?";
				cursor = db.rawQuery(sql_02, new String[]{
						String.valueOf(userprize.getUpid()), String.valueOf(username)});
				// A count above zero means the user already holds this upid, so nothing is
				// inserted and false is returned. The finally below still closes the cursor and
				// calls closeDB.
				if(cursor.getCount()>0){
					return false;
				}
			}catch(Exception e){
				SystemUtil.Log(e);
				return flag;
			}
			
			try{
				
				// Values are bound by position, not by column name. Columns 12 to 15 receive
				// longitude, latitude, location and mname, and column 16 (declared mname) receives
				// the activation argument. Reading code must use these same indices.
				String sql_01 = "insert into " + getTbName() +" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql_01, new Object[]{
						String.valueOf(username),
						String.valueOf(userprize.getUpid()),
						String.valueOf(userprize.getUid()),
						String.valueOf(userprize.getPid()),
						String.valueOf(userprize.getName()),
						String.valueOf(userprize.getBarcodetype()),
						String.valueOf(userprize.getCode()),
						String.valueOf(setEndTime(userprize.getWintime())),
						String.valueOf(userprize.getEffectiveday()),
						String.valueOf(setEndTime(userprize.getEffectivetime())),
						String.valueOf(getImageSrc(userprize)),
						String.valueOf(userprize.getStatus()),
						String.valueOf(userprize.getLongitude()),
						String.valueOf(userprize.getLatitude()),
						String.valueOf(userprize.getLocation()),
						String.valueOf(userprize.getMname()),
						String.valueOf(activation)});
				flag = true;
			}catch(Exception e){
				// 插入失败时返回 false
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return flag;
	}
	
	
    /**
     * For each of the user's rows, decides removal from the stored activation time if one exists,
     * otherwise from the stored end time. Returns the info text of every selected row, each
     * followed by a comma, e.g. "A,B,".
     */
    public String slelect( String username ){
    	
    	
    	// This is a separate helper over its own table. Its loadAll calls closeDB on that helper
    	// instance, not on this one.
    	UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper =  new UserPrizeActivationTimeDBHelper(context,
				"userPrizeActivationTimeDBHelper", null,	DWConstants.SQLLite_VERSION);
    	
    	Date curDate = new Date(System.currentTimeMillis());
		// This is the same pattern setEndTime writes, so the current time and the stored times
		// compared below share one text form.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  new_tiem =	df.format(curDate);
    	
    	String new_time2 = "";
    	Cursor cursor = null;
		try{
			
			cursor =	db.rawQuery("select * " 
					+ " from " + getTbName()+  " where username = ?", new String[]{String.valueOf(username)});
			
			 cursor.moveToFirst();
			 
				while(!cursor.isAfterLast()){
					
					WeakHashMap<String,Object> map = new WeakHashMap<String, Object>();
					map.put("upid", cursor.getString(1));
					String  str = userPrizeActivationTimeDBHelper.loadAll(username,  cursor.getString(1));
					// An empty string means no activation time was found for this upid (loadAll
					// also returns "" on error). The else branch then falls back to column 9, the
					// end time.
					if (!"".equals(str)) {
						
						long quot1	=	SystemUtil.getQuot1(new_tiem,str);
						
						// A getQuot1 result of 1 or more selects the row; the long is cast to int
						// before the test.
						if((int)quot1 >= 1){
							
							// The name is reported even when the server call below fails and the
							// local row stays.
							new_time2 = new_time2 +cursor.getString(4) +",";
						
							// upid must parse as an int. A non-numeric value throws, the catch
							// below ends the loop, and the names gathered so far are returned.
							DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(cursor.getString(1)), "DeleteUserPrize", null);
							if(merchantXMPPC.handle(context)) {
								// The local row is removed only after handle reports success, so a
								// failed request leaves it for a later call.
								deleteByupid(username,cursor.getString(1));
							}
							
						}
						
					}else{
						// Column 9 holds the end time text save produced with setEndTime.
						long quot3	=	SystemUtil.getQuot3(new_tiem,cursor.getString(9));
					
						if ((int)quot3 >= 1) {
							
							new_time2 = new_time2 + cursor.getString(4) +",";
							DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(cursor.getString(1)), "DeleteUserPrize", null);
							if(merchantXMPPC.handle(context)) {
								deleteByupid(username ,cursor.getString(1));
							}
							
                        }
					}
					cursor.moveToNext();
				}
        }catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return new_time2;
    }
	
	/**
	 * 查询
	 * @param userprize
	 */
	public void loadAll(ArrayList<WeakHashMap<String,Object>> userprize  , String username){
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * " 
					 + " from " + getTbName()+  " where username = ?" , new String[]{String.valueOf(username)});
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					WeakHashMap<String,Object> map = new WeakHashMap<String, Object>();
					map.put("upid", cursor.getString(1));
					map.put("uid", cursor.getString(2));
					map.put("pid", cursor.getString(3));
					map.put("info", cursor.getString(4));
					map.put("barCodeType", cursor.getString(5));
					map.put("code", cursor.getString(6));
					map.put("wintime", cursor.getString(7));
					map.put("effectiveday", cursor.getString(8));
					// Only endtime is converted, through getEndTime, into display text; the other
					// values are copied unchanged.
					map.put("endtime", getEndTime(cursor.getString(9)));
					map.put("discountimg", cursor.getString(10));
					map.put("status", cursor.getString(11));
					map.put("longitude", cursor.getString(12));
					map.put("latitude", cursor.getString(13));
					map.put("location", cursor.getString(14));
					map.put("mname", cursor.getString(15));
					map.put("activation", cursor.getString(16));
					userprize.add(map);
					cursor.moveToNext();
				}
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
	}
	/**
	 * 查询
	 * @param upid
	 * @param username
	 */
	public UserPrize loadUpid(String upid , String username){
		// When no row matches, this empty UserPrize is returned as is.
		UserPrize userPrize = new UserPrize();
		Cursor cursor = null;
		try{	
			cursor = db.rawQuery("select * " 
					 + " from " + getTbName() + " where upid = ? and username = ?",
					 new String[]{String.valueOf(upid), String.valueOf(username)});
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					userPrize.setUpid(SystemUtil.isIntNull(cursor.getString(1)));
					userPrize.setUid(SystemUtil.isIntNull(cursor.getString(2)));
					userPrize.setPid(SystemUtil.isIntNull(cursor.getString(3)));
					userPrize.setName(cursor.getString(4));
					userPrize.setBarcodetype(SystemUtil.isIntNull(cursor.getString(5)));
					userPrize.setCode(cursor.getString(6));
					userPrize.setWintime(SystemUtil.getDate(cursor.getString(7)));
					userPrize.setEffectiveday(SystemUtil.isIntNull(cursor.getString(8)));
					userPrize.setEffectivetime(SystemUtil.getDate(cursor.getString(9)));
					userPrize.setImagesrc(cursor.getString(10));
					userPrize.setStatus(SystemUtil.isIntNull(cursor.getString(11)));
					// Indices 12 and 13 hold the longitude and latitude that save wrote. A
					// non-numeric value throws, the remaining setters don't run, and a partly
					// filled object is returned.
					userPrize.setLongitude(Double.parseDouble(cursor.getString(12)));
					userPrize.setLatitude(Double.parseDouble(cursor.getString(13)));
					userPrize.setLocation(cursor.getString(14));
					userPrize.setMname(cursor.getString(15));
				}
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return userPrize;
	}
	
	/**
	 * 计算数量
	 * @param upid
	 * @return
	 */
	public int countUpid( String upid , String username ){
		Cursor cursor = null;
		// Stays 0 when the query fails. count(1) yields exactly one row, so the loop assigns it
		// once. This method closes the cursor but does not call closeDB.
		Integer a = 0;
		try{	
			String sql = "select count(1) " 
					 + " from " + getTbName() + " where upid = ? and username = ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(upid), String.valueOf(username)});
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String str = cursor.getString(0);
				a = Integer.parseInt(str);
				cursor.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return a;
	}
	
	
	/**
	 * 
	 * @param userprize
	 * @return
	 */
	private String getImageSrc(UserPrize userprize){
		String str = "";
		if((userprize.getImagesrc()!=null) && !("".equals(userprize.getImagesrc()))){
			if("http".equals(SystemUtil.isStrNull(userprize.getImagesrc().substring(0, 4)))){
				str = userprize.getImagesrc();
			}else{
				str = "http://prizes.example/image"+userprize.getImagesrc();
			}
		}
		
		return str;
	}
	
	/**
	 * 显示时间
	 * @param
	 */
	private String	setEndTime(Date userprize){
		String endtime = "";
		// The second test compares a String with a Date, so it is always true and only the null
		// check picks the branch.
		if(( userprize != null) && (!"".equals(userprize) )){
			try{
				SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				endtime = date_formate1.format(userprize);
				}catch(Exception e){
					SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd");
					endtime = date_formate1.format(userprize);
				}
		}else{
			String msg = SystemUtil.getDateStringStr(userprize);
			if( (msg == null)  || ("".equals(msg))){
				endtime = context.getString(R.string.usage_time_label)+":"+context.getString(R.string.hk_no_end_time);
			} else{
				endtime = msg;
			}
		}
		return endtime;
	}
	
	/**
	 * 显示时间
	 * @param userprize
	 * @return
	 */
	private String getEndTime(String userprize){
		String endtime = "";
		if(( userprize!=null) && (!"".equals(userprize)) ){
			if("\u4f7f\u7528\u65f6\u95f4:\u65e0\u671f\u9650".equals(userprize)){
				endtime = "";
			}else{
				try{
					  String time = userprize.substring(0, 10);
					  endtime = context.getString(R.string.hk_end_time)+time;
				}catch(Exception e){
					endtime = userprize;
				}
			}
		}
		
		return  endtime;
	}
	
	
	/**
	 * upid 条件删除
	 * @param username
	 * @param upid
	 */
	public boolean deleteByupid(	String username ,String upid ){
		// Returns true whenever the statement ran, whether or not any row matched. It does not
		// call closeDB, and slelect calls it while its own cursor is still open.
		boolean flag = false;
		try{
			String sql = "delete from " + getTbName() + 
						" where upid = ? and username = ?";
			db.execSQL(sql, new Object[]{String.valueOf(upid), String.valueOf(username)});
			flag = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		return flag;
		
	}
	
	/**
	 * upid 条件删除
	 * @param upid
	 */
	public boolean deleteByupid(	String upid ){

		// Unlike the two-argument form, this removes the upid for every username.
		boolean flag = false;
		try{
			String sql = "delete from " + getTbName() + 
						" where upid = ?";
			db.execSQL(sql, new Object[]{String.valueOf(upid)});
			flag = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		return flag;
		
	}
	
	/**
	 * 修改激活时间
	 * @param upid
	 * @param activationtime
	 * @return
	 */
	public boolean updateByupid( String username ,String upid , String activationtime ){

		// Returns true whenever the statement ran, even if no row has this username and upid.
		boolean flag = false;
		try{
			// Rows are inserted by position, so the activation value sits in the mname column.
			String sql = "update " + getTbName() + 
						" set mname = ? where upid = ? and username = ?";
			db.execSQL(sql, new Object[]{
					String.valueOf(activationtime), String.valueOf(upid), String.valueOf(username)});
			flag = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		return flag;
	}
	
	/**
	 * 删除用户券表所有记录
	 * @param username
	 * @return
	 */
	public boolean delete(	String username){


		boolean flag = false;
		try{
			String sql = "delete from " + getTbName() ;
			db.execSQL(sql);
			flag = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		return flag;
		
	}
	
	
	/**
	 * 根据条件查询用户券表
	 * @param username
	 */
	public String loadAll(String username , String upid ){
		Cursor cursor = null;
		String str = "";
		try{
			// Returns info, the prize name save stored, from the last matching row, or "" when
			// none matches or the query fails.
			cursor = db.rawQuery("select info " 
					 + " from " + getTbName() + " where username = ?  and upid = ?",
					 new String[]{String.valueOf(username), String.valueOf(upid)});
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					str = SystemUtil.isStrNull(cursor.getString(0));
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
	 * 根据条件查询用户券表
	 * @param username
	 */
	public String slelctWintime(String username , String upid ){
		Cursor cursor = null;
		String str = "";
		try{
			// Works like the info lookup above, but returns wintime, the text save produced
			// through setEndTime.
			cursor = db.rawQuery("select wintime " 
					 + " from " + getTbName() + " where username = ?  and upid = ?",
					 new String[]{String.valueOf(username), String.valueOf(upid)});
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					str = SystemUtil.isStrNull(cursor.getString(0));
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
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// The declared order here differs from the insert order in save, where only positions
		// count. Adding or reordering columns here shifts every index the reads use.
		String sql = "CREATE TABLE IF NOT EXISTS " + getTbName() +  
				" (username VARCHAR,upid VARCHAR,uid VARCHAR,pid VARCHAR,info VARCHAR,barCodeType VARCHAR,code VARCHAR," +
				"wintime VARCHAR,effectiveday VARCHAR,endtime VARCHAR,discountimg VARCHAR,status VARCHAR,activation VARCHAR" +
				",longitude VARCHAR,latitude VARCHAR,location VARCHAR,mname VARCHAR)";
		db.execSQL(sql);
	}
	
}
