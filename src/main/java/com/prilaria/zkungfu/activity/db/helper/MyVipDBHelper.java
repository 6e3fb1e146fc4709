/*
 * Keeps one user's VIP cards in a single SQLite table and moves them between UserVip objects,
 * string-keyed maps and table rows. The table name is the same string given as the database name.
 * The constructor creates 27 base columns and then appends 14 more. Every insert and cursor read
 * after that works by column position 0 to 40, so the column order in onCreate and onUpdate is
 * what keeps them aligned. save and saveVip write a UserVip as one row, the load methods read rows
 * back into maps, and stringAtoObjecta turns such a map into a UserVip again.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Every method here uses the inherited db field and the table-name accessors of DBHelper, so each
 * instance works on the one table named at construction.
 */
public class MyVipDBHelper extends DBHelper {
	
	/**
	 * The name argument serves both as the database name for the parent helper and as the table
	 * name. onCreate and then onUpdate run on every construction, so the table has all 41 columns
	 * before any other method runs. onUpdate must come second because it changes the table that
	 * onCreate makes.
	 */
	public MyVipDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		
		onCreate(db);
		
		onUpdate();
	}
	
	/**
	 * Adds the columns introduced after the first table layout.
	 */
	private void onUpdate() {
		String customDetail = "customDetail";
		String customDetail2 = "customDetail2";
		String mcdescription = "mcdescription";
		String vway = "vway";
		String xmlpath = "vipxmlpath";
		String vipxmlpath = "xmlpath";
		String zipcode = "zipcode";
		String latitude = "latitude";
		String longitude = "longitude";
		String share = "share";
		String vcardtype = "vcardtype";
		String ext = "ext";
		
		// The fourteen calls below give the columns at positions 27 to 40, from cid through ext.
		// The 41 placeholders in save and saveVip and the getString indices in the loaders assume
		// exactly this order after the 27 created columns. A new column has to go at the end of
		// this list and at the end of every insert array.
		super.updateAlterTable(getTbName(), "cid",         "VARCHAR");
		super.updateAlterTable(getTbName(), "username",    "VARCHAR");
		super.updateAlterTable(getTbName(), customDetail,  "VARCHAR");
		super.updateAlterTable(getTbName(), customDetail2, "VARCHAR");
		super.updateAlterTable(getTbName(), mcdescription, "VARCHAR");
		super.updateAlterTable(getTbName(), vway,          "VARCHAR");
		super.updateAlterTable(getTbName(), xmlpath,       "VARCHAR");
		super.updateAlterTable(getTbName(), vipxmlpath,    "VARCHAR");
		
		super.updateAlterTable(getTbName(), zipcode,     "VARCHAR");
		super.updateAlterTable(getTbName(), latitude,    "VARCHAR");
		super.updateAlterTable(getTbName(), longitude,   "VARCHAR");
		super.updateAlterTable(getTbName(), share,       "VARCHAR");
		super.updateAlterTable(getTbName(), vcardtype,   "VARCHAR");
		super.updateAlterTable(getTbName(), ext,         "VARCHAR");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These are the 27 base columns at positions 0 to 26, all VARCHAR, so integral, balance
		// and the ids are stored as text. IF NOT EXISTS lets the constructor run this on every
		// instance without failing on an existing table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + 
				" (vname VARCHAR," +
				"img VARCHAR," +
				"vnumber VARCHAR," +
				" mname VARCHAR," +
				" idcard VARCHAR," +
				" integral VARCHAR," +
				" balance VARCHAR," +
				" starttime VARCHAR," +
				" endtime VARCHAR," +
				" uvid VARCHAR," +
				" vipimagesrc VARCHAR," +
				" vtype VARCHAR," +
				" description VARCHAR," +
				" barcodetype VARCHAR," +
				" tel VARCHAR," +
				" location VARCHAR," +
				"usenum VARCHAR," +
				"back VARCHAR ," +
				"advtitle VARCHAR ," +
				"advdesc VARCHAR ," +
				"recStatus VARCHAR ," +
				"showmsg VARCHAR ," +
				"msgdesc VARCHAR ," +
				"vid VARCHAR ," +
				"aid VARCHAR ," +
				"mcid VARCHAR ," +
				"showmessage VARCHAR " +
				")");
	}

	/**
	 * Version changes do nothing here; the later columns come from onUpdate in the constructor
	 * instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Deletes the rows of the given uvid.
	 * @param uvid
	 */
	public void cancel(String uvid){
		// String.valueOf turns a null uvid into the text "null", so a null argument deletes only
		// rows whose uvid holds that text. Any exception is logged and swallowed, so the caller
		// gets no signal of failure.
		try{
			db.execSQL("delete  from "+getTbName()+" where uvid = ?", new Object[]{String.valueOf(uvid)});
		} catch(Exception e){
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Deletes the rows of the user, limited to the cid when one is given.
	 * @param cid
	 * @param username
	 */
	public void deleteData(String cid,String username){
		try{
			// cid counts as absent when it is null, empty, the text "null" or "0", and then every
			// row of the user is deleted. For example, deleteData("0", "bob") removes all of bob's
			// cards, while deleteData("5", "bob") removes only those with cid "5". The equals
			// calls are made on the literals, so a null cid is tested without throwing.
			if("".equals(cid) || "null".equals(cid) || cid == null || "0".equals(cid)){
				db.execSQL("delete  from "+getTbName()+" where username=?", new Object[]{String.valueOf(username)});
			}else{
				db.execSQL("delete  from "+getTbName()+" where cid = ? and username=?", new Object[]{cid, String.valueOf(username)});
			}
		} catch(Exception e){
			SystemUtil.Log(e);
		}
	}

	/**
	 * Always returns true and touches no table.
	 */
	public boolean saveMaoYeVip(){
		return true;
	}
	
	/**
	 * Inserts the VIP card; cards with vway 10 are not stored.
	 */
	public boolean save(UserVip userVip, String username){
		// A card is skipped with false when userVip or its vway is null, or when vway is 10. A
		// failed insert is swallowed without logging and also returns false, so false does not
		// tell the two cases apart.
		boolean result = false;
		if (userVip != null && userVip.getVway() != null && userVip.getVway() != 10) {
		try {
			// There are 41 placeholders, one per column in table order, and the array below must
			// keep that order. img and vipimagesrc both get getImageSrc, which adds a fixed host
			// prefix. Null uvid, vid, aid and mcid become "" through getIsInteger, and a null cid
			// becomes "0" through getInteger. Nulls passed through String.valueOf, such as
			// integral, balance or username, become the text "null". The barcode goes into the
			// zipcode column.
			db.execSQL("insert into " + getTbName() + " values(" +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?)", new Object[]{
					SystemUtil.isStrNull(userVip.getVname()),
					getImageSrc(userVip),
					SystemUtil.isStrNull(userVip.getVnumber()),
					SystemUtil.isStrNull(userVip.getMname()),
					SystemUtil.isStrNull((userVip.getIdcard())),
					String.valueOf(userVip.getIntegral()),
					String.valueOf(userVip.getBalance()),
					SystemUtil.isDateNull(userVip.getStarttime()),
					SystemUtil.isDateNull(userVip.getEndtime()),
					getIsInteger(userVip.getUvid()),
					getImageSrc(userVip),
					SystemUtil.isStrNull(userVip.getVtype()),
					SystemUtil.isStrNull(userVip.getDescription()),
					String.valueOf(userVip.getBarCodeType()),
					SystemUtil.isStrNull(userVip.getRelationmobile()),
					SystemUtil.isStrNull(userVip.getLocation()),
					String.valueOf(userVip.getUserCount()),
					"0",//back
					SystemUtil.isStrNull(userVip.getAdvtitle()),
					SystemUtil.isStrNull(userVip.getAdvdesc()),
					SystemUtil.isStrNull(userVip.getRecStatus()),
					SystemUtil.isStrNull(userVip.getShowmsg()),
					SystemUtil.isStrNull(userVip.getMsgdesc()),
					getIsInteger(userVip.getVid()),
					getIsInteger(userVip.getAid()),
					getIsInteger(userVip.getMcid()),
					SystemUtil.isStrNull(userVip.getShowmessage()),
					getInteger(userVip.getCid()),
					String.valueOf(username),//username
					String.valueOf(userVip.getCustomDetail()),//customDetail
					String.valueOf(userVip.getCustomDetail2()),//customDetail2
					String.valueOf(userVip.getMcdescription()),//mcdescription
					String.valueOf(userVip.getVway()),//vway
					SystemUtil.getImageSrc(userVip.getVipxml()),//vipxmlpath
					SystemUtil.getImageSrc(userVip.getXmlPath()),//xmlpath
					SystemUtil.isStrNull(userVip.getBarCode()),//zipcode
					SystemUtil.isStrNull(userVip.getLatitude()),//latitude
					SystemUtil.isStrNull(userVip.getLongitude()),//longitude
					SystemUtil.isStrNull(userVip.getShare()),//share
					SystemUtil.isStrNull(userVip.getVcardtype()),//vcardtype
					String.valueOf(userVip.getExt())//ext
					});
			// Reached only when execSQL did not throw.
			result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Inserts the VIP card using its own image paths; cards with vway 10 are not stored.
	 * @param userVip
	 * @param username
	 * @return
	 */
	public boolean saveVip(UserVip userVip, String username){
		// This uses the same vway filter and the same 41-column order as save. The difference is
		// in img and vipimagesrc: they come from SystemUtil.getImageSrc of the card's own image
		// path, not from the prefixed form built by getImageSrc. A failure returns false without
		// logging.
		boolean result = false;
		if (userVip != null && userVip.getVway() != null && userVip.getVway() != 10) {
		try {
			userVip.getMname();
				db.execSQL("insert into " + getTbName() + " values(" +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?," +
					"?)", new Object[]{
					SystemUtil.isStrNull(userVip.getVname()),
					SystemUtil.getImageSrc(userVip.getImageSrc()),
					SystemUtil.isStrNull(userVip.getVnumber()),
					SystemUtil.isStrNull(userVip.getMname()),
					SystemUtil.isStrNull((userVip.getIdcard())),
					String.valueOf(userVip.getIntegral()),
					String.valueOf(userVip.getBalance()),
					SystemUtil.isDateNull(userVip.getStarttime()),
					SystemUtil.isDateNull(userVip.getEndtime()),
					getIsInteger(userVip.getUvid()),
					SystemUtil.getImageSrc(userVip.getImageSrc()),
					SystemUtil.isStrNull(userVip.getVtype()),
					SystemUtil.isStrNull(userVip.getDescription()),
					String.valueOf(userVip.getBarCodeType()),
					SystemUtil.isStrNull(userVip.getRelationmobile()),
					SystemUtil.isStrNull(userVip.getLocation()),
					String.valueOf(userVip.getUserCount()),
					"0",//back
					SystemUtil.isStrNull(userVip.getAdvtitle()),
					SystemUtil.isStrNull(userVip.getAdvdesc()),
					SystemUtil.isStrNull(userVip.getRecStatus()),
					SystemUtil.isStrNull(userVip.getShowmsg()),
					SystemUtil.isStrNull(userVip.getMsgdesc()),
					getIsInteger(userVip.getVid()),
					getIsInteger(userVip.getAid()),
					getIsInteger(userVip.getMcid()),
					SystemUtil.isStrNull(userVip.getShowmessage()),
					getInteger(userVip.getCid()),
					String.valueOf(username), //username
					String.valueOf(userVip.getCustomDetail()),//customDetail
					String.valueOf(userVip.getCustomDetail2()),//customDetail2
					String.valueOf(userVip.getMcdescription()),//mcdescription
					String.valueOf(userVip.getVway()),//vway
					SystemUtil.getImageSrc(userVip.getVipxml()),//vipxmlpath
					SystemUtil.getImageSrc(userVip.getXmlPath()),//xmlpath
					SystemUtil.isStrNull(userVip.getBarCode()),//zipcode
					SystemUtil.isStrNull(userVip.getLatitude()),//latitude
					SystemUtil.isStrNull(userVip.getLongitude()),//longitude
					SystemUtil.isStrNull(userVip.getShare()),//share
					SystemUtil.isStrNull(userVip.getVcardtype()),//vcardtype
					String.valueOf(userVip.getExt())//ext
					});
			result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	

	/**
	 * Updates the review status of the card.
	 * @param uvid
	 * @param status
	 * @return
	 */
	public boolean updateStatus(String uvid, String status) {
		
		// execSQL reports no row count, so true means only that no exception occurred, even when
		// no row had this uvid.
		boolean result = false;
		
		try {
			String _sql = "update " +getTbName()+ " set recStatus = ? where uvid = ?";
		
			// A null status or uvid is bound as the text "null" through String.valueOf.
			db.execSQL(_sql, new Object[]{String.valueOf(status), String.valueOf(uvid)});
			
			result = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		
		return result;
	}
	
	/**
	 * Updates all fields of the card of the given user.
	 * @param userVip
	 * @param username
	 * @return
	 */
	public boolean updateVip(UserVip userVip, String username) {
		
		boolean result = false;
		
		try {
			// back is fixed to '0' in the SQL text, so the argument array has 42 entries. The
			// first 40 are set values in column order without back, and the last two are uvid and
			// username for the where clause.
			String _sql = "update " +getTbName()+ " set vname = ?," +
					"img = ?," +
					"vnumber = ?," +
					"mname = ?," +
					"idcard = ?," +
					"integral = ?," +
					"balance = ?," +
					"starttime = ?," +
					"endtime = ?," +
					"uvid = ?," +
					"vipimagesrc = ?," +
					"vtype = ?," +
					"description = ?," +
					"barcodetype = ?," +
					"tel = ?," +
					"location = ?," +
					"usenum = ?," +
					"back = '0'," +
					"advtitle = ?," +
					"advdesc = ?," +
					"recStatus = ?," +
					"showmsg = ?," +
					"msgdesc = ?," +
					"vid = ?," +
					"aid = ?," +
					"mcid = ?," +
					"showmessage = ?," +
					"cid = ?," +
					"username = ?," +
					"customDetail = ?," +
					"customDetail2 = ?,"+
					"mcdescription = ?,"+
					"vway = ?,"+
					"vipxmlpath = ?,"+
					"xmlpath = ?," +
					"zipcode = ?," +
					"latitude = ?," +
					"longitude = ?," +
					"share = ?," +
					"vcardtype = ?," +
					"ext = ?" +
					" where uvid = ? and username = ?";
		
		
			// The where uvid is built by getIsInteger, the same way save stores it, so a card with
			// a null uvid matches rows holding "". Some fields are converted differently from
			// save. vid goes through String.valueOf, so a null vid is written as "null", and mcid
			// goes through getInteger, so a null becomes "0". zipcode, latitude, longitude, share
			// and vcardtype use String.valueOf instead of isStrNull.
			db.execSQL(_sql, new Object[]{
					SystemUtil.isStrNull(userVip.getVname()),
					SystemUtil.getImageSrc(userVip.getImageSrc()),
					SystemUtil.isStrNull(userVip.getVnumber()),
					SystemUtil.isStrNull(userVip.getMname()),
					SystemUtil.isStrNull(userVip.getIdcard()),
					String.valueOf(userVip.getIntegral()),
					String.valueOf(userVip.getBalance()),
					SystemUtil.isDateNull(userVip.getStarttime()),
					SystemUtil.isDateNull(userVip.getEndtime()),
					getIsInteger(userVip.getUvid()),
					SystemUtil.getImageSrc(userVip.getImageSrc()),
					SystemUtil.isStrNull(userVip.getVtype()),
					SystemUtil.isStrNull(userVip.getDescription()),
					String.valueOf(userVip.getBarCodeType()),
					SystemUtil.isStrNull(userVip.getRelationmobile()),
					SystemUtil.isStrNull(userVip.getLocation()),
					String.valueOf(userVip.getUserCount()),
					SystemUtil.isStrNull(userVip.getAdvtitle()),
					SystemUtil.isStrNull(userVip.getAdvdesc()),
					SystemUtil.isStrNull(userVip.getRecStatus()),
					SystemUtil.isStrNull(userVip.getShowmsg()),
					SystemUtil.isStrNull(userVip.getMsgdesc()),
					String.valueOf(userVip.getVid()),
					getIsInteger(userVip.getAid()),
					getInteger(userVip.getMcid()),
					SystemUtil.isStrNull(userVip.getShowmessage()),
					getInteger(userVip.getCid()),
					String.valueOf(username),
					String.valueOf(userVip.getCustomDetail()),
					String.valueOf(userVip.getCustomDetail2()),
					String.valueOf(userVip.getMcdescription()),
					String.valueOf(userVip.getVway()),
					SystemUtil.getImageSrc(userVip.getVipxml()),
					SystemUtil.getImageSrc(userVip.getXmlPath()),
					String.valueOf(userVip.getBarCode()),
					String.valueOf(userVip.getLatitude()),
					String.valueOf(userVip.getLongitude()),
					String.valueOf(userVip.getShare()),
					String.valueOf(userVip.getVcardtype()),
					String.valueOf(userVip.getExt()),
					getIsInteger(userVip.getUvid()),
					String.valueOf(username)});
			
			// As in updateStatus, true only means no exception; a uvid and username pair with no
			// row still returns true.
			result = true;
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return result;
	}
	
	/**
	 * Loads the cards of the user, filtered by name text and cid when given.
	 * @return
	 */
	public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,String username,String tv,String cid) {
		
		Cursor cursor = null;
		String trans_recStatus="";
		try {
			
			// cid counts as absent when null, empty, "null" or "0", the same rule as deleteData.
			// tv is used only when it is not null, empty or "null", and then it is matched as a
			// substring of mname or vname: tv "gold" becomes "%gold%". The four queries cover the
			// four combinations of these two tests.
			if(cid==null||cid.equals("")||cid.equals("null")||cid.equals("0")){
				if(tv!=null&&!"".equals(tv)&& !"null".equals(tv)){
					cursor = db.rawQuery("select * from " + getTbName()+" where username=? and (mname like ? or vname like ?)", new String[]{String.valueOf(username), "%"+tv+"%", "%"+tv+"%"});
				}else{
					cursor = db.rawQuery("select * from " + getTbName()+" where username=?", new String[]{String.valueOf(username)});
				}
			}else{
				if(tv!=null&&!"".equals(tv)&& !"null".equals(tv)){
					cursor = db.rawQuery("select * from " + getTbName()+" where username=? and (mname like ? or vname like ?)"+"and cid=?", new String[]{String.valueOf(username), "%"+tv+"%", "%"+tv+"%", cid});
				}else{
					cursor = db.rawQuery("select * from " + getTbName()+" where username=?"+"and cid=?", new String[]{String.valueOf(username), cid});
				}
			}
			// Each row gets a fresh map appended to vipMapList. The list is filled in place and
			// never cleared, so results add to whatever the caller passed in. Indices follow the
			// column order; 16 (usenum) and 28 (username) are not read, and "islocal" is always
			// "0".
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				
				WeakHashMap<String, Object> res = new WeakHashMap<String, Object>();
				
				res.put("vname", cursor.getString(0));
				res.put("img", cursor.getString(1));
				res.put("vnumber", cursor.getString(2));
				res.put("mname", cursor.getString(3));
				res.put("idcard", cursor.getString(4));
				res.put("integral", cursor.getString(5));
				res.put("balance", cursor.getString(6));
				res.put("starttime", cursor.getString(7));
				res.put("endtime", cursor.getString(8));
				res.put("uvid", cursor.getString(9));
				res.put("vipimagesrc", cursor.getString(10));
				res.put("vtype", cursor.getString(11));
				res.put("description", cursor.getString(12));
				res.put("islocal", "0");
				res.put("barcodetype", cursor.getString(13));
				res.put("tel", cursor.getString(14));
				res.put("location", cursor.getString(15));
				res.put("back", cursor.getString(17));
				res.put("advdesc", cursor.getString(19));
				// A null recStatus makes the equals calls below throw. The catch logs it and the
				// loop ends, leaving the rows already added in the list.
				trans_recStatus = cursor.getString(20);
				SystemUtil.Log("advdesc"	,("mname="+cursor.getString(3)+"  restatus="+trans_recStatus), "e");
				// recStatus: A = approved, D = under review, R = rejected
				if(trans_recStatus.equals("A")||trans_recStatus.equals("a")){
					// Status A gives an empty state, and D and R are replaced by fixed display
					// texts. Any other value also gives an empty state, so "state" here holds
					// display text, not the raw code.
					res.put("state", "");
				}else if(trans_recStatus.equals("D")||trans_recStatus.equals("d")){
					trans_recStatus="\u6b63\u5728\u5ba1\u6838";
					res.put("state", trans_recStatus);
				}else if(trans_recStatus.equals("R")||trans_recStatus.equals("r")){
					trans_recStatus="\u5ba1\u6838\u5931\u8d25";
					res.put("state", trans_recStatus);
				}else{
					res.put("state", "");
				}
				res.put("advtitle", cursor.getString(18));
				res.put("showmsg", cursor.getString(21));
				res.put("msgdesc", cursor.getString(22));
				res.put("vid", cursor.getString(23));
				res.put("aid", cursor.getString(24));
				res.put("mcid", cursor.getString(25));
				res.put("showmessage", cursor.getString(26));
				res.put("cid", cursor.getString(27));
				// The keys are lower-case here ("customdetail"), while the columns are
				// customDetail and customDetail2.
				res.put("customdetail", cursor.getString(29));
				res.put("customdetail2", cursor.getString(30));
				res.put("mcdescription", cursor.getString(31));
				res.put("vway", cursor.getString(32));
				res.put("vipxml", cursor.getString(33));
				res.put("xmlpath", cursor.getString(34));
				res.put("zipcode", cursor.getString(35));
				res.put("latitude", cursor.getString(36));
				res.put("longitude", cursor.getString(37));
				res.put("share", cursor.getString(38));
				res.put("vcardtype", cursor.getString(39));
				res.put("ext", cursor.getString(40));
				
				vipMapList.add(res);
			}
		
		} catch (Exception e) {
			
			SystemUtil.Log(e);
		
		} finally {
			// The finally block closes the cursor after both a normal loop and a logged exception.
			// The cursor stays null if rawQuery itself threw.
			if (cursor != null)
				cursor.close();
		}
	}
	
	
	
	/**
	 * Loads the cards of the user joined with the message table, filtered by cid and key when given.
	 * @return
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,String username,String cid,String tabname,String key) {
		
		Cursor cursor = null;
		String trans_recStatus="";
		try {
			// without a cid all cards of the user are loaded
			if("".equals(cid)||"null".equals(cid)||cid==null||"0".equals(cid)){
				if("".equals(key)){
					// The left join keeps every card even when it has no message row. tabname goes
					// into the SQL text directly, since table names cannot be bound. isnew is
					// msg.uvid+msg.vid, which SQLite computes as a number, and it is NULL when no
					// message matched. A card whose vid matches several message rows appears once
					// per match.
					cursor = db.rawQuery("select vip.*,  msg.uvid+msg.vid as isnew  from " + getTbName() + " vip left join  "+tabname+" msg on vip.vid=msg.vid where vip.username=?", new String[]{String.valueOf(username)});
				}else{
					cursor = db.rawQuery("select vip.*,  msg.uvid+msg.vid as isnew  from " + getTbName() + " vip left join  "+tabname+" msg on vip.vid=msg.vid where (vip.mname like ? or vip.vname like ?)and vip.username=?", new String[]{"%"+key+"%", "%"+key+"%", String.valueOf(username)});
				}
			}else{
				if("".equals(key)){
					cursor = db.rawQuery("select vip.*,  msg.uvid+msg.vid as isnew  from " + getTbName() + " vip left join  "+tabname+" msg on vip.vid=msg.vid where vip.username=? and cid = ?", new String[]{String.valueOf(username), cid});
				}else{
					cursor = db.rawQuery("select vip.*,  msg.uvid+msg.vid as isnew  from " + getTbName() + " vip left join  "+tabname+" msg on vip.vid=msg.vid where (vip.mname like ? or vip.vname like ?) and vip.cid = ?"+"and vip.username=?", new String[]{"%"+key+"%", "%"+key+"%", cid, String.valueOf(username)});
				}
			}
			// vip.* fills positions 0 to 40 exactly as in searchLoadAll, and isnew lands at
			// position 41, which is read last in the loop.
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				
				WeakHashMap<String, Object> res = new WeakHashMap<String, Object>();
				
				res.put("vname", cursor.getString(0));
				res.put("img", cursor.getString(1));
				res.put("vnumber", cursor.getString(2));
				res.put("mname", cursor.getString(3));
				res.put("idcard", cursor.getString(4));
				res.put("integral", cursor.getString(5));
				res.put("balance", cursor.getString(6));
				res.put("starttime", cursor.getString(7));
				res.put("endtime", cursor.getString(8));
				res.put("uvid", cursor.getString(9));
				res.put("vipimagesrc", cursor.getString(10));
				res.put("vtype", cursor.getString(11));
				res.put("description", cursor.getString(12));
				res.put("islocal", "0");
				res.put("barcodetype", cursor.getString(13));
				res.put("tel", cursor.getString(14));
				res.put("location", cursor.getString(15));
				res.put("back", cursor.getString(17));
				res.put("advdesc", cursor.getString(19));
				// As in searchLoadAll, a null recStatus throws on the equals calls below and ends
				// the loop through the catch.
				trans_recStatus = cursor.getString(20);
				if(trans_recStatus.equals("A")||trans_recStatus.equals("a")){
					res.put("state", "");
				}else if(trans_recStatus.equals("D")||trans_recStatus.equals("d")){
					trans_recStatus="\u6b63\u5728\u5ba1\u6838";
					res.put("state", trans_recStatus);
				}else if(trans_recStatus.equals("R")||trans_recStatus.equals("r")){
					trans_recStatus="\u5ba1\u6838\u5931\u8d25";
					res.put("state", trans_recStatus);
				}else{
					res.put("state", "");
				}
				res.put("advtitle", cursor.getString(18));
				res.put("showmsg", cursor.getString(21));
				res.put("msgdesc", cursor.getString(22));
				res.put("vid", cursor.getString(23));
				res.put("aid", cursor.getString(24));
				res.put("mcid", cursor.getString(25));
				res.put("showmessage", cursor.getString(26));
				res.put("cid", cursor.getString(27));
				res.put("customdetail", cursor.getString(29));
				res.put("customdetail2", cursor.getString(30));
				res.put("mcdescription", cursor.getString(31));
				res.put("vway", cursor.getString(32));
				res.put("vipxml", cursor.getString(33));
				res.put("xmlpath", cursor.getString(34));
				res.put("zipcode", cursor.getString(35));
				res.put("latitude", cursor.getString(36));
				res.put("longitude", cursor.getString(37));
				res.put("share", cursor.getString(38));
				res.put("vcardtype", cursor.getString(39));
				res.put("ext", cursor.getString(40));
				// This is null for cards with no matching message; otherwise it is the numeric sum
				// as text.
				res.put("isnew", cursor.getString(41));
				
				vipMapList.add(res);
			}
		
		} catch (Exception e) {
			
			SystemUtil.Log(e);
		
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	
	/**
	 * Loads the card of the user with the given vid.
	 * @param usrname
	 * @param vipid
	 * @return WeakHashMap<String, Object>
	 */
	public WeakHashMap<String, Object> loadByUserName(String usrname,String vipid) {
		
		// Returns an empty map when no row matches or the query fails. When several rows match,
		// each pass replaces res, so the last row read wins.
		WeakHashMap<String, Object> res = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where username = ? and vid = ?", new String[]{String.valueOf(usrname), String.valueOf(vipid)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = new WeakHashMap<String, Object>();
				res.put("vname", cursor.getString(0));
				res.put("img", cursor.getString(1));
				res.put("vnumber", cursor.getString(2));
				res.put("mname", cursor.getString(3));
				res.put("idcard", cursor.getString(4));
				res.put("integral", cursor.getString(5));
				res.put("balance", cursor.getString(6));
				res.put("starttime", cursor.getString(7));
				res.put("endtime", cursor.getString(8));
				res.put("uvid", cursor.getString(9));
				res.put("vipimagesrc", cursor.getString(10));
				res.put("vtype", cursor.getString(11));
				res.put("description", cursor.getString(12));
				res.put("barcodetype", cursor.getString(13));
				// These single-card maps use "phone" for the tel column and put the raw recStatus
				// code under "state". The list loaders instead use "tel" and a display text. The
				// customDetail columns are not read here.
				res.put("phone", cursor.getString(14));
				res.put("location", cursor.getString(15));
				res.put("back", cursor.getString(17));
				res.put("advdesc", cursor.getString(19));
				res.put("islocal", "0");
				res.put("state", cursor.getString(20));
				res.put("showmsg", cursor.getString(21));
				res.put("msgdesc", cursor.getString(22));
				res.put("vid", cursor.getString(23));
				res.put("aid", cursor.getString(24));
				res.put("mcid", cursor.getString(25));
				res.put("showmessage", cursor.getString(26));
				res.put("cid", cursor.getString(27));
				res.put("mcdescription", cursor.getString(31));
				res.put("vway", cursor.getString(32));
				res.put("vipxml", cursor.getString(33));
				res.put("xmlpath", cursor.getString(34));
				res.put("zipcode", cursor.getString(35));
				res.put("latitude", cursor.getString(36));
				res.put("longitude", cursor.getString(37));
				res.put("share", cursor.getString(38));
				res.put("vcardtype", cursor.getString(39));
				res.put("ext", cursor.getString(40));
			}
		
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	
	/**
	 * Loads the card with the given vipimagesrc and uvid.
	 * @param vip_no
	 * @param uvid
	 * @return WeakHashMap<String, Object>
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String vip_no,String uvid) {
		
		// Matching is on vipimagesrc and uvid together. As in loadByUserName, the last matching
		// row wins, and an empty map means no match or a failure.
		WeakHashMap<String, Object> res = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where vipimagesrc = ? and uvid = ?", new String[]{String.valueOf(vip_no), String.valueOf(uvid)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = new WeakHashMap<String, Object>();
				res.put("vname", cursor.getString(0));
				res.put("img", cursor.getString(1));
				res.put("vnumber", cursor.getString(2));
				res.put("mname", cursor.getString(3));
				res.put("idcard", cursor.getString(4));
				res.put("integral", cursor.getString(5));
				res.put("balance", cursor.getString(6));
				res.put("starttime", cursor.getString(7));
				res.put("endtime", cursor.getString(8));
				res.put("uvid", cursor.getString(9));
				res.put("vipimagesrc", cursor.getString(10));
				res.put("vtype", cursor.getString(11));
				res.put("description", cursor.getString(12));
				res.put("barcodetype", cursor.getString(13));
				res.put("phone", cursor.getString(14));
				res.put("location", cursor.getString(15));
				// Only this loader also reads usenum, under "usercount", which stringAtoObjecta
				// turns into the user count.
				res.put("usercount", cursor.getString(16));
				res.put("back", cursor.getString(17));
				res.put("advdesc", cursor.getString(19));
				res.put("islocal", "0");
				res.put("state", cursor.getString(20));
				res.put("showmsg", cursor.getString(21));
				res.put("msgdesc", cursor.getString(22));
				res.put("vid", cursor.getString(23));
				res.put("aid", cursor.getString(24));
				res.put("mcid", cursor.getString(25));
				res.put("showmessage", cursor.getString(26));
				res.put("cid", cursor.getString(27));
				res.put("mcdescription", cursor.getString(31));
				res.put("vway", cursor.getString(32));
				res.put("vipxml", cursor.getString(33));
				res.put("xmlpath", cursor.getString(34));
				res.put("zipcode", cursor.getString(35));
				res.put("latitude", cursor.getString(36));
				res.put("longitude", cursor.getString(37));
				res.put("share", cursor.getString(38));
				res.put("vcardtype", cursor.getString(39));
				res.put("ext", cursor.getString(40));
			}
		
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Loads the card with the given vipimagesrc.
	 * @param vip_no
	 * @return WeakHashMap<String, Object>
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String vip_no) {
		
		// Works like the two-argument form but matches on vipimagesrc alone and leaves out
		// "usercount". A vip_no shared by several cards returns the last one read.
		WeakHashMap<String, Object> res = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where vipimagesrc = ?", new String[]{String.valueOf(vip_no)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = new WeakHashMap<String, Object>();
				res.put("vname", cursor.getString(0));
				res.put("img", cursor.getString(1));
				res.put("vnumber", cursor.getString(2));
				res.put("mname", cursor.getString(3));
				res.put("idcard", cursor.getString(4));
				res.put("integral", cursor.getString(5));
				res.put("balance", cursor.getString(6));
				res.put("starttime", cursor.getString(7));
				res.put("endtime", cursor.getString(8));
				res.put("uvid", cursor.getString(9));
				res.put("vipimagesrc", cursor.getString(10));
				res.put("vtype", cursor.getString(11));
				res.put("description", cursor.getString(12));
				res.put("barcodetype", cursor.getString(13));
				res.put("phone", cursor.getString(14));
				res.put("location", cursor.getString(15));
				res.put("back", cursor.getString(17));
				res.put("advdesc", cursor.getString(19));
				res.put("islocal", "0");
				res.put("state", cursor.getString(20));
				res.put("showmsg", cursor.getString(21));
				res.put("msgdesc", cursor.getString(22));
				res.put("vid", cursor.getString(23));
				res.put("aid", cursor.getString(24));
				res.put("mcid", cursor.getString(25));
				res.put("showmessage", cursor.getString(26));
				res.put("cid", cursor.getString(27));
				res.put("mcdescription", cursor.getString(31));
				res.put("vway", cursor.getString(32));
				res.put("vipxml", cursor.getString(33));
				res.put("xmlpath", cursor.getString(34));
				res.put("zipcode", cursor.getString(35));
				res.put("latitude", cursor.getString(36));
				res.put("longitude", cursor.getString(37));
				res.put("share", cursor.getString(38));
				res.put("vcardtype", cursor.getString(39));
				res.put("ext", cursor.getString(40));
			}
		
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Builds a UserVip from a loaded card map.
	 * @param vipString
	 * @return UserVip
	 */
	public UserVip stringAtoObjecta(WeakHashMap<String, Object> vipString) {
		
		// A missing key comes back null from get and goes through the isStrNull helpers. Numeric
		// fields use the local isIntNull and isDoubleNull, which give 0 for null or unparsable
		// text: balance "12.5" gives 12.5 and "" gives 0.
		UserVip uservipObj = new UserVip();
		
		uservipObj.setVid(isIntNull(SystemUtil.isStrNull(vipString.get("vid"))));
		uservipObj.setVname(SystemUtil.isStrNull(vipString.get("vname")));
		uservipObj.setVnumber(SystemUtil.isStrNull(vipString.get("vnumber")));
		// This mname from the "name" key is replaced by the later setMname from "mname", so only
		// the "mname" key decides the result.
		uservipObj.setMname(SystemUtil.isStrNull(vipString.get("name")));
		uservipObj.setIdcard(SystemUtil.isStrNull(vipString.get("idcard")));
		uservipObj.setIntegral(isDoubleNull(SystemUtil.isStrNull(vipString.get("integral"))));
		uservipObj.setBalance(isDoubleNull(SystemUtil.isStrNull(vipString.get("balance"))));
		uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(vipString.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(vipString.get("endtime"))));
		uservipObj.setImageSrc(SystemUtil.isStrNull(vipString.get("img")));
		uservipObj.setMerImageSrc(SystemUtil.isStrNull(vipString.get("vipbackimagesrc")));
		uservipObj.setVtype(SystemUtil.isStrNull(vipString.get("vtype")));
		uservipObj.setDescription(SystemUtil.isStrNull(vipString.get("description")));
		uservipObj.setPhone(SystemUtil.isStrNull(vipString.get("phone")));
		
		uservipObj.setLocation(SystemUtil.isStrNull(vipString.get("location")));
		uservipObj.setUseNum(SystemUtil.isStrNull(vipString.get("usernum")));
		uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(vipString.get("usercount"))));
		// "state" holds the raw status only for maps from the single-card loaders; maps from the
		// list loaders hold display text or "" there.
		uservipObj.setRecStatus(SystemUtil.isStrNull(vipString.get("state")));
		uservipObj.setAdvtitle(SystemUtil.isStrNull(vipString.get("advtitle")));
		uservipObj.setMsgdesc(SystemUtil.isStrNull(vipString.get("msgdesc")));
		uservipObj.setAdvdesc(SystemUtil.isStrNull(vipString.get("advdesc")));
		uservipObj.setShowmsg(SystemUtil.isStrNull(vipString.get("showmsg")));
		uservipObj.setShowmessage(SystemUtil.isStrNull(vipString.get("showmessage")));
		uservipObj.setCid(isIntNull(SystemUtil.isStrNull(vipString.get("cid"))));
		uservipObj.setVway(isIntNull(SystemUtil.isStrNull(vipString.get("vway"))));
		uservipObj.setMcid(isIntNull(SystemUtil.isStrNull(vipString.get("mcid"))));
		uservipObj.setMcdescription(SystemUtil.isStrNull(SystemUtil.isStrNull(vipString.get("mcdescription"))));
		uservipObj.setMname(SystemUtil.isStrNull(vipString.get("mname")));
		uservipObj.setVipxml(SystemUtil.isStrNull(vipString.get("vipxml")));
		uservipObj.setXmlPath(SystemUtil.isStrNull(vipString.get("xmlpath")));
		uservipObj.setZipcode(SystemUtil.isStrNull(vipString.get("zipcode")));
		uservipObj.setLatitude(isDoubleNull(SystemUtil.isStrNull(vipString.get("latitude"))));
		uservipObj.setLongitude(isDoubleNull(SystemUtil.isStrNull(vipString.get("longitude"))));
		uservipObj.setShare(SystemUtil.isIntNull(SystemUtil.isStrNull(vipString.get("share"))));
		uservipObj.setVcardtype(SystemUtil.isStrNull(vipString.get("vcardtype")));
		// uvid goes through SystemUtil.isStringNull and SystemUtil.isIntNull rather than the local
		// helpers used for vid, cid and mcid.
		uservipObj.setUvid(SystemUtil.isIntNull(SystemUtil.isStringNull(vipString.get("uvid"))));
		uservipObj.setExt(SystemUtil.isStrNull(vipString.get("ext")));
		
		return uservipObj;
	}
	
	/**
	 * Updates integral, balance and use count of the card named by "uvid".
	 * @param backListMap
	 */
	public void upDataVip(WeakHashMap<String, String> backListMap) {
		
		try {
			
			// Without a "uvid" key nothing is written and only a message is logged.
			if (backListMap.containsKey("uvid")) {
				
				ContentValues values = new ContentValues();
				if (backListMap.containsKey("integral")) {
					values.put("integral", backListMap.get("integral"));
				}
				if (backListMap.containsKey("balance")) {
					values.put("balance", backListMap.get("balance"));
				}
				if (backListMap.containsKey("userCount")) {
					// The map's "userCount" entry is stored in the usenum column.
					values.put("usenum", backListMap.get("userCount"));
				}
				// If none of integral, balance or userCount is present, the values are empty and
				// Android's update throws IllegalArgumentException, which the catch logs. The
				// returned row count is dropped, so a uvid with no row fails silently.
				db.update(getTbName(), values, "uvid=?", new String[]{backListMap.get("uvid")});
			} else {
				SystemUtil.Log("ismsg", "get the VipConsume message is nothings", "v");
			}
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	
	
	/**
	 * Returns the xmlpath column of the card with the given uvid.
	 * @param uvid
	 * @return
	 */
	public String getVipXmlPath(String uvid) {
		String res = "";
		Cursor cursor = null;
		
		try {
			// Reads the xmlpath column (position 34) by uvid. With several rows the last one wins,
			// and with none the result stays "".
			cursor = db.rawQuery("select xmlpath from " + getTbName() + " where uvid = ?", new String[]{String.valueOf(uvid)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = SystemUtil.isStrNull(cursor.getString(0));
			}
		} catch (SQLException e) {
			
			// Only SQLException is caught here. Other runtime exceptions reach the caller, though
			// the finally block still closes the cursor.
			if(e != null) {
				SystemUtil.Log(e);
			}
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Returns the vipxmlpath column of the card with the given vid.
	 * @param vipid
	 * @return
	 */
	public String getXmlPath(String vipid) {
		String res = "";
		Cursor cursor = null;	
		
		try {
			// Reads the vipxmlpath column (position 33) by vid, with the same last-row-wins rule
			// and "" default as getVipXmlPath.
			cursor = db.rawQuery("select vipxmlpath from " + getTbName() + " where vid = ?", new String[]{String.valueOf(vipid)});			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = SystemUtil.isStrNull(cursor.getString(0));
			}
		} catch (SQLException e) {
			
			if(e != null) {
				SystemUtil.Log(e);
			}
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	private String getImageSrc(UserVip userVip) {
		
		// Gives "" for a null or empty image path. Otherwise the path is appended to a fixed host
		// prefix with no separator added, so "/a.png" becomes the prefix followed directly by
		// "/a.png".
		return userVip.getImageSrc() != null && !"".equals(userVip.getImageSrc())? "http://images.example/image" + userVip.getImageSrc() : "";
	}
	
	
	private String getIsInteger(Object object) {
		// Null becomes "" and anything else its toString, e.g. Integer 42 becomes "42". save and
		// updateVip use it for the ids.
		return object == null ? "" : object.toString();
	}

	private String getInteger(Integer object) {
		// Null becomes "0" rather than "". So a card saved without a cid gets cid "0", which
		// deleteData, searchLoadAll and loadAll treat as no cid.
		return object == null ? "0" : object.toString();
	}
	
	/**
	 * Returns false when a card with the uvid exists for the user or the query fails.
	 * @param uvid
	 * @param userName
	 */
	public boolean hasNoVip(String uvid, String userName) {
		
		// Starts as true and turns false when any row matches. A failed query also gives false, so
		// the result cannot tell an existing card from an error.
		boolean result = true;
		
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where uvid = ? "+"and username = ?", new String[]{String.valueOf(uvid), String.valueOf(userName)});
			
			if (cursor.getCount() > 0)
				result = false;
			
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			result = false;
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Counts the cards with the given uvid.
	 * @param cardidtag
	 * @return
	 */
	public Integer countUvid(String cardidtag) {
		
		Cursor cursor = null;
		
		Integer usernum = 0;
		
		try {
		
			// count(1) always yields exactly one row, so the loop runs once. A failure leaves the
			// count at 0.
			cursor = db.rawQuery("select count(1) from " + getTbName() + " where uvid = ?", new String[]{String.valueOf(cardidtag)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				
				usernum = Integer.parseInt(cursor.getString(0));
				
				
			}
			
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return usernum;
	}
	
	
	private double isDoubleNull(String isStringNull) {
		// Null or unparsable text gives 0: "3.75" gives 3.75 and "abc" gives 0.
		double d = 0;
		if (isStringNull != null) {
			try {
				d = Double.parseDouble(isStringNull);
			} catch (NumberFormatException e) {
				d = 0;
			}
		}
		return d;
	}
	
	private int isIntNull(String isStringNull) {
		// "7" gives 7. "7.0", "abc" or a value beyond the int range all give 0, because parseInt
		// throws NumberFormatException.
		int d = 0;
		if (isStringNull != null) {
			try {
				d = Integer.parseInt(isStringNull);
			} catch (NumberFormatException e) {
				d = 0;
			}
		}
		return d;
	}
	
	/**
	 * Returns false when a card with the vid exists for the user or the query fails.
	 * @param vid
	 * @return
	 */
	public boolean hasNoVipOfVid(String vid, String userName) {
		
		boolean result = true;
		
		Cursor cursor = null;
		
		try {
		
			// The same rule as hasNoVip, matched on vid instead of uvid.
			cursor = db.rawQuery("select * from " + getTbName() + " where vid = ? "+"and username = ?", new String[]{String.valueOf(vid), String.valueOf(userName)});
			
			if (cursor.getCount() > 0)
				result = false;
			
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			// As in hasNoVip, a failed query reports false, the same as a found card.
			result = false;
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Returns the isApply value of the user's card with the given vid.
	 */
	public String isApply(String vid, String userName){
		Cursor cursor = null;
		String res = "";
		
		try {
		
			// Reads the isApply column of the matching row, and the last matching row wins. No row
			// or any exception leaves "", and a NULL column value returns null.
			cursor = db.rawQuery("select isApply from " + getTbName() + " where vid = ? "+"and username = ?", new String[]{String.valueOf(vid), String.valueOf(userName)});
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				res = cursor.getString(0);
			}
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Counts the cards, limited to the cid when one is given.
	 * @param cid
	 * @return
	 */
	public Integer countUserVip(String cid) {
		
		Cursor cursor = null;
		
		Integer num = 0;
		
		try {
			// Here only null, empty and "null" count as no cid, so "0" is a real filter.
			// countUserVip("0") therefore counts rows whose cid is "0", which includes cards saved
			// without a cid.
			if(cid==null||"".equals(cid)||"null".equals(cid)){
				cursor = db.rawQuery("select count(1) from " + getTbName(), null);
			}else{
				cursor = db.rawQuery("select count(1) from " + getTbName() + " where cid = ?", new String[]{cid});
			}
			
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
				
				num = Integer.parseInt(cursor.getString(0));
				
				
			}
			
		} catch (Exception e) {
			
			SystemUtil.Log(e);
			
		} finally {
			
			if (cursor != null)
				cursor.close();
		}
		
		return num;
	}
	
	
	/**
	 * Updates the notice title and text of the card.
	 * @param vid
	 * @param advtitle
	 * @param advdesc
	 */
	public void setpushVipAd(String vid, String advtitle,String advdesc) {
		
		try {
			
			ContentValues values = new ContentValues();
			// A null advtitle or advdesc is stored as SQL NULL. A null vid makes the where binding
			// throw on Android, which the catch logs.
			values.put("advtitle", advtitle);
			values.put("advdesc", advdesc);
			
			db.update(getTbName(), values, "vid=?", new String[]{vid});
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Updates the review status, number, zipcode and message of the card.
	 * @param delid
	 * @param recStatus
	 */
	public void setRecStatus(String delid, String vnumber,String zipcode,String msgdesc, String recStatus) {
		
		try {
			
			ContentValues values = new ContentValues();
			// recStatus is stored as given, while the other three values pass through isStrNull
			// first. The row is matched on uvid through delid.
			values.put("recStatus", recStatus);
			values.put("vnumber", SystemUtil.isStrNull(vnumber));
			values.put("zipcode", SystemUtil.isStrNull(zipcode));
			values.put("msgdesc", SystemUtil.isStrNull(msgdesc));
			
			db.update(getTbName(), values, "uvid=?", new String[]{delid});
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Toggles the back flag of the card between '0' and '1'.
	 * @param vipObj
	 */
	public void backImage(WeakHashMap<String, Object> vipObj) {
		// The new flag depends on the map's back value, not on the row: "0" sets '1', and "1",
		// null or anything else sets '0'. The caller's map is not updated, so toggling twice with
		// the same map writes '1' both times. Exceptions are not caught here.
		if(vipObj.get("back")!=null&&vipObj.get("back").equals("0")){
			db.execSQL("update " + getTbName() + " set back = '1' where uvid = ?", new Object[]{SystemUtil.isStrNull(vipObj.get("uvid"))});
		}else{
			db.execSQL("update " + getTbName() + " set back = '0' where uvid = ?", new Object[]{SystemUtil.isStrNull(vipObj.get("uvid"))});
		}
	}
	
	/**
	 * Resets the back flag of all cards to '0'.
	 */
	public void stop() {
		// Has no where clause, so every row is written, and exceptions reach the caller.
		db.execSQL("update " + getTbName() + " set back = '0' ");
	}
	
	/**
	 * Sets the custom details of the card.
	 * @param uvid
	 * @param customDetail
	 * @param customDetail2
	 */
	public void setCustomDetail(String uvid,String customDetail,String customDetail2) {
		// Matched on uvid. Unlike most setters here nothing is caught, so a null uvid or a
		// database error reaches the caller.
		ContentValues values = new ContentValues();
		values.put("customDetail", customDetail);
		values.put("customDetail2", customDetail2);
		db.update(getTbName(), values, "uvid=?", new String[]{uvid});
	}
}
