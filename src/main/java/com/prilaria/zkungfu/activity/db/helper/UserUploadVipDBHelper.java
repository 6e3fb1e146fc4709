/*
 * Stores members that a user uploads in a local SQLite table named by the constructor's name
 * argument. On construction it creates the table and then adds cid and username columns. save
 * writes whole rows by position. updateLoadVip rewrites a row keyed by user and upvid, and
 * udpateLoadVip rewrites rows keyed by front image path. searchLoadAll, loadAll and loadByimageSrc
 * read rows back into string-keyed maps by column index, and stringAtoObject and backImage consume
 * those maps. The column order from onCreate, followed by cid and username, is what the positional
 * insert and every cursor index depend on.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 用户上传会员
 */
public class UserUploadVipDBHelper extends DBHelper {

	/**
	 * The name argument is both the database name passed to the superclass and the table name used
	 * in every statement.
	 */
	public UserUploadVipDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// The table must exist before onUpdate alters it, so this call has to come before
		// onUpdate.
		onCreate(db);
		onUpdate();
	}

	/**
	 * Runs after the 21 columns from onCreate exist. The reads below take cid at cursor index 21,
	 * so they rely on cid coming directly after back.
	 */
	private void onUpdate() {
		try{
			updateAlterTable(getTbName(), "cid", "VARCHAR");
			updateAlterTable(getTbName(), "username", "VARCHAR");
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}

	/**
	 * A cid that is null, empty, "null" or "0" counts as absent. In that case every row for the
	 * user is deleted, whatever its cid. The literal-first equals calls cannot throw on a null
	 * cid.
	 */
	public void deleteData(String cid, String username) {
		try {
			if("".equals(cid)|| "null".equals(cid)|| cid==null||"0".equals(cid)){
				// String.valueOf turns a null username into the text "null", so a null user only
				// matches rows whose username is literally "null".
				db.execSQL("delete  from " + getTbName() +" where username=?",
						new Object[]{String.valueOf(username)});
			}else{
				db.execSQL("delete  from " + getTbName() +" where cid = ? and username=?",
						new Object[]{cid, String.valueOf(username)});
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Column order here fixes the indices 0 to 20 used by the reads, running from vname at 0 to
	 * back at 20. Reordering or inserting a column would shift every getString index and break the
	 * positional insert in save.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (vname VARCHAR,vnumber VARCHAR,mname VARCHAR, upvid VARCHAR, uid VARCHAR, realName VARCHAR, phone VARCHAR, frontImageSrc VARCHAR, userImage VARCHAR, oppositeImageSrc VARCHAR, integral VARCHAR, vtype VARCHAR, description VARCHAR, balance VARCHAR, usercount VARCHAR, starttime VARCHAR,endtime VARCHAR,recName VARCHAR ,recTime VARCHAR ,recStatus VARCHAR ,back VARCHAR )";
		db.execSQL(sql);

	}

	/**
	 * The row is matched on both username and upvid, and setting upvid to its own value leaves the
	 * key unchanged. The image paths get the URL prefix through the same helpers save uses, so
	 * updated rows keep the format of inserted ones.
	 */
	public boolean updateLoadVip(UserUploadVip uploadVip,String userName) {
		boolean issave = false;
		try {
			String sql = "update "
					+ getTbName()
					+ " set " +
					"vname =?"
					+",vnumber =?"+
					",mname =?"+
					",integral =?"
					+",balance = ?"
					+",usercount = ?"
					+",starttime = ?"+
					",endtime =?"+
					",frontImageSrc=?"+
					",oppositeImageSrc =?"+
					",vtype=?"+
					",description=?"+
					",phone=?"+
					",cid=?"+
					" ,upvid = ?"+
					" where (username = ? and upvid = ?)";
			db.execSQL(sql, new Object[]{
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVname())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVnumber())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getMname())),
					String.valueOf(uploadVip.getIntegral()),
					String.valueOf(uploadVip.getBalance()),
					String.valueOf(uploadVip.getUserCount()),
					String.valueOf(SystemUtil.isDateNull(uploadVip.getStarttime())),
					String.valueOf(SystemUtil.isDateNull(uploadVip.getEndtime())),
					getFrontImageSrc(uploadVip),
					getOpdpositeImageSrc(uploadVip),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVtype())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getDescription())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getPhone())),
					String.valueOf(SystemUtil.isStringNull(uploadVip.getCid())),
					String.valueOf(uploadVip.getUpvid()),
					String.valueOf(userName),
					String.valueOf(uploadVip.getUpvid())});
			// True only means the statement ran without an exception. An update that matches no
			// row still returns true.
			issave = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			issave = false;
		}
		return issave;
	}
	/**
	 * 检验数据库中该用户是否尚无该会员记录
	 * @return 无记录时返回 true
	 */
	public boolean hasNoLoadVip(String upvid,String userName){
		// Starts false and is also reset to false in the catch, so a failed query reports the
		// record as already present.
		boolean isSave = false;
		String sql  = "select * from "
			+ getTbName() + " "
			+ "where "
			+ "upvid = ? "
			+"and username = ?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(upvid), String.valueOf(userName)});
			if(cursor.getCount()>0){
				isSave =false;
			}else{
				isSave = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
			isSave = false;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return isSave;
		
	}

	/**
	 * A null vip returns false with nothing written.
	 */
	public boolean save(UserUploadVip vip,String username) {
		boolean isSave = false;
		if (vip != null) {
			try {
				// There are twenty placeholders for the columns vname through recStatus, then the
				// literal '0' for back, then placeholders for cid and username. That makes 23
				// values, which must match the table's full column count in order.
				String sql = "insert into "
								+ getTbName()
								+ " "
								+ "values("
								+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
								+ "'0',"
								+ "?,?"
								+ ")";
				db.execSQL(sql, new Object[]{
						String.valueOf(SystemUtil.isStrNull(vip.getVname())),
						String.valueOf(SystemUtil.isStrNull(vip.getVnumber())),
						String.valueOf(SystemUtil.isStrNull(vip.getMname())),
						String.valueOf(SystemUtil.isStrNull(vip.getUpvid())),
						String.valueOf(SystemUtil.isStrNull(vip.getUid())),
						String.valueOf(SystemUtil.isStrNull(vip.getRealName())),
						String.valueOf(SystemUtil.isStrNull(vip.getPhone())),
						getFrontImageSrc(vip),
						String.valueOf(SystemUtil.isStrNull(vip.getUserImage())),
						getOpdpositeImageSrc(vip),
						String.valueOf(vip.getIntegral()),
						String.valueOf(SystemUtil.isStrNull(vip.getVtype())),
						String.valueOf(SystemUtil.isStrNull(vip.getDescription())),
						String.valueOf(vip.getBalance()),
						String.valueOf(vip.getUserCount()),
						String.valueOf(SystemUtil.isDateNull(vip.getStarttime())),
						String.valueOf(SystemUtil.isDateNull(vip.getEndtime())),
						String.valueOf(SystemUtil.isStrNull(vip.getRecName())),
						String.valueOf(vip.getRecTime()),
						String.valueOf(vip.getRecStatus()),
						String.valueOf(vip.getCid()),
						String.valueOf(username)});
				isSave = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return isSave;
	}

	// 查询会员信息详细信息
	public void searchLoadAll(
							  ArrayList<WeakHashMap<String, Object>> vipMapList,
							  String username, String tv, String cid) {
		// Results are appended to vipMapList without clearing it, and no match leaves it
		// unchanged.
		String sql = "select * from " + getTbName() + " ";
		String[] args;
		// This uses the same absent-cid rule as deleteData. The text filter applies only when tv
		// is non-null, non-empty and not "null". For example, tv "gold" binds "%gold%" to both
		// mname and vname.
		if("".equals(cid)|| "null".equals(cid)|| cid==null||"0".equals(cid)){
			if(tv!=null&&!"".equals(tv)&&!"null".equals(tv)){
				sql = sql + "where username=?"
						+ " and (mname like ? or vname like ?)";
				args = new String[]{String.valueOf(username), "%" + tv + "%", "%" + tv + "%"};
			}else{
				sql = sql +  "where username=?";
				args = new String[]{String.valueOf(username)};
			}
		}else{
			if(tv!=null&&!"".equals(tv)&&!"null".equals(tv)){
				sql = sql + "where username=?"
						+ " and (mname like ? or vname like ?)"
						+ "and cid=?";
				args = new String[]{String.valueOf(username), "%" + tv + "%", "%" + tv + "%", cid};
			}else{
				sql = sql +  "where username=?"
						+ "and cid=?";
				args = new String[]{String.valueOf(username), cid};
			}
		}
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				// The indices follow the onCreate column order. frontImageSrc at index 7 is copied
				// under three keys, "frontImageSrc", "img" and "vipimagesrc", so backImage can
				// read the last of these.
				map.put("vname", cursor.getString(0));
				map.put("vnumber", cursor.getString(1));
				map.put("mname", cursor.getString(2));
				map.put("upvid", cursor.getString(3));
				map.put("uid", cursor.getString(4));
				map.put("realName", cursor.getString(5));
				map.put("phone", cursor.getString(6));
				map.put("frontImageSrc", cursor.getString(7));
				map.put("img", cursor.getString(7));
				map.put("vipimagesrc",cursor.getString(7));
				map.put("oppositeImageSrc", cursor.getString(9));
				map.put("userImage", cursor.getString(8));
				map.put("integral", cursor.getString(10));
				map.put("vtype", cursor.getString(11));
				// Every map built here is flagged with islocal "1".
				map.put("islocal", "1");
				map.put("description", cursor.getString(12));
				map.put("balance", cursor.getString(13));
				map.put("usercount", cursor.getString(14));
				map.put("starttime", cursor.getString(15));
				map.put("endtime", cursor.getString(16));
				map.put("recName", cursor.getString(17));
				map.put("recTime", cursor.getString(18));
				map.put("recStatus", cursor.getString(19));
				map.put("back", cursor.getString(20));
				// Index 21 is cid, the first column added after table creation. Index 22,
				// username, is never read.
				map.put("cid", cursor.getString(21));
				vipMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	// 查询会员信息详细信息
		public void loadAll(
								  ArrayList<WeakHashMap<String, Object>> vipMapList,
								  String username, String cid, String key) {
			String sql = "select * from " + getTbName() + " ";
			String[] args;
			if("".equals(cid)|| "null".equals(cid)|| cid==null||"0".equals(cid)){
				if(!"".equals(key)){
					sql = sql +  "where  (mname like ? or vname like ?)"
							+ "and username=?" ;
					args = new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(username)};
				}else{
					sql = sql + "where username=?";
					args = new String[]{String.valueOf(username)};
				}
			}else{
				if(!"".equals(key)){
					sql = sql +  "where  (mname like ? or vname like ?)"
							+ "and username=?" + " and cid = ?";
					args = new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(username), cid};
				}else{
					sql = sql + "where username=?" + " and cid = ?";
					args = new String[]{String.valueOf(username), cid};
				}
			}
			Cursor cursor = null;
			try {

				cursor = db.rawQuery(sql, args);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
					map.put("vname", cursor.getString(0));
					map.put("vnumber", cursor.getString(1));
					map.put("mname", cursor.getString(2));
					map.put("upvid", cursor.getString(3));
					map.put("uid", cursor.getString(4));
					map.put("realName", cursor.getString(5));
					map.put("phone", cursor.getString(6));
					map.put("frontImageSrc", cursor.getString(7));
					map.put("img", cursor.getString(7));
					map.put("vipimagesrc",cursor.getString(7));
					map.put("oppositeImageSrc", cursor.getString(9));
					map.put("userImage", cursor.getString(8));
					map.put("integral", cursor.getString(10));
					map.put("vtype", cursor.getString(11));
					map.put("islocal", "1");
					map.put("description", cursor.getString(12));
					map.put("balance", cursor.getString(13));
					map.put("usercount", cursor.getString(14));
					map.put("starttime", cursor.getString(15));
					map.put("endtime", cursor.getString(16));
					map.put("recName", cursor.getString(17));
					map.put("recTime", cursor.getString(18));
					map.put("recStatus", cursor.getString(19));
					map.put("back", cursor.getString(20));
					map.put("cid", cursor.getString(21));
					vipMapList.add(map);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	// 查询vipimagesrc
		public WeakHashMap<String, Object> loadByimageSrc(String imageSrc) {
		String sql = "select * from " + getTbName() + " "
					+ "where frontImageSrc = ?";
		Cursor cursor = null;
		WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
		try {

			cursor = db.rawQuery(sql, new String[]{String.valueOf(imageSrc)});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("vname", cursor.getString(0));
				map.put("vnumber", cursor.getString(1));
				map.put("mname", cursor.getString(2));
				map.put("upvid", cursor.getString(3));
				map.put("uid", cursor.getString(4));
				map.put("realName", cursor.getString(5));
				map.put("phone", cursor.getString(6));
				// The key names here differ from searchLoadAll: "vipimagesrc", "vipbackimagesrc"
				// and "mcdescription". They are the names stringAtoObject reads, so changing them
				// would leave those fields unset there.
				map.put("vipimagesrc", cursor.getString(7));
				map.put("vipbackimagesrc",cursor.getString(9));
				map.put("userImage", cursor.getString(8));
				map.put("integral", cursor.getString(10));
				map.put("mcdescription", cursor.getString(12));
				map.put("description", cursor.getString(12));
				map.put("vtype", cursor.getString(11));
				map.put("balance", cursor.getString(13));
				map.put("usercount", cursor.getString(14));
				map.put("starttime", cursor.getString(15));
				map.put("endtime", cursor.getString(16));
				map.put("recName", cursor.getString(17));
				map.put("islocal", "1");
				map.put("recTime", cursor.getString(18));
				map.put("recStatus", cursor.getString(19));
				map.put("back", cursor.getString(20));
				map.put("cid", cursor.getString(21));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Sets the front image to the bare path without the prefix. The where clause accepts either
	 * the prefixed form written by save or the bare form written by an earlier call, so repeated
	 * calls still find the row. oppositeImageSrc is also written without the prefix.
	 */
	public boolean udpateLoadVip(UserUploadVip uploadVip) {
		boolean issave = false;
		try {
			String sql = "update "
					+ getTbName()
					+ " set " +
					"vname =?"
					+",vnumber =?"+
					",mname =?"+
					",integral =?"
					+",balance = ?"
					+",usercount = ?"
					+",starttime = ?"+
					",endtime =?"+
					",frontImageSrc=?"+
					",oppositeImageSrc =?"+
					",vtype=?"+
					",description=?"+
					",phone=?"+
					",cid=?"+
					" where (frontImageSrc = ?" +
							" or frontImageSrc = ?)";
			db.execSQL(sql, new Object[]{
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVname())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVnumber())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getMname())),
					String.valueOf(uploadVip.getIntegral()),
					String.valueOf(uploadVip.getBalance()),
					String.valueOf(uploadVip.getUserCount()),
					String.valueOf(SystemUtil.isDateNull(uploadVip.getStarttime())),
					String.valueOf(SystemUtil.isDateNull(uploadVip.getEndtime())),
					String.valueOf(uploadVip.getFrontImageSrc()),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getOppositeImageSrc())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getVtype())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getDescription())),
					String.valueOf(SystemUtil.isStrNull(uploadVip.getPhone())),
					String.valueOf(SystemUtil.isStringNull(uploadVip.getCid())),
					"http://images.example/image" + uploadVip.getFrontImageSrc(),
					String.valueOf(uploadVip.getFrontImageSrc())});
			issave = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			issave = false;
		}
		return issave;

	}

	/**
	 * uid comes from the parameter, not from the map. The image fields come from "vipimagesrc" and
	 * "vipbackimagesrc". Maps from searchLoadAll lack "vipbackimagesrc", so only loadByimageSrc
	 * maps fill the back image.
	 */
	public UserUploadVip stringAtoObject(WeakHashMap<String, Object> map,int uid) {
		UserUploadVip uservipObj = new UserUploadVip();
		uservipObj.setUid(uid);
		uservipObj.setVname(SystemUtil.isStrNull(map.get("vname")));
		uservipObj.setVnumber(SystemUtil.isStrNull(map.get("vnumber")));
		uservipObj.setMname(SystemUtil.isStrNull(map.get("mname")));
		uservipObj.setRealName(SystemUtil.isStrNull(map.get("realName")));
		uservipObj.setPhone(SystemUtil.isStrNull(map.get("phone")));
		uservipObj.setFrontImageSrc(SystemUtil.isStrNull(map.get("vipimagesrc")));
		uservipObj.setOppositeImageSrc(SystemUtil.isStrNull(map.get("vipbackimagesrc")));
		uservipObj.setUserImage(SystemUtil.isStrNull(map.get("userImage")));
		uservipObj.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(map.get("integral"))));
		uservipObj.setDescription(SystemUtil.isStrNull(map.get("description")));
		uservipObj.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(map.get("balance"))));
		uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(map.get("usercount"))));
		uservipObj.setStarttime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("endtime"))));
		uservipObj.setRecName(SystemUtil.isStrNull(map.get("recName")));
		uservipObj.setRecTime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("recTime"))));
		uservipObj.setRecStatus(SystemUtil.isStrNull(map.get("recStatus")));
		uservipObj.setCid(SystemUtil.isStringNull(map.get("cid")));
		// upvid is converted through isStringNull and then isIntNull, unlike the other text
		// fields, which use isStrNull.
		uservipObj.setUpvid((SystemUtil.isIntNull(SystemUtil.isStringNull(map.get("upvid")))));
		return uservipObj;
	}

	/**
	 * A cid that is non-null, non-empty and not "null" counts only that cid's rows. Unlike the
	 * other methods, "0" is treated as a real cid. Otherwise every row in the table is counted,
	 * across all users. The result is 0 when the query fails.
	 */
	public Integer countUserVip(String cid) {
		Integer numbermer = 0;
		Cursor cursor = null;
		try {
			if(cid!=null&&!"".equals(cid)&&!"null".equals(cid)){
				cursor = db.rawQuery("select count(1) from "+ getTbName() + " where cid = ?", new String[]{cid});
			}else{
				cursor = db.rawQuery("select count(1) from "+ getTbName(), null);
			}
			cursor.moveToFirst();
			// A count query yields one row, so the loop reads a single value.
			while (!cursor.isAfterLast()) {
				numbermer = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return numbermer;
	}

	/**
	 * Toggles the back flag on rows whose frontImageSrc equals the map's "vipimagesrc". A value of
	 * "0" becomes '1'. Anything else, including null, becomes '0'. The map itself is not updated,
	 * so toggling twice needs a freshly loaded map.
	 */
	public void backImage(WeakHashMap<String, Object> map) {
		try {
			if (map.get("back") != null
					&& map.get("back").equals("0")) {
				db.execSQL("update " + getTbName()
						+ " set back = '1' where frontImageSrc = ?",
						new Object[]{String.valueOf(SystemUtil.isStrNull(map.get("vipimagesrc")))});
			} else {
				db.execSQL("update " + getTbName()
						+ " set back = '0' where frontImageSrc = ?",
						new Object[]{String.valueOf(SystemUtil.isStrNull(map.get("vipimagesrc")))});
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Resets back to '0' on every row for every user. This is the only statement without a
	 * try/catch, so its SQL exceptions reach the caller.
	 */
	public void stop() {
		String sql = "update " + getTbName() + " set back = '0' ";
		db.execSQL(sql);
	}

	/**
	 * A null or empty path gives "" rather than the bare prefix. Otherwise the path is appended
	 * directly, so "a.jpg" becomes the prefix immediately followed by "a.jpg", with no separator
	 * added.
	 */
	private String getFrontImageSrc(UserUploadVip userVip) {
		String image = "";
		if (userVip.getFrontImageSrc() != null
				&& !"".equals(userVip.getFrontImageSrc())) {
			image = "http://images.example/image"+userVip.getFrontImageSrc();
		}
		return image;
	}

	/**
	 * Applies the same rule as getFrontImageSrc to the back image path.
	 */
	private String getOpdpositeImageSrc(UserUploadVip userVip) {
		String image = "";
		if (userVip.getOppositeImageSrc() != null
				&& !"".equals(userVip.getOppositeImageSrc())) {
			image = "http://images.example/image"+userVip.getOppositeImageSrc();
		}
		return image;
	}

	/**
	 * Deletes every row with this upvid, whatever the username or cid. A null delid binds the text
	 * "null".
	 */
	public void cancel(String delid) {
		try {
			db.execSQL("delete  from "+getTbName()+" where upvid = ?", new Object[]{String.valueOf(delid)});
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

}
