/*
 * Stores friend recommendations in one SQLite table and reads them back into lists of maps for
 * display. The constructor creates the table, save inserts one Recommend as a row, and the load
 * methods filter rows by type, oid or recommender (ouid), copying chosen columns into maps that
 * are appended to the caller's list. loadoid returns a single rid and the delete methods remove
 * rows by ouid or rid. Errors in reads and writes are caught and logged, so callers get partial
 * lists, 0 or false rather than exceptions.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Recommend;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FriendRecommendDBHelper extends DBHelper {

	public FriendRecommendDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		// setTbName must run before onCreate because onCreate builds its SQL from getTbName;
		// onCreate is called directly with the inherited db so the table exists before any query,
		// and IF NOT EXISTS makes repeat construction harmless.
		super(context, tbName, factory, version);
		setTbName(tbName);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The load methods read columns by position, so this column order (rid 0, type 1, oid 2,
		// name 3, imagesrc 4, status 5, uid 6, phone 7, ouid 8, ousername 9, rectime 10) must not
		// change without updating every getString index.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (" 
				+ "rid VARCHAR  primary key ," 
				+ "type VARCHAR ," 
				+ "oid VARCHAR ," 
				+ "name VARCHAR ," 
				+ "imagesrc VARCHAR ," 
				+ "status VARCHAR," 
				+ "uid VARCHAR," 
				+ "phone VARCHAR," 
				+ "ouid VARCHAR ," 
				+ "ousername VARCHAR ," 
				+ "rectime VARCHAR"
				+ ")");
	}
	
	/**
	 * Returns true only when the insert succeeds; a second save with an existing rid violates the
	 * primary key, is caught and logged, and returns false.
	 */
	public Boolean save(Recommend recommend) {
		try {
			String sql = "insert into "
					+ getTbName()
					+ " values(?,?,?,?,?,?,?,?,?,?,?)";
			// Values are positional and must follow the column order above; String.valueOf turns a
			// null object field into the text "null", and the image source and receive time are
			// first normalised by SystemUtil.
			db.execSQL(sql, new Object[] {
					String.valueOf(recommend.getRid()),
					String.valueOf(recommend.getType()),
					String.valueOf(recommend.getOid()),
					String.valueOf(recommend.getName()),
					String.valueOf(SystemUtil.getImageSrc(recommend.getImagesrc())),
					String.valueOf(recommend.getStatus()),
					String.valueOf(recommend.getUid()),
					String.valueOf(recommend.getPhone()),
					String.valueOf(recommend.getOuid()),
					String.valueOf(recommend.getUsername()),
					String.valueOf(SystemUtil.getDateStringStr(recommend.getRecTime())) });
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false; 
	}
	
	/**
	 * 加载指定类型推荐中的商家
	 */
	public void loadVid(ArrayList<WeakHashMap<String, Object>> vipMapList,String type) {
		Cursor cursor = null; 
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " "
					+ "where type = ?", new String[] { String.valueOf(type) });
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list is unchanged.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				// Index 2 is oid and index 4 is imagesrc.
				map.put("oid", cursor.getString(2));
				map.put("imageSrc", cursor.getString(4));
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
	
	/**
	 * 加载我的推荐中的商家
	 */
	public void loadUvid(ArrayList<WeakHashMap<String, Object>> vipMapList,String type,String uid) {
		Cursor cursor = null; 
		try {
			// Same as loadVid but also filters on the recommender column ouid, and stores the
			// values under the keys uvid and vipimagesrc.
			cursor = db.rawQuery("select * from " + getTbName() + " "
					+ "where type = ? and ouid = ?",
					new String[] { String.valueOf(type), String.valueOf(uid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("uvid", cursor.getString(2));
				map.put("vipimagesrc", cursor.getString(4));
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
	
	/**
	 * 按 oid 和推荐人查询推荐的 rid
	 * 
	 * @return 最后一条匹配记录的 rid,没有时为 0
	 */
	public Integer loadoid(String oid,int uid) {
		Cursor cursor = null; 
		Integer Rid=0;
		try {
			   cursor = db.rawQuery("select * from " + getTbName() + " "
					+ "where oid = ? and ouid = ?" ,
					new String[] { String.valueOf(oid), String.valueOf(uid) });  
			
			   cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Every matching row overwrites Rid, so the last row returned wins; with rows
					// whose rid is "12" then "15" the result is 15, and with no rows it stays 0.
					Rid=Integer.parseInt(cursor.getString(0));
					cursor.moveToNext();
				}
			return Rid;
		} catch (Exception e) {
			// A rid that is not a whole number makes parseInt throw, and the value kept so far (0
			// or an earlier row's rid) is returned.
			SystemUtil.Log(e);
			return Rid;
		}  finally {
			if (cursor != null) {
				cursor.close();
			}  
		} 
	}
	
	/**
	 * 按 oid 查询推荐的 rid
	 * 
	 * @return 最后一条匹配记录的 rid,没有时为 0
	 */
	public Integer loadoid(String oid) {
		Cursor cursor = null; 
		Integer Rid=0;
		try {
			   // Only rid is selected here, so index 0 is rid just as in the two-argument
			   // overload, where select * puts rid first.
			   cursor = db.rawQuery("select rid from " + getTbName() + " "
					+ "where oid = ?" , 
					new String[] { String.valueOf(oid) });
			   
			   cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Rid=Integer.parseInt(cursor.getString(0));
					cursor.moveToNext();
				} 
				
			return Rid;
		} catch (Exception e) {
			SystemUtil.Log(e); 
			return Rid;
		} finally {
			if (cursor != null) {
				cursor.close();
			} 
		} 
	}
	/**
	 * 加载用户的所有推荐到 vipMapList
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,String uid) {
		Cursor cursor = null; 
		try {
			cursor = db.rawQuery("select * from " + getTbName()+" where ouid = ?", 
					new String[] { String.valueOf(uid) });
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("rid", cursor.getString(0)); 
				
				
				// The desc text is chosen from the type codes 0 to 9; any other type value leaves
				// the map without a desc entry.
				String type=SystemUtil.isStrNull(cursor.getString(1));
				//判断推荐类型
				if("0".equals(type)){
					map.put("desc", "已放入口袋,可进入口袋查看详情和使用");
				}else if("1".equals(type)){
					map.put("desc", "可进入我的会员卡 ->添加 ->申请/绑定 ->搜索会员卡");
				}else if("2".equals(type)){
					map.put("desc", "可进入商户 ->会员卡 查看详情和使用");
				}else if("3".equals(type)){
					map.put("desc", "可进入我的会员卡 ->添加 ->申请/绑定 ->搜索会员卡后可申请或绑定 ");
				}else if("4".equals(type)){
					map.put("desc", "可直入商户 -> 海报 查看详情");
				}else if("5".equals(type)){  
					map.put("desc", "可进入商户 ->会员卡 ->添加 ->申请/绑定 ->搜索会员卡 ,可免费查看商家的电子信息");
				}else if("6".equals(type)){
					map.put("desc", "可进入商户 ->商家超值优惠 ,购买超值商品");
				}else if("7".equals(type)){
					map.put("desc", "已放入我的超值优惠,可进入商户->超值优惠->我的超值优惠内查看详情和使用");
				}else if("8".equals(type)){
					map.put("desc", "已放入口袋,可进入口袋查看详情和使用");
				}else if("9".equals(type)){
					map.put("desc", "可进入商户 ->会员卡 查看详情和使用");
				} 
				
				
				
				map.put("type", cursor.getString(1));
				
				map.put("oid", cursor.getString(2)); 
				map.put("name", cursor.getString(3));
				map.put("imagesrc", cursor.getString(4)); 
				map.put("status", cursor.getString(5)); 
				map.put("uid", cursor.getString(6));
				
				map.put("phone", cursor.getString(7));
				map.put("ouid", cursor.getString(8));
				
				
				// When SystemUtil.isNullJudge accepts both column 9 (ousername) and column 10
				// (rectime), the ousername entry becomes rectime, then the text 来自于, then
				// ousername; otherwise it is an empty string.
				if((SystemUtil.isNullJudge(cursor.getString(9))) && (SystemUtil.isNullJudge(cursor.getString(10)))){
					map.put("ousername", cursor.getString(10)+"来自于"+cursor.getString(9));
				}else{
					map.put("ousername", "");
				}   
				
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
	
	/**
	 * 删除用户的所有推荐 
	 */
	public void deleteALL(String uid) { 
		try {
			// Failures are logged with only the exception message and are not reported to the
			// caller.
			db.execSQL("delete from " + getTbName() 
					+ " where ouid= ?", new Object[] { String.valueOf(uid) });
		} catch (Exception e) {
			SystemUtil.Log("delete recommend fail", e.getMessage(), "e");
		} 
	}
	
	/**
	 * 删除 推荐 
	 */
	public void delById(String rid) { 
		try {
			// rid is the primary key, so this removes at most one row.
			db.execSQL("delete from " + getTbName() 
					+ " where rid= ?", new Object[] { String.valueOf(rid) });
		} catch (Exception e) {
			SystemUtil.Log("delete recommend fail", e.getMessage(), "e");
		} 
	}
}
