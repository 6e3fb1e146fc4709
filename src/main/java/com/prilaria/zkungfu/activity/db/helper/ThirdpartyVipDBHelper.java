/*
 * Keeps a per-user local copy of membership card records in one SQLite table of 41 text columns.
 * The constructor creates the table if it is absent. save flattens a UserVip into one row whose
 * values go in column order, and loadAll or loadByUserName read a username's rows back into
 * string-keyed maps by column position. stringAtoObjecta then turns such a map into a UserVip,
 * parsing numbers with local helpers that fall back to zero. delete and updateUvid act on every
 * row of a username.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ThirdpartyVipDBHelper extends DBHelper {

	public ThirdpartyVipDBHelper(Context ctx, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, name, factory, version);
		// Runs CREATE TABLE IF NOT EXISTS on the inherited db handle straight away, so the table
		// exists before any save or query, whatever the database already held.
		onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is the contract here: save inserts without a column list and both loaders
		// use select * and read by index, so adding or moving a column means updating all three in
		// step. Every column is VARCHAR, so numbers and dates are stored as their text.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (vname VARCHAR,img VARCHAR,vnumber VARCHAR, mname VARCHAR, idcard VARCHAR,"
				+ " integral VARCHAR, balance VARCHAR, starttime VARCHAR, endtime VARCHAR, uvid VARCHAR,"
				+ " vipimagesrc VARCHAR, vtype VARCHAR, description VARCHAR, barcodetype VARCHAR,"
				+ " tel VARCHAR, location VARCHAR,usenum VARCHAR,back VARCHAR ,advtitle VARCHAR"
				+ " ,advdesc VARCHAR ,recStatus VARCHAR ,showmsg VARCHAR ,msgdesc VARCHAR"
				+ " ,vid VARCHAR ,aid VARCHAR ,mcid VARCHAR ,showmessage VARCHAR ,cid VARCHAR"
				+ " ,username VARCHAR ,customDetail VARCHAR ,customDetail2 VARCHAR ,mcdescription VARCHAR"
				+ " ,vway VARCHAR ,vipxmlpath VARCHAR ,xmlpath VARCHAR ,zipcode VARCHAR ,latitude VARCHAR"
				+ " ,longitude VARCHAR ,share VARCHAR ,vcardtype VARCHAR ,vipinfo VARCHAR )");
	}

	/**
	 * Returns false when userVip is null or when building or running the insert throws; the
	 * exception is swallowed, so callers only see the flag. Each call adds a new row, and nothing
	 * here stops duplicates for the same card.
	 */
	public boolean save(UserVip userVip, String username) {
		boolean issuccess = false;

		try {
			if (userVip != null) {
				StringBuilder pstatement = new StringBuilder();
				// 41 placeholders, four groups of ten plus one, one per table column.
				pstatement.append("insert into ").append(getTbName())
						.append(" values(?,?,?,?,?,?,?,?,?,?,")
						.append("?,?,?,?,?,?,?,?,?,?,")
						.append("?,?,?,?,?,?,?,?,?,?,")
						.append("?,?,?,?,?,?,?,?,?,?,")
						.append("?)");

				// Values match columns purely by position: index 0 is vname, 9 is uvid, 17 is the
				// constant "0" for back, 28 is the username argument and 40 is the ext text for
				// vipinfo. The same image source fills both img and vipimagesrc. String.valueOf
				// turns a null object into the text "null" rather than SQL NULL.
				Object[] values = new Object[] {
						String.valueOf(SystemUtil.isStrNull(userVip.getVname())),
						String.valueOf(SystemUtil.getImageSrc(userVip.getImageSrc())),
						String.valueOf(SystemUtil.isStrNull(userVip.getVnumber())),
						String.valueOf(SystemUtil.isStrNull(userVip.getMname())),
						String.valueOf(SystemUtil.isStrNull(userVip.getIdcard())),
						String.valueOf(userVip.getIntegral()),
						String.valueOf(userVip.getBalance()),
						String.valueOf(SystemUtil.isDateNull(userVip.getStarttime())),
						String.valueOf(SystemUtil.isDateNull(userVip.getEndtime())),
						String.valueOf(SystemUtil.getIsInteger(userVip.getUvid())),
						String.valueOf(SystemUtil.getImageSrc(userVip.getImageSrc())),
						String.valueOf(SystemUtil.isStrNull(userVip.getVtype())),
						String.valueOf(SystemUtil.isStrNull(userVip.getDescription())),
						String.valueOf(userVip.getBarCodeType()),
						String.valueOf(SystemUtil.isStrNull(userVip.getRelationmobile())),
						String.valueOf(SystemUtil.isStrNull(userVip.getLocation())),
						String.valueOf(userVip.getUserCount()),
						"0",
						String.valueOf(SystemUtil.isStrNull(userVip.getAdvtitle())),
						String.valueOf(SystemUtil.isStrNull(userVip.getAdvdesc())),
						String.valueOf(SystemUtil.isStrNull(userVip.getRecStatus())),
						String.valueOf(SystemUtil.isStrNull(userVip.getShowmsg())),
						String.valueOf(SystemUtil.isStrNull(userVip.getMsgdesc())),
						String.valueOf(SystemUtil.getIsInteger(userVip.getVid())),
						String.valueOf(SystemUtil.getIsInteger(userVip.getAid())),
						String.valueOf(SystemUtil.getIsInteger(userVip.getMcid())),
						String.valueOf(SystemUtil.isStrNull(userVip.getShowmessage())),
						String.valueOf(SystemUtil.getInteger(userVip.getCid())),
						String.valueOf(username),
						String.valueOf(userVip.getCustomDetail()),
						String.valueOf(userVip.getCustomDetail2()),
						String.valueOf(userVip.getMcdescription()),
						String.valueOf(userVip.getVway()),
						String.valueOf(SystemUtil.getImageSrc(userVip.getVipxml())),
						String.valueOf(SystemUtil.getImageSrc(userVip.getXmlPath())),
						String.valueOf(SystemUtil.isStrNull(userVip.getBarCode())),
						String.valueOf(SystemUtil.isStrNull(userVip.getLatitude())),
						String.valueOf(SystemUtil.isStrNull(userVip.getLongitude())),
						String.valueOf(SystemUtil.isStrNull(userVip.getShare())),
						String.valueOf(SystemUtil.isStrNull(userVip.getVcardtype())),
						String.valueOf(userVip.getExt()) };

				db.execSQL(pstatement.toString(), values);
				issuccess = true;
			}
		} catch (Exception e) {
		}
		return issuccess;
	}

	private String vipExt(UserVip userVip) {
		String tVipExt = "";
		if (SystemUtil.isNullJudge(userVip.getExt())) {

			tVipExt = "<ext>" + userVip.getExt() + "</ext>";
		}
		return tVipExt;
	}

	/**
	 * Overwrites uvid on every row stored for this username, not just one card. There is no
	 * exception handling, so SQL errors reach the caller.
	 */
	public void updateUvid(UserVip userVip, String username) {
		db.execSQL("update " + getTbName() + " set uvid = ?  where username = ?",
				new Object[] { String.valueOf(userVip.getUvid()),
						String.valueOf(username) });
	}

	/**
	 * Appends one map per row of this username to the caller's list without clearing it first. An
	 * error is logged and ends the loop, leaving rows already added in place, and the cursor is
	 * closed in every case.
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,
			String username) {

		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName()
					+ " where username = ?", new String[] { String.valueOf(username) });

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			result.moveToFirst();
			
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();// 存放一行数据

				// Indices follow the CREATE TABLE order. Columns 16 (usenum), 20 (recStatus) and
				// 28 (username) are not copied, and islocal is always "0".
				item.put("vname", result.getString(0));
				item.put("img", result.getString(1));
				item.put("vnumber", result.getString(2));
				item.put("mname", result.getString(3));
				item.put("idcard", result.getString(4));
				item.put("integral", result.getString(5));
				item.put("balance", result.getString(6));
				item.put("starttime", result.getString(7));
				item.put("endtime", result.getString(8));
				item.put("uvid", result.getString(9));
				item.put("vipimagesrc", result.getString(10));
				item.put("vtype", result.getString(11));
				item.put("description", result.getString(12));
				item.put("islocal", "0");
				item.put("barcodetype", result.getString(13));
				item.put("tel", result.getString(14));
				item.put("location", result.getString(15));
				item.put("back", result.getString(17));
				item.put("advdesc", result.getString(19));
				item.put("advtitle", result.getString(18));
				item.put("showmsg", result.getString(21));
				item.put("msgdesc", result.getString(22));
				item.put("vid", result.getString(23));
				item.put("aid", result.getString(24));
				item.put("mcid", result.getString(25));
				item.put("showmessage", result.getString(26));
				item.put("cid", result.getString(27));

				item.put("customdetail", result.getString(29));
				item.put("customdetail2", result.getString(30));
				item.put("mcdescription", result.getString(31));
				item.put("vway", result.getString(32));
				item.put("vipxml", result.getString(33));
				item.put("xmlpath", result.getString(34));
				item.put("zipcode", result.getString(35));
				item.put("latitude", result.getString(36));
				item.put("longitude", result.getString(37));
				item.put("share", result.getString(38));
				item.put("vcardtype", result.getString(39));
				item.put("vipinfo", result.getString(40));

				vipMapList.add(item);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null)
				result.close();
		}
	}

	/**
	 * Unlike loadAll, this keeps a single map: each row replaces item, so the result is the last
	 * row read for the username, or an empty map when there are none or the query fails. Keys also
	 * differ: column 14 becomes phone and column 20 becomes state, while advtitle and the custom
	 * detail columns are left out.
	 */
	public WeakHashMap<String, Object> loadByUserName(String username) {
		WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName()
					+ " where username = ?", new String[] { String.valueOf(username) });
			result.moveToFirst();

			while (!result.isAfterLast()) {
				item = new WeakHashMap<String, Object>();// 存放一行数据
				item.put("vname", result.getString(0));
				item.put("img", result.getString(1));
				item.put("vnumber", result.getString(2));
				item.put("mname", result.getString(3));
				item.put("idcard", result.getString(4));
				item.put("integral", result.getString(5));
				item.put("balance", result.getString(6));
				item.put("starttime", result.getString(7));
				item.put("endtime", result.getString(8));
				item.put("uvid", result.getString(9));
				item.put("vipimagesrc", result.getString(10));
				item.put("vtype", result.getString(11));
				item.put("description", result.getString(12));
				item.put("barcodetype", result.getString(13));
				item.put("phone", result.getString(14));
				item.put("location", result.getString(15));
				item.put("back", result.getString(17));
				item.put("advdesc", result.getString(19));
				item.put("islocal", "0");

				item.put("state", result.getString(20));
				item.put("showmsg", result.getString(21));
				item.put("msgdesc", result.getString(22));
				item.put("vid", result.getString(23));
				item.put("aid", result.getString(24));
				item.put("mcid", result.getString(25));
				item.put("showmessage", result.getString(26));
				item.put("cid", result.getString(27));

				item.put("mcdescription", result.getString(31));
				item.put("vway", result.getString(32));
				item.put("vipxml", result.getString(33));
				item.put("xmlpath", result.getString(34));
				item.put("zipcode", result.getString(35));
				item.put("latitude", result.getString(36));
				item.put("longitude", result.getString(37));
				item.put("share", result.getString(38));
				item.put("vcardtype", result.getString(39));
				item.put("vipinfo", result.getString(40));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null)
				result.close();
		}
		return item;
	}

	// 提取本地存放的字符串为要显示M对象
	public UserVip stringAtoObjecta(WeakHashMap<String, Object> agent) {
		// Missing or unparsable numeric entries become 0 through isIntNull and isDoubleNull. For
		// example, "42" gives 42, while "4.5", "abc" or a stored "null" gives 0 for an int field.
		UserVip uservipObj = new UserVip();
		uservipObj.setUvid(isIntNull(
				SystemUtil.isStrNull(agent.get("uvid"))));
		uservipObj.setVid(isIntNull(
				SystemUtil.isStrNull(agent.get("vid"))));
		uservipObj.setVname(SystemUtil
				.isStrNull(agent.get("vname")));
		uservipObj.setVnumber(SystemUtil.isStrNull(agent
				.get("vnumber")));
		// mname is first read from the "name" key and later set again from "mname" further down,
		// so the later value is the one the object keeps.
		uservipObj.setMname(SystemUtil.isStrNull(agent
				.get("name")));
		uservipObj.setIdcard(SystemUtil.isStrNull(agent
				.get("idcard")));
		uservipObj.setIntegral(isDoubleNull(SystemUtil
				.isStrNull(agent.get("integral"))));
		uservipObj.setBalance(isDoubleNull(SystemUtil
				.isStrNull(agent.get("balance"))));
		uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(agent
				.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(agent
				.get("endtime"))));
		uservipObj.setImageSrc(SystemUtil
				.isStrNull(agent.get("img")));
		uservipObj.setMerImageSrc(SystemUtil.isStrNull(agent
				.get("vipbackimagesrc")));
		uservipObj.setVtype(SystemUtil.isStrNull(agent
				.get("vtype")));
		uservipObj.setDescription(SystemUtil.isStrNull(agent
				.get("description")));
		uservipObj.setPhone(SystemUtil.isStrNull(agent
				.get("phone")));
		uservipObj.setLocation(SystemUtil.isStrNull(agent
				.get("location")));
		uservipObj.setUseNum(SystemUtil.isStrNull(agent
				.get("usernum")));
		uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(agent
				.get("usercount"))));
		uservipObj.setRecStatus(SystemUtil.isStrNull(agent
				.get("state")));

		uservipObj.setAdvtitle(SystemUtil.isStrNull(agent.get("advtitle")));
		uservipObj.setMsgdesc(SystemUtil.isStrNull(agent.get("msgdesc")));
		uservipObj.setAdvdesc(SystemUtil.isStrNull(agent.get("advdesc")));
		uservipObj.setShowmsg(SystemUtil.isStrNull(agent.get("showmsg")));
		uservipObj.setShowmessage(SystemUtil.isStrNull(agent.get("showmessage")));
		uservipObj.setCid(isIntNull(
				SystemUtil.isStrNull(agent.get("cid"))));
		uservipObj.setVway(isIntNull(
				SystemUtil.isStrNull(agent.get("vway"))));
		uservipObj.setMcid(isIntNull(
				SystemUtil.isStrNull(agent.get("mcid"))));
		uservipObj
				.setMcdescription(SystemUtil.isStrNull(SystemUtil.isStrNull(agent.get("mcdescription"))));
		uservipObj.setMname(SystemUtil.isStrNull(agent.get("mname")));
		uservipObj.setVipxml(SystemUtil.isStrNull(agent.get("vipxml")));
		uservipObj.setXmlPath(SystemUtil.isStrNull(agent.get("xmlpath")));
		uservipObj.setZipcode(SystemUtil.isStrNull(agent.get("zipcode")));

		uservipObj.setLatitude(isDoubleNull(SystemUtil
				.isStrNull(agent.get("latitude"))));
		uservipObj.setLongitude(isDoubleNull(SystemUtil
				.isStrNull(agent.get("longitude"))));
		// userCount and share go through SystemUtil.isIntNull rather than this class's own
		// isIntNull.
		uservipObj.setShare(SystemUtil.isIntNull(SystemUtil.isStrNull(agent
				.get("share"))));
		uservipObj.setVcardtype(SystemUtil.isStrNull(agent
				.get("vcardtype")));
		// The vipinfo column, which save fills from getExt, is read back into ext.
		uservipObj.setExt(SystemUtil.isStrNull(agent.get("vipinfo")));

		return uservipObj;
	}

	// 删除该用户的本地会员卡记录
	public void delete(String username) {
		// Removes all cards stored for this username; failures are logged, not thrown.
		try {
			db.execSQL("delete  from " + getTbName() + " where username = ?",
					new Object[] { String.valueOf(username) });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Returns 0 for null or for text Double.parseDouble rejects. For example, "3.5" gives 3.5 and
	 * "n/a" gives 0.0.
	 */
	private double isDoubleNull(String str) {
		double doubs = 0;
		if (str != null) {
			try {
				doubs = Double.parseDouble(str);
			} catch (NumberFormatException e) {
			}
		}
		return doubs;
	}

	/**
	 * Applies the same fallback for int: null, or text Integer.parseInt rejects, gives 0. That
	 * includes decimals such as "2.0" and values beyond int range.
	 */
	private int isIntNull(String str) {
		int ints = 0;
		if (str != null) {
			try {
				ints = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		return ints;
	}
}
