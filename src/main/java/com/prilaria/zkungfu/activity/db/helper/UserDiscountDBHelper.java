/*
 * Caches a merchant's coupons as UserDiscount rows in an 18-column SQLite table. save turns each
 * UserDiscount into display-ready text first, using string resources from context, a two-decimal
 * savings format and a fixed image base, so rows hold labels rather than raw values. loadAll and
 * loadByUdid read rows back into maps whose keys repeat the column names, and they call closeDB in
 * finally. deleteUd, refresh and userConsume change rows by udid or mcid, and like save they do
 * not call closeDB. userConsume writes the same activation values that getIsNew reports for an
 * activated coupon with a time.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserDiscount;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserDiscountDBHelper extends DBHelper {
	/**
	 * Shows at most two decimals with no trailing zeros: 12.5 − 10 gives "2.5", and 10 − 7.333
	 * gives "2.67".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	public UserDiscountDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// setTbName must run first because onCreate builds its table name from getTbName().
		onCreate(db);
	}
	
	/**
	 * 描述： 保存udiscount
	 */
	public boolean save(UserDiscount userDiscount,String mcid) {
		try {
			// The 18 placeholders are filled by position, so this array must stay in the same
			// order as the columns in onCreate.
			String sql = "insert into " + getTbName()
				    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] {
					String.valueOf(mcid), String.valueOf(userDiscount.getMcdid()),
					String.valueOf(SystemUtil.isStrNull(userDiscount.getUdid())),
					String.valueOf(SystemUtil.isStrNull(userDiscount.getDescription())),
					String.valueOf(userDiscount.getOriginalPrice()),
					String.valueOf(userDiscount.getDiscountPrice()),
					String.valueOf(getUserTime(userDiscount)),
					String.valueOf(userDiscount.getActived() == null?0:userDiscount.getActived()),
					String.valueOf(SystemUtil.getDateString(userDiscount.getActivetime())),
					String.valueOf(SystemUtil.isStrNull(userDiscount.getProductName())),
					String.valueOf(getEndTime(userDiscount)),
					String.valueOf(getSaveMoney(userDiscount)),
					String.valueOf(getImageSrc(userDiscount)),
					String.valueOf(getIsNew(userDiscount)),
					String.valueOf(getRuleRequired(userDiscount)),
					String.valueOf(SystemUtil.isStrNull(userDiscount.getBarCodeType())),
					String.valueOf(SystemUtil.isStrNull(userDiscount.getCode())),
					String.valueOf(userDiscount.getType() == null?"":userDiscount.getType()) });
			return true;
		} catch (Exception e) {
			// Any exception, including one from a helper below, ends the insert and returns false.
			return false;
		}
	}
	
	/**
	 * 描述： 获取本人udiscount获取的优惠券的可使用日期
	 */
	private String getUserTime(UserDiscount userDiscount){
		String useTimeStr = "";
		// Text is produced only when both start and end are non-empty, as the use_time label
		// followed by start-end; otherwise the result is "".
		if(userDiscount.getUseStartTime() != null &&!"".equals(userDiscount.getUseStartTime())
				&&userDiscount.getUseEndTime() != null&&!"".equals(userDiscount.getUseEndTime()))
			useTimeStr = context.getString(R.string.use_time)+userDiscount.getUseStartTime()+"-"
				+userDiscount.getUseEndTime();
		return useTimeStr; 
	}
	
	/**
	 * 描述： 获取本人udiscount获取的优惠券的过期时间
	 */
	private String getEndTime(UserDiscount userDiscount){
		String endTimeStr = "";
		String endTime = SystemUtil.getExpirationTime(userDiscount, context);
		// Stays empty when SystemUtil returns no expiration text.
		if(endTime != null&&!"".equals(endTime))endTimeStr = context.getString(R.string.end_time) + endTime;
		return endTimeStr;
	}
	
	/**
	 * 描述： 获取本人udiscount获取的优惠券的节省的钱
	 */
	private String getSaveMoney(UserDiscount userDiscount){
		String saveMoneyStr = "";
		// Only type 0 gets savings text, as the save label, the formatted difference and the money
		// label. A null price throws here, and save then returns false.
		if(userDiscount.getType() != null && userDiscount.getType().intValue() == 0){
			saveMoneyStr = context.getString(R.string.save) +
					String.valueOf(df.format(userDiscount.getOriginalPrice().doubleValue()-userDiscount.getDiscountPrice().doubleValue()))
					+ context.getString(R.string.money);
		}
		return saveMoneyStr;
	}
	
	/**
	 * 描述： 获取本人udiscount获取的优惠券的是否限制条件
	 */
	private String getRuleRequired(UserDiscount userDiscount){
		String ruleRequired = "";
		// A null or empty rule is replaced by the no_rule label.
		if(userDiscount.getRuleRequired() != null && !userDiscount.getRuleRequired().equals("")){
			ruleRequired = userDiscount.getRuleRequired(); 
		}else{
			ruleRequired =  context.getString(R.string.no_rule);
		}
		return ruleRequired;
	}
	
	/**
	 * 描述：获取优惠券图片地址
	 */
	private String getImageSrc(UserDiscount userDiscount){
		String imageSrc = "";
		if(userDiscount.getImageSrc() != null
				&&!"".equals(userDiscount.getImageSrc())){
			// Sources starting with "http" (which includes https) are kept as they are. Others
			// such as "/a.png" get the fixed base prefixed. A source shorter than four characters
			// makes substring throw, and save then returns false.
			if("http".equals(SystemUtil.isStrNull(userDiscount.getImageSrc().substring(0,4)))){
				imageSrc = userDiscount.getImageSrc();
			}else{
				imageSrc = "http://coupons.example/image"+userDiscount.getImageSrc();
			}
		}else{
			imageSrc = "";
		}
		return imageSrc;
	}
	
	/**
	 * 描述：已激活且有激活时间返回"actived"，否则返回"notActive"
	 */
	private String getIsNew(UserDiscount userDiscount){
		String isNew = "";
		// The result is "actived" only when the flag is non-null, non-zero and an activation time
		// exists; every other case gives "notActive".
		if(userDiscount.getActived() == null || userDiscount.getActived() == 0){
			isNew = "notActive";
		}else{
			if(userDiscount.getActivetime() != null){
				isNew = "actived";
			}else{
				isNew = "notActive";
			}
		}
		return isNew;
	}

	/**
	 * 描述：加载所有的udiscount
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList,
			String merchantID) {
		//首先清楚list
		discountMapList.clear();
		// The list is cleared above, so repeated calls replace the earlier rows instead of adding
		// to them.
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery(
					"select * from " + getTbName()+" where mcid = ?",
					new String[] { String.valueOf(merchantID) });
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				// The column indexes follow the column order in onCreate.
				map.put("mcid", cursor.getString(0));
				map.put("mcdid", cursor.getString(1));
				map.put("udid", cursor.getString(2));
				map.put("description", cursor.getString(3));
				map.put("originalprice", cursor.getString(4));
				map.put("discountprice", cursor.getString(5));
				map.put("usetime", cursor.getString(6));
				map.put("isactived", cursor.getString(7));
				map.put("activetime", cursor.getString(8));
				map.put("info", cursor.getString(9));
				map.put("endtime", cursor.getString(10));
				map.put("discount", cursor.getString(11));
				map.put("discountimg", cursor.getString(12));
				map.put("discountisnew", cursor.getString(13));
				map.put("ruleRequired", cursor.getString(14));
				map.put("barcodetype", cursor.getString(15));
				map.put("code", cursor.getString(16));
				map.put("type", cursor.getString(17));
				discountMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserDiscountDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
	}
	
	/**
	 * 描述： 根据mcdid查找当前item
	 */
	public WeakHashMap<String, Object> loadByUdid(String mcdid) {
		Cursor cursor = null;
		// Returns an empty map when nothing matches; if several rows share the mcdid, the map is
		// rebuilt on each pass and the last row wins.
		WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();;
		try {
			
			cursor = db.rawQuery(
					"select * from " + getTbName()+" where mcdid = ?",
					new String[] { String.valueOf(mcdid) });
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("mcid", cursor.getString(0));
				map.put("mcdid", cursor.getString(1));
				map.put("udid", cursor.getString(2));
				map.put("description", cursor.getString(3));
				map.put("originalprice", cursor.getString(4));
				map.put("discountprice", cursor.getString(5));
				map.put("usetime", cursor.getString(6));
				map.put("isactived", cursor.getString(7));
				map.put("activetime", cursor.getString(8));
				map.put("info", cursor.getString(9));
				map.put("endtime", cursor.getString(10));
				map.put("discount", cursor.getString(11));
				map.put("discountimg", cursor.getString(12));
				map.put("discountisnew", cursor.getString(13));
				map.put("ruleRequired", cursor.getString(14));
				map.put("barcodetype", cursor.getString(15));
				map.put("code", cursor.getString(16));
				map.put("type", cursor.getString(17));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserDiscountDBHelper.loadByUdid", e.getMessage(), "e");
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		return map;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (mcid VARCHAR,mcdid VARCHAR, udid VARCHAR,description VARCHAR, originalprice VARCHAR, discountprice VARCHAR, usetime VARCHAR, isactived VARCHAR, activetime VARCHAR, info VARCHAR, endtime VARCHAR, discount VARCHAR, discountimg VARCHAR, discountisnew VARCHAR, ruleRequired VARCHAR, barcodetype VARCHAR, code VARCHAR, type VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void deleteUd(String udid) {
		// Deletes every row with this udid.
		db.execSQL("delete from " + getTbName() + " where udid=?",
				new Object[] { String.valueOf(udid) });
		
	}

	
	/**
	 * 描述： 删除商户的所有的ud记录
	 */
	public void refresh(String mcid) {
		// Deletes every coupon row of the merchant.
		db.execSQL("delete from " + getTbName() + " where mcid=?",
				new Object[] { String.valueOf(mcid) });
	}
	
	/**
     * 描述：将用户的udiscount标记为已使用并记录使用时间
     **/
	public void userConsume(String udid) {
		// These three separate updates set isactived to '1', discountisnew to 'actived' and
		// activetime to SQLite's local now, as "YYYY-MM-DD HH:MM:SS". After them, the row matches
		// what save writes for an activated coupon with a time.
		db.execSQL("update "
				+ getTbName() + " set isactived = '1'  where udid = ?",
				new Object[] { String.valueOf(udid) });
		
		db.execSQL("update "
				+ getTbName() + " set discountisnew = 'actived'  where udid = ?",
				new Object[] { String.valueOf(udid) });
		
		db.execSQL("update "
				+ getTbName() + " set activetime = datetime('now', 'localtime')  where udid = ?",
				new Object[] { String.valueOf(udid) });
		
	}
	
}
