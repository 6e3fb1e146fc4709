/*
 * Stores merchant VIP card records in one SQLite table, named by the name passed to the
 * constructor, and reads them back as Vip objects or as WeakHashMap rows keyed by fixed strings.
 * The constructor creates the base table and then appends later columns, and every reader fetches
 * values by column position, so that column order is what the index numbers below rely on. save
 * writes a Vip once per vid; the list loaders left-join a caller-named table on vid and username
 * to label each card; small update methods set the istake and back status columns.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class MerchantVipDBHelper extends DBHelper {
	/**
	 * Used only to read the applyed and bingding string resources in getUvid(Vip), bingding and
	 * apply.
	 */
	Context context;

	/**
	 * Order matters: the table name must be set before onCreate builds its CREATE statement, and
	 * onUpdate runs after it. The readers expect the added columns right behind the 23 base ones:
	 * vipdate 23, priority 24, distance 25, vcartype 26, bingdingmsg 27, isupload 28, xmlpath 29,
	 * share 30, mcdescription 31, ismaoye 32.
	 */
	public MerchantVipDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		setTbName(name);
		onCreate(db);
		onUpdate();
	}
	 /**
	  * Does nothing on a version change; new columns come from onUpdate, which the constructor
	  * calls.
	  */
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	   
	 }
	 private void onUpdate(){
		 // All calls share one try, so an exception from any of them is logged and the remaining
		 // columns in the list are not attempted.
		 try {
				updateAlterTable(getTbName(),"cid","VARCHAR");
				updateAlterTable(getTbName(),"vipdate","date");
				updateAlterTable(getTbName(),"priority","INTEGER");
				updateAlterTable(getTbName(),"distance","INTEGER");
				updateAlterTable(getTbName(),"vcartype","VARCHAR");
				updateAlterTable(getTbName(),"bingdingmsg","VARCHAR");
				updateAlterTable(getTbName(),"isupload","VARCHAR");
				updateAlterTable(getTbName(),"xmlpath","VARCHAR");
				updateAlterTable(getTbName(),"share","INTEGER");
				updateAlterTable(getTbName(),"mcdescription","VARCHAR");
				updateAlterTable(getTbName(),"ismaoye","VARCHAR");
			}catch (Exception e) {
				SystemUtil.Log(e);
			}
	 }
	 
	 /**
	  * An empty, null, "null" or "0" cid clears the whole table; any other cid removes only rows
	  * with that cid. For example, deleteData("0") empties the table, while deleteData("12")
	  * leaves rows with other cids in place.
	  */
	 public void deleteData(String cid)
	    {
		 try {
			 if("".equals(cid)||"null".equals(cid)||cid == null||"0".equals(cid)){
				 db.execSQL("delete  from "+getTbName());
			 }else{
				 db.execSQL("delete  from "+getTbName()+" where cid = ?", new Object[]{String.valueOf(cid)});
			 }
		 }catch (Exception e) {
				SystemUtil.Log(e);
			}
	    }
	 /**
	  * Walks every row with this vid and keeps the last showmsg seen, so the result comes from the
	  * final match. It is "" when nothing matches, and null when that column holds SQL NULL. On an
	  * exception it logs and returns whatever had been read before the failure.
	  */
	 public String getShowmsg(String vid) {
			Cursor cursor = null;	
			String showmsg = "";
			try {
				cursor = db.rawQuery("select showmsg from " +this.getTbName() + " where vid = ?",
				new String[]{String.valueOf(vid)});	
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					showmsg = cursor.getString(0);
					cursor.moveToNext();
			     }
			}catch(Exception e) {
				SystemUtil.Log("MerchantVipDBHelper.save", e.getMessage(), "e");
			}finally{
				if(cursor != null){
				   cursor.close();
			    }
		    }
		  return showmsg;
		}
	 /**
	  * Same last-row rule as getShowmsg, reading the bingdingmsg column that onUpdate appends at
	  * position 27.
	  */
	 public String getBindingmsg(String vid) {
			Cursor cursor = null;	
			String bindingmsg = "";
			try {
				cursor = db.rawQuery("select bingdingmsg from " +this.getTbName() + " where vid = ?",
				new String[]{String.valueOf(vid)});	
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					bindingmsg = cursor.getString(0);
					cursor.moveToNext();
			     }
			}catch(Exception e) {
				SystemUtil.Log("MerchantVipDBHelper.save", e.getMessage(), "e");
			}finally{
				if(cursor != null){
				   cursor.close();
			    }
		    }
		  return bindingmsg;
		}
	 /**
	  * Removes every row with this vid, whatever its cid or ismaoye tag; errors are logged rather
	  * than thrown.
	  */
	 public void deleteVid(String vid){
		 try {
			 db.execSQL("delete  from "+getTbName()+" where vid = ?", new Object[]{String.valueOf(vid)});
		 }catch (Exception e) {
				SystemUtil.Log(e);
			}
	 }
	 /**
	  * Inserts one fixed row whose values are given by position, ending with the 'zkungfu' tag
	  * that exisVip and deleteMaoyeVip match. It targets the table named in the SQL text rather
	  * than getTbName() and does not look for an existing tagged row first. If execSQL throws, it
	  * returns false and logs nothing.
	  */
	 public boolean saveMaoyeVip()
	    {
		  boolean bol = false;
		  String sql = "";
		try {
			sql ="insert into merchantsVipDBHelper values('真功夫','http://images.example/image/static/merchantvip/2012122215452741227/2012122215452741227.jpg','25881','906','','3',' 午饭纠结太难受，选择困难想破头。\n解决午饭有神器，霸气侧漏最给力。\n一人一卡拿在手，吃饭永远不发愁。\n各种优惠真是宝，其他神马都弱爆。\n还有人生要思考，莫为吃饭寻烦恼。\n\n使用细则：\n1.此卡不可与其它优惠形式同时使用，不可兑换现金\n2.此卡部分产品是促销产品，售完即止\n3.此卡产品仅限在产品供应餐厅供应时段使用\n4.此卡所有产品及包装以实物为准，仅限堂食\n5.此卡只可在除机场、高铁、公路服务区及深圳会展中心店外的全国真功夫餐厅堂食使用\n\n真功夫可能在法律允许范围内对活动细则作出适当调整。','真功夫优惠卡','','','4000-000-000','','33692','23.132531','113.323368','示例市示例区示例路1号示例大厦1楼','0','','优惠加享：\n14-17点可以加享价直接购买，其他时段需与卡内正餐搭配购买\n\n优惠早餐：\n多款5元早餐，免卡任享\n加1元，饮料升级柠檬茶','','0','0','0','Thu Jan 24 00:00:00 格林尼治标准时间+0800 2013' ,null ,0 ,'1:0:0:0','null','null' ,'','0','真功夫是知名的中式快餐品牌，主打美味、营养的原盅蒸汤、蒸饭，至今已有16年发展历史。真功夫传承中华饮食五千年文化并加以创新，把中华饮食传统的30多种烹饪方法凝聚在一个技法上：蒸以岭南饮食的原盅蒸品为特色，发扬中华饮食“营养”优势，塑造“营养”为品牌核心价值。08年真功夫米饭销量突破5000万份，全国有400多家直营店，是直营店数最多，规模最大的中式快餐连锁企业。是中国快餐五强企业中唯一的中国本土快餐品牌。','zkungfu')";
			db.execSQL(sql);
			bol = true;
		} catch (Exception e) {}
		
		return bol;
	    }
	 public void deleteMaoyeVip(){
		 try {
			 // Removes only rows whose ismaoye tag is 'zkungfu', such as the one saveMaoyeVip
			 // writes.
			 db.execSQL("delete  from "+getTbName()+" where  ismaoye= 'zkungfu'");
		 }catch (Exception e) {
				SystemUtil.Log(e);
			}
	 }

	/**
	 * Answers true when at least one row carries the 'zkungfu' tag, and false on any query
	 * failure. The finally block closes the cursor and calls closeDB on every path, including the
	 * return from the catch.
	 */
	public boolean exisVip() {
		Cursor cursor = null;	
		boolean bol = false;
		try {
			
			cursor = db.rawQuery("select * from " +this.getTbName() + " where ismaoye = 'zkungfu'", null);	
			if(cursor.getCount()>0){
				bol = true;
			}
			    
		    
		}catch(Exception e) {
		   return false;
		}finally{
			if(cursor != null){
			   cursor.close();
		    }
			this.closeDB();
		}
		return bol;
	}
	
	
	/**
	 * Inserts at most one row per vid. If a row with this vid already exists, or the lookup itself
	 * fails, it returns false without writing. A failed insert is swallowed and also yields false.
	 * The outer finally closes the cursor and calls closeDB even after those early returns.
	 */
	public boolean save(Vip vip,String ismaoye)
    {
	  Cursor cursor = null;	
	  boolean bol = false;
	try {
	try {
		cursor = db.rawQuery("select * from " +this.getTbName() + " where vid = ?",
				new String[]{String.valueOf(vip.getVid())});	
		if(cursor.getCount()>0){
			return bol;
		}
	}catch (Exception e) {
		SystemUtil.Log(e);
		return bol;
	}
	try {
		// Placeholder layout fills all 33 columns: 16 bound values for positions 0-15, a literal
		// '0' for back at 16, 8 bound values from advtitle at 17 to priority at 24, a literal 0
		// for distance at 25, then 7 bound values from vcartype at 26 to ismaoye at 32.
		String sql = "insert into "+getTbName()+" values("
			+"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0',"
			+"?,?,?,?,?,?,?,?,0,"
			+"?,?,?,?,?,?,?)"
		    ;
		// The vip time is stored as getTime's yyyy-MM-dd text, so ordering by vipdate puts the
		// newest first.
		Object[] args = new Object[]{
			String.valueOf(vip.getMname()),
			String.valueOf(SystemUtil.getImageSrc(vip.getImageSrc())),
			String.valueOf(vip.getMcid().intValue()),
			String.valueOf(vip.getVid().intValue()),
			String.valueOf(vip.getAddressName()),
			String.valueOf(vip.getBarCodeType().intValue()),
			String.valueOf(vip.getDescription()),
			String.valueOf(vip.getVname()),
			String.valueOf(vip.getVtype()),
			String.valueOf(vip.getVnumber()),
			String.valueOf(vip.getRelationmobile()),
			getUvid(vip),
			String.valueOf(vip.getAid().intValue()),
			String.valueOf(vip.getLatitude()),
			String.valueOf(vip.getLongitude()),
			String.valueOf(vip.getLocation()),
			isStrNull(vip.getAdvtitle()),
			isStrNull(vip.getAdvdesc()),
			isStrNull(vip.getShowmsg()),
			String.valueOf(vip.getVway()),
			String.valueOf(vip.getIsAudit()),
			String.valueOf(SystemUtil.getInteger(vip.getCid())),
			getTime(vip),
			vip.getPriority(),
			String.valueOf(vip.getVcardtype()),
			String.valueOf(vip.getBindmsg()),
			String.valueOf(vip.getIsUpload()),
			String.valueOf(SystemUtil.getImageSrc(vip.getXmlPath())),
			String.valueOf(vip.getShare()),
			String.valueOf(SystemUtil.isStrNull(vip.getMcdescription())),
			String.valueOf(ismaoye)
		};
		
		// The args array must stay in step with the placeholders: 31 bound values plus the two
		// literals make the 33 columns.
		db.execSQL(sql, args);
		bol = true;
	} catch (Exception e) {
		
	}
	}finally{
		if(cursor != null){
		   cursor.close();
	    }
		this.closeDB();
	}
  return bol;		
}

/**
 * Writes the value that sortId "3" in loadAllDate sorts by. The int is spliced into the SQL while
 * vid is bound. It returns true as soon as execSQL returns, even if no row matched.
 */
public boolean updateDistance(String vid,int distance) {
  boolean bol = false;
  try {
	  String sql = "update "+getTbName()+" set distance = "
	  +distance+" where vid = ?";
	  db.execSQL(sql, new Object[]{String.valueOf(vid)});
	  bol = true;
  } catch (Exception e) {
	  SystemUtil.Log(e);
  }
  return bol;
}

	 /**
	  * Despite the parameter name, it filters on the ismaoye tag column. Each matching row
	  * replaces the map, so the result holds only the last row, or is empty when nothing matches.
	  * istake here is the raw column 11 text, not a label.
	  */
	 public java.util.WeakHashMap<String, Object> loadByUserName(String maoye)
	    {
		    Cursor cursor = null;
	   	    WeakHashMap<String, Object> oDiscountMap= new WeakHashMap<String, Object>();
	   	    try {
				cursor = db.rawQuery("select * from " +this.getTbName() +" where ismaoye = ? ",
				new String[]{String.valueOf(maoye)});
				cursor.moveToFirst();	
				while (!cursor.isAfterLast()) {
					oDiscountMap = new WeakHashMap<String, Object>();
					oDiscountMap.put("name",	cursor.getString(0));
				    oDiscountMap.put("img",	cursor.getString(1));
				    oDiscountMap.put("mcid",	cursor.getString(2));
				    oDiscountMap.put("vid",	cursor.getString(3));
				    oDiscountMap.put("addressname",	cursor.getString(4));
				    oDiscountMap.put("barcodetype",	cursor.getString(5));
				    oDiscountMap.put("description",	cursor.getString(6));
				    oDiscountMap.put("vname",	cursor.getString(7));
				    oDiscountMap.put("vtype",	cursor.getString(8));
				    oDiscountMap.put("vnumber",	cursor.getString(9));
				    oDiscountMap.put("tel",	cursor.getString(10));
				    oDiscountMap.put("istake",	cursor.getString(11));
				    oDiscountMap.put("latitude",	cursor.getString(13));
				    oDiscountMap.put("longitude",	cursor.getString(14));
				    oDiscountMap.put("location",	cursor.getString(15));
				    oDiscountMap.put("advdesc",	cursor.getString(18));
				    oDiscountMap.put("showmsg",	cursor.getString(19));
				    oDiscountMap.put("istake",	cursor.getString(11));
				    oDiscountMap.put("advtitle",	cursor.getString(17));  
				    oDiscountMap.put("vway",	cursor.getString(20));  
				    oDiscountMap.put("isAudit",	cursor.getString(21)); 
				    oDiscountMap.put("cid",	cursor.getString(22)); 
				    oDiscountMap.put("xmlpath", cursor.getString(29));
				    oDiscountMap.put("share", cursor.getInt(30));
				    oDiscountMap.put("mcdescription", cursor.getString(31));
				    cursor.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			}finally{
				if(cursor != null){
				   cursor.close();
			    }
			}
			return oDiscountMap;
	    }
	 /**
	  * Appends one map per card whose vway equals caty to the caller's list. The join with tbname
	  * makes isstats, read at index 33 after the 33 table columns, hold the vid only when tbname
	  * has a row for this vid and username.
	  */
	 public void loadAllDistance(ArrayList<WeakHashMap<String,Object>> vipMapList,int caty,String tbname,double longitude,double latitude,String username)
	    {		   
		 Cursor cursor = null;	
	  	    try {
	  	    	  String sql="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					+tbname+" msg on vip.vid=msg.vid and msg.username = ?  where vip.vway='"+caty+"'";
					cursor = db.rawQuery(sql, new String[]{String.valueOf(username)});
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						WeakHashMap<String, Object> gpayDiscountMap = new WeakHashMap<String, Object>();
					    gpayDiscountMap.put("name",	cursor.getString(0));
					    gpayDiscountMap.put("img",	cursor.getString(1));
					    gpayDiscountMap.put("mcid",	cursor.getString(2));
					    gpayDiscountMap.put("vid",	cursor.getString(3));
					    gpayDiscountMap.put("addressname",	cursor.getString(4));
					    gpayDiscountMap.put("barcodetype",	cursor.getString(5));
					    gpayDiscountMap.put("description",	cursor.getString(6));
					    gpayDiscountMap.put("vname",	cursor.getString(7));
					    gpayDiscountMap.put("vtype",	cursor.getString(8));
					    gpayDiscountMap.put("vnumber",	cursor.getString(9));
					    gpayDiscountMap.put("tel",	cursor.getString(10));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("advdesc",	cursor.getString(18));
					    gpayDiscountMap.put("showmsg",	cursor.getString(19));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("advtitle",	cursor.getString(17));  
					    gpayDiscountMap.put("vway",	cursor.getString(20));  
					    gpayDiscountMap.put("isAudit",	cursor.getString(21)); 
					    gpayDiscountMap.put("cid",	cursor.getString(22)); 
					    gpayDiscountMap.put("xmlpath", cursor.getString(29));
					    gpayDiscountMap.put("share", cursor.getInt(30));
					    gpayDiscountMap.put("mcdescription",cursor.getString(31));
					    // A missing join partner yields null here. Null, "", "null" and "0" all
					    // count as not taken; any other value becomes the first label when caty is
					    // 0 and the second label otherwise. Either way it replaces the raw istake
					    // put earlier.
					    String istake = cursor.getString(33);
					    if(istake==null ||"".equals(istake) ||"null".equals(istake) ||"0".equals(istake)){
					    	gpayDiscountMap.put("istake","");
					    }else{
					    	if(caty==0){
					    		gpayDiscountMap.put("istake","已申请");
					    	}else{
					    		gpayDiscountMap.put("istake","已绑定");
					    	}
					    }
					    // Distance is computed live rather than read from column 25: longitude
					    // first, then latitude, for both points, and truncated by the cast (1234.9
					    // becomes 1234). An unparsable coordinate throws, which is logged and ends
					    // the loop, leaving earlier rows in the list.
					    int distance = (int)SystemUtil.getDistanceOfTwoPoints(longitude,latitude,Double.parseDouble(cursor.getString(14)),Double.parseDouble(cursor.getString(13)));
					    gpayDiscountMap.put("distance",distance);	
					    vipMapList.add(gpayDiscountMap);
					    cursor.moveToNext();
					}
				} catch (Exception e) {
					SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",e.getMessage(), "e");
				}finally{
					if(cursor != null){
					   cursor.close();
				    }
				}
				
	    }
	 /**
	  * sortId null or "0" keeps the stored order; "1" orders by vipdate, newest first; "2" orders by priority, highest first; "3"
	  * orders by stored distance, ascending. distance is only filled for "3", from column 25
	  * through SystemUtil.getDistance, and is "" otherwise.
	  */
	 public void loadAllDate(ArrayList<WeakHashMap<String,Object>> vipMapList,int caty,String tbname,String sortId,String username)
	    {		   
		 Cursor cursor = null;	
	  	    try {
	  	    	  String sql=null;
	  	    	  // For sortIds "1" to "3" only username is bound and caty is spliced into the
	  	    	  // WHERE clause; the "0"/null branch replaces args so that caty is bound as a
	  	    	  // second string argument.
	  	    	  String[] args = new String[]{String.valueOf(username)};
	  	    	  if("1".equals(sortId)){
	  	    		  sql ="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					  +tbname+" msg on vip.vid=msg.vid and msg.username = ?  where vip.vway="+caty+" ORDER BY vipdate desc";
	  	    	  }else if("2".equals(sortId)){
	  	    		  sql ="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					  +tbname+" msg on vip.vid=msg.vid and msg.username = ?  where vip.vway="+caty+" ORDER BY priority desc";
	  	    	  }else if("3".equals(sortId)){
	  	    		  sql ="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					  +tbname+" msg on vip.vid=msg.vid and msg.username = ? where vip.vway="+caty+" ORDER BY distance";
	  	    	  }else if(sortId == null || "0".equals(sortId)){
	  	    		  sql ="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					  +tbname+" msg on vip.vid=msg.vid and msg.username = ? where vip.vway = ?";
	  	    		  args = new String[]{String.valueOf(username), String.valueOf(caty)};
	  	    	  }
	  	    	  // an unknown sortId leaves the cursor null; the resulting exception is logged below
	  	    	  if(sql != null){
					cursor = db.rawQuery(sql, args);
	  	    	  }
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						WeakHashMap<String, Object> gpayDiscountMap = new WeakHashMap<String, Object>();
					    gpayDiscountMap.put("name",	cursor.getString(0));
					    gpayDiscountMap.put("img",	cursor.getString(1));
					    gpayDiscountMap.put("mcid",	cursor.getString(2));
					    gpayDiscountMap.put("vid",	cursor.getString(3));
					    gpayDiscountMap.put("addressname",	cursor.getString(4));
					    gpayDiscountMap.put("barcodetype",	cursor.getString(5));
					    gpayDiscountMap.put("description",	cursor.getString(6));
					    gpayDiscountMap.put("vname",	cursor.getString(7));
					    gpayDiscountMap.put("vtype",	cursor.getString(8));
					    gpayDiscountMap.put("vnumber",	cursor.getString(9));
					    gpayDiscountMap.put("tel",	cursor.getString(10));
					    gpayDiscountMap.put("advdesc",	cursor.getString(18));
					    gpayDiscountMap.put("showmsg",	cursor.getString(19));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("advtitle",	cursor.getString(17));  
					    gpayDiscountMap.put("vway",	cursor.getString(20));  
					    gpayDiscountMap.put("isAudit",	cursor.getString(21)); 
					    gpayDiscountMap.put("cid",	cursor.getString(22)); 
					    gpayDiscountMap.put("xmlpath", cursor.getString(29));
					    gpayDiscountMap.put("share", cursor.getInt(30));
					    gpayDiscountMap.put("mcdescription", cursor.getString(31));
					    // Same taken-label rule as loadAllDistance: isstats decides the label, and
					    // only caty 0 yields the first one.
					    String istake = cursor.getString(33);
					    if(istake==null ||"".equals(istake) ||"null".equals(istake) ||"0".equals(istake)){
					    	gpayDiscountMap.put("istake","");
					    }else{
					    	if(caty==0){
					    		gpayDiscountMap.put("istake","已申请");
					    	}else{
					    		gpayDiscountMap.put("istake","已绑定");
					    	}
					    }
					    if("3".equals(sortId)){
					    	gpayDiscountMap.put("distance",SystemUtil.getDistance(cursor.getInt(25)));
						}else{
							gpayDiscountMap.put("distance","");
						}
					    vipMapList.add(gpayDiscountMap);
					    cursor.moveToNext();
					}
				} catch (Exception e) {
					SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",e.getMessage(), "e");
				}finally{
					if(cursor != null){
					   cursor.close();
				    }
				}
				
	    }
	    /**
	     * A missing vip time falls back to the current date, so every row written by save has a
	     * vipdate for sortId "1" to order by.
	     */
	    private String getTime(Vip vip){
	    	if(vip.getTime()!=null){
	    		return SystemUtil.getVipDateString(vip.getTime());
	    	}else{
	    		return SystemUtil.getVipDateString(new Date());
	    	}
	    }
	    /**
	     * A non-null, non-zero uvid becomes the applyed text resource, which is the same value
	     * apply writes. Anything else becomes "", which getUvid(String) later reads back as 0.
	     */
	    private String getUvid(Vip vip){
		  if( vip.getUvid() != null && vip.getUvid().intValue() != 0){
			  return context.getString(R.string.applyed);
		  }else
		  {
			  return "";
		  }
	    }
	    /**
	     * Reverse direction for loadVipByMcid: any non-empty istake text other than "0" counts as
	     * 1, while null, "" or "0" counts as 0.
	     */
	    private int getUvid(String uvid){
	    	if( uvid != null && !uvid.equals("") && !uvid.equals("0")){
				return 1;
			}else
			{
				return 0;
			}
	    }
		   /**
		    * Matches img exactly against imageSrc. Like loadByUserName, it returns only the last
		    * matching row, or an empty map when there is none.
		    */
		   public java.util.WeakHashMap<String, Object> loadByimageSrc(String imageSrc){
		    	Cursor cursor = null;
		   	    WeakHashMap<String, Object> gpayDiscountMap= new WeakHashMap<String, Object>();
		   	    try {
					cursor = db.rawQuery("select * from " +this.getTbName() +" where img = ? ", new String[]{String.valueOf(imageSrc)});
					cursor.moveToFirst();	
					while (!cursor.isAfterLast()) {
						 gpayDiscountMap= new WeakHashMap<String, Object>();
						 gpayDiscountMap.put("name",	cursor.getString(0));
					    gpayDiscountMap.put("img",	cursor.getString(1));
					    gpayDiscountMap.put("mcid",	cursor.getString(2));
					    gpayDiscountMap.put("vid",	cursor.getString(3));
					    gpayDiscountMap.put("addressname",	cursor.getString(4));
					    gpayDiscountMap.put("barcodetype",	cursor.getString(5));
					    gpayDiscountMap.put("description",	cursor.getString(6));
					    gpayDiscountMap.put("vname",	cursor.getString(7));
					    gpayDiscountMap.put("vtype",	cursor.getString(8));
					    gpayDiscountMap.put("vnumber",	cursor.getString(9));
					    gpayDiscountMap.put("tel",	cursor.getString(10));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("latitude",	cursor.getString(13));
					    gpayDiscountMap.put("longitude",cursor.getString(14));
					    gpayDiscountMap.put("location",	cursor.getString(15));
					    gpayDiscountMap.put("advdesc",	cursor.getString(18));
					    gpayDiscountMap.put("showmsg",	cursor.getString(19));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("advtitle",	cursor.getString(17));  
					    gpayDiscountMap.put("vway",	cursor.getString(20));  
					    gpayDiscountMap.put("isAudit",	cursor.getString(21)); 
					    gpayDiscountMap.put("cid",	cursor.getString(22)); 
					    gpayDiscountMap.put("xmlpath", cursor.getString(29));
					    gpayDiscountMap.put("share", cursor.getInt(30));
					    gpayDiscountMap.put("mcdescription", cursor.getString(31));
					    cursor.moveToNext();
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}finally{
					if(cursor != null){
					   cursor.close();
				    }
					
				}
				return gpayDiscountMap;
		    }
	/**
	 * Builds a UserVip from a loader map. Numeric fields are parsed by the local isIntNull and
	 * isDoubleNull, so a vid of "12" becomes 12 while an absent or non-numeric one becomes 0.
	 * recStatus is always set to "D". Keys that the loaders here never put, such as idcard,
	 * balance or starttime, get whatever the SystemUtil helpers make of a missing value.
	 */
	public UserVip stringAtoObjecta(WeakHashMap<String, Object> gpayDiscountMap) {
		UserVip uservipObj = new UserVip();
		uservipObj.setVid(isIntNull(SystemUtil.isStrNull(gpayDiscountMap.get("vid"))));
		uservipObj.setVname(SystemUtil.isStrNull(gpayDiscountMap.get("vname")));
		uservipObj.setVnumber(SystemUtil.isStrNull(gpayDiscountMap.get("vnumber")));
		uservipObj.setMname(SystemUtil.isStrNull(gpayDiscountMap.get("name")));
		uservipObj.setIdcard(SystemUtil.isStrNull(gpayDiscountMap.get("idcard")));
		uservipObj.setIntegral(isDoubleNull(SystemUtil.isStrNull(gpayDiscountMap.get("integral"))));
		uservipObj.setBalance(isDoubleNull(SystemUtil.isStrNull(gpayDiscountMap.get("balance"))));
		uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(gpayDiscountMap.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(gpayDiscountMap.get("endtime"))));
		uservipObj.setImageSrc(SystemUtil.isStrNull(gpayDiscountMap.get("img")));
		uservipObj.setMerImageSrc(SystemUtil.isStrNull(gpayDiscountMap.get("vipbackimagesrc")));
		uservipObj.setVtype(SystemUtil.isStrNull(gpayDiscountMap.get("vtype")));
		uservipObj.setDescription(SystemUtil.isStrNull(gpayDiscountMap.get("description")));
		uservipObj.setPhone(SystemUtil.isStrNull(gpayDiscountMap.get("tel")));
		uservipObj.setLocation(SystemUtil.isStrNull(gpayDiscountMap.get("location")));
		uservipObj.setUseNum(SystemUtil.isStrNull(gpayDiscountMap.get("usernum")));
		uservipObj.setRecStatus("D");
		uservipObj.setAdvtitle(SystemUtil.isStrNull(gpayDiscountMap.get("advtitle")));
		uservipObj.setAdvdesc(SystemUtil.isStrNull(gpayDiscountMap.get("advdesc")));
		uservipObj.setShowmsg(SystemUtil.isStrNull(gpayDiscountMap.get("showmsg")));
		uservipObj.setCid(isIntNull(SystemUtil.isStrNull(gpayDiscountMap.get("cid"))));
		uservipObj.setVway(isIntNull(SystemUtil.isStrNull(gpayDiscountMap.get("vway"))));
		uservipObj.setMcid(isIntNull(SystemUtil.isStrNull(gpayDiscountMap.get("mcid"))));
		uservipObj.setVipxml(SystemUtil.isStrNull(gpayDiscountMap.get("xmlpath")));
		uservipObj.setLatitude(isDoubleNull(SystemUtil.isStrNull(gpayDiscountMap.get("latitude"))));
		uservipObj.setLongitude(isDoubleNull(SystemUtil.isStrNull(gpayDiscountMap.get("longitude"))));
		uservipObj.setMcdescription(SystemUtil.isStrNull(gpayDiscountMap.get("mcdescription")));
		return uservipObj;
	}
	/**
	 * Converts a UserVip into a Vip of the kind save accepts. Most fields pass through SystemUtil
	 * helpers. bindmsg is copied as is, and latitude and longitude use the local isDoubleNull, so
	 * bad text there gives 0.0.
	 */
	public Vip stringAtoVip(UserVip vipObj) {
		Vip vip = new Vip();
		vip.setMname(SystemUtil.isStrNull(vipObj.getMname()));
		vip.setImageSrc(SystemUtil.getImageSrc(vipObj.getImageSrc()));
		vip.setMcid(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getMcid()))));
		vip.setVid(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getVid()))));
		vip.setAddressName(SystemUtil.isStrNull(vipObj.getAddress()));
		vip.setBarCodeType(SystemUtil.isIntNull(SystemUtil.isStringNull(vipObj.getBarCodeType())));
		vip.setDescription(SystemUtil.isStrNull(vipObj.getDescription()));
		vip.setVname(SystemUtil.isStrNull(vipObj.getVname()));
		vip.setVtype(SystemUtil.isStrNull(vipObj.getVtype()));
		vip.setVnumber(SystemUtil.isStrNull(vipObj.getVnumber()));
		vip.setRelationmobile(SystemUtil.isStrNull(vipObj.getRelationmobile()));
		vip.setAid(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getAid()))));
		vip.setLatitude(isDoubleNull((SystemUtil.isStrNull(vipObj.getLatitude()))));
		vip.setLongitude(isDoubleNull((SystemUtil.isStrNull(vipObj.getLongitude()))));
		vip.setLocation((SystemUtil.isStrNull(vipObj.getLocation())));
		vip.setRecName(SystemUtil.isStrNull(vipObj.getRecName()));
		vip.setAdvtitle(SystemUtil.isStrNull(vipObj.getAdvtitle()));
		vip.setAdvdesc(SystemUtil.isStrNull(vipObj.getAdvdesc()));
		vip.setShowmsg(SystemUtil.isStrNull(vipObj.getShowmsg()));
		vip.setVway(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getVway()))));
		vip.setIsAudit(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getIsAudit()))));
        vip.setCid(SystemUtil.isIntNull((SystemUtil.isStringNull(vipObj.getCid()))));
        vip.setVcardtype(SystemUtil.isStrNull(vipObj.getVcardtype()));
        vip.setBindmsg(vipObj.getBindmsg());
        vip.setXmlPath(SystemUtil.isStrNull(vipObj.getXmlPath()));
        vip.setShare(SystemUtil.isIntNull(SystemUtil.isStringNull(vipObj.getShare())));
        vip.setMcdescription(SystemUtil.isStrNull(vipObj.getMcdescription()));
		return vip;
	}
		   /**
		    * Loads the card with this vid and vway, joined as in loadAllDistance, and appends it
		    * to the list. Unlike the other join loaders it adds vcartype from column 26 and always
		    * sets distance to "". The taken label depends on vway.
		    */
		   public void loadAll(ArrayList<WeakHashMap<String,Object>> vipMapList,int vway,String tabname ,String username,String vid)
		    {
			    Cursor cursor = null;	
		  	    try {
		  	    	 String sql="select vip.*,  msg.vid as isstats  from "+getTbName()+" vip left join  "
					 +tabname+" msg on vip.vid=msg.vid and msg.username = ? where vip.vway="+vway+" and vip.vid = ?";
						cursor = db.rawQuery(sql, new String[]{String.valueOf(username), String.valueOf(vid)});	
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							WeakHashMap<String, Object> gpayDiscountMap = new WeakHashMap<String, Object>();
						    gpayDiscountMap.put("name",	cursor.getString(0));
						    gpayDiscountMap.put("img",	cursor.getString(1));
						    gpayDiscountMap.put("mcid",	cursor.getString(2));
						    gpayDiscountMap.put("vid",	cursor.getString(3));
						    gpayDiscountMap.put("addressname",	cursor.getString(4));
						    gpayDiscountMap.put("barcodetype",	cursor.getString(5));
						    gpayDiscountMap.put("description",	cursor.getString(6));
						    gpayDiscountMap.put("vname",	cursor.getString(7));
						    gpayDiscountMap.put("vtype",	cursor.getString(8));
						    gpayDiscountMap.put("vnumber",	cursor.getString(9));
						    gpayDiscountMap.put("tel",	cursor.getString(10));
						    gpayDiscountMap.put("advdesc",	cursor.getString(18));
						    gpayDiscountMap.put("showmsg",	cursor.getString(19));
						    gpayDiscountMap.put("istake",	cursor.getString(11));
						    gpayDiscountMap.put("advtitle",	cursor.getString(17));  
						    gpayDiscountMap.put("vway",	cursor.getString(20));  
						    gpayDiscountMap.put("isAudit",	cursor.getString(21)); 
						    gpayDiscountMap.put("cid",	cursor.getString(22)); 
						    gpayDiscountMap.put("vcartype",	cursor.getString(26)); 
						    String istake = cursor.getString(33);
						    if(istake==null ||"".equals(istake) ||"null".equals(istake) ||"0".equals(istake)){
						    	gpayDiscountMap.put("istake","");
						    }else{
						    	if(vway==0){
						    		gpayDiscountMap.put("istake","已申请");
						    	}else{
						    		gpayDiscountMap.put("istake","已绑定");
						    	}
						    }
						    gpayDiscountMap.put("distance","");
						    vipMapList.add(gpayDiscountMap);
						    cursor.moveToNext();
						}
					} catch (Exception e) {
						SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",e.getMessage(), "e");
					}finally{
						if(cursor != null){
						   cursor.close();
					    }
					}
					
		    }
		   /**
		    * Filters by vway and, when tv is non-empty and not "null", by a substring match on
		    * name or vname, with tv wrapped in % signs. Otherwise every row of that vway is
		    * returned. No join is made, so istake stays the raw column text.
		    */
		   public void searchLoadAll(ArrayList<WeakHashMap<String,Object>> vipMapList,int vway,String tv)
		    {
			    Cursor cursor = null;	
		  	    try {
		  	    	if(tv!=null&&!"".equals(tv)&&!"null".equals(tv)){
		  	    		
		  	    		cursor = db.rawQuery("select * from " +this.getTbName() +" where vway = "+vway + " and (name like ? or vname like ?)", new String[]{"%"+tv+"%", "%"+tv+"%"});	 
		  	    	}else{
		  	    		cursor = db.rawQuery("select * from " +this.getTbName() +" where vway = "+vway, null);
		  	    	}
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						WeakHashMap<String, Object> gpayDiscountMap = new WeakHashMap<String, Object>();
					    gpayDiscountMap.put("name",	cursor.getString(0));
					    gpayDiscountMap.put("img",	cursor.getString(1));
					    gpayDiscountMap.put("mcid",	cursor.getString(2));
					    gpayDiscountMap.put("vid",	cursor.getString(3));
					    gpayDiscountMap.put("addressname",	cursor.getString(4));
					    gpayDiscountMap.put("barcodetype",	cursor.getString(5));
					    gpayDiscountMap.put("description",	cursor.getString(6));
					    gpayDiscountMap.put("vname",	cursor.getString(7));
					    gpayDiscountMap.put("vtype",	cursor.getString(8));
					    gpayDiscountMap.put("vnumber",	cursor.getString(9));
					    gpayDiscountMap.put("tel",	cursor.getString(10));
					    gpayDiscountMap.put("istake",	cursor.getString(11));
					    gpayDiscountMap.put("advdesc",	cursor.getString(18));
					    gpayDiscountMap.put("showmsg",	cursor.getString(19));
					    // advtitle takes the istake text instead of column 17 when that text is
					    // longer than one character; "0" or "" falls back to column 17. A null
					    // istake throws here, which is logged and ends the scan with the rows
					    // added so far.
					    if(cursor.getString(11).length()>1){
					    	 gpayDiscountMap.put("advtitle",	cursor.getString(11));
					    }else{
					    	gpayDiscountMap.put("advtitle",	cursor.getString(17));  
					    }
					   
					    gpayDiscountMap.put("vway",	cursor.getString(20));  
					    gpayDiscountMap.put("isAudit",	cursor.getString(21)); 
					    gpayDiscountMap.put("cid",	cursor.getString(22)); 
					    vipMapList.add(gpayDiscountMap);
					    cursor.moveToNext();
					}
				} catch (Exception e) {
					SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",e.getMessage(), "e");
				}finally{
					if(cursor != null){
					   cursor.close();
				    }
				}
				
		    }
		   /**
		    * Turns null into "" so that optional advert text is bound as empty text rather than
		    * null.
		    */
		   private String isStrNull(String _str){
		   	if(_str==null){
		   		return "";
		   	}else{
		   		return _str;
		   	}
		   }
		   /**
		    * Gives 0 for null or unparsable text: "23.5" becomes 23.5, while "" or "abc" becomes
		    * 0.0.
		    */
		   private double isDoubleNull(String _str ){
				double i = 0;
				try{
					if(_str!=null){
						i = Double.parseDouble(_str);
					}
				}catch(NumberFormatException e){
					
				}
				return i;
			}
			/**
			 * Same rule for int: "906" becomes 906, while "9.5" or "" becomes 0.
			 */
			private int isIntNull(String _str ){
				int i = 0;
				try{
					if(_str!=null){
						i = Integer.parseInt(_str);
					}
				}catch(NumberFormatException e){
					
				}
				return i;
			}
		 /**
		  * Looks the row up by the vid column, whatever the parameter is called, and returns null
		  * when no row matches. barcodetype, latitude and longitude are parsed strictly, so bad
		  * text there throws after the Vip already exists; the exception is logged and the partly
		  * filled Vip is returned.
		  */
		 public Vip loadVipByMcid(String mcid) {
			 Cursor cursor = null;	
			 Vip gpayDiscountMap =null;
		  	    try {
						cursor = db.rawQuery("select * from " +this.getTbName() +" where vid = ?", new String[]{String.valueOf(mcid)});	
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							 gpayDiscountMap= new Vip();
						 gpayDiscountMap.setMname(	cursor.getString(0));
					    gpayDiscountMap.setImageSrc(	cursor.getString(1));
					    gpayDiscountMap.setMcid(isIntNull(cursor.getString(2)));
					    gpayDiscountMap.setVid(isIntNull(cursor.getString(3)));
					    gpayDiscountMap.setAddressName(	cursor.getString(4));
					    gpayDiscountMap.setBarCodeType(Integer.parseInt(cursor.getString(5)));
					    gpayDiscountMap.setDescription(	cursor.getString(6));
					    gpayDiscountMap.setVname(	cursor.getString(7));
					    gpayDiscountMap.setVtype(	cursor.getString(8));
					    gpayDiscountMap.setVnumber(	cursor.getString(9));
					    gpayDiscountMap.setRelationmobile(	cursor.getString(10));
					    gpayDiscountMap.setUvid(getUvid(cursor.getString(11)));
					    gpayDiscountMap.setAid(isIntNull(cursor.getString(12)));
					    gpayDiscountMap.setLatitude(Double.parseDouble(cursor.getString(13)));
					    gpayDiscountMap.setLongitude(Double.parseDouble(cursor.getString(14)));
					    gpayDiscountMap.setLocation(	cursor.getString(15));
					    gpayDiscountMap.setRecName(cursor.getString(16));
					    gpayDiscountMap.setAdvtitle(	cursor.getString(17));  
					    gpayDiscountMap.setAdvdesc(	cursor.getString(18));
					    gpayDiscountMap.setShowmsg(	cursor.getString(19));   
					    gpayDiscountMap.setVway(isIntNull(cursor.getString(20))); 
					    gpayDiscountMap.setIsAudit(isIntNull(cursor.getString(21)));
					    gpayDiscountMap.setCid(isIntNull(cursor.getString(22)));
					    // Columns 23 to 25 (vipdate, priority, distance) and 32 (ismaoye) are not
					    // copied into the Vip.
					    gpayDiscountMap.setVcardtype(cursor.getString(26));
					    gpayDiscountMap.setBindmsg(cursor.getString(27));
					    gpayDiscountMap.setIsUpload(isIntNull(cursor.getString(28)));
					    gpayDiscountMap.setXmlPath(cursor.getString(29));
					    gpayDiscountMap.setShare(cursor.getInt(30));
					    gpayDiscountMap.setMcdescription(cursor.getString(31));
						}
					} catch (Exception e) {
						SystemUtil.Log("MerchantVipDBHelper.loadVipByMcid",e.getMessage(), "e");
					}finally{
						if(cursor != null){
						   cursor.close();
					    }
					}
					return gpayDiscountMap;
			    }
		  

			    /**
			     * Creates only the 23 base columns, name at 0 through cid at 22, with istake at 11
			     * and back at 16. IF NOT EXISTS leaves an existing table untouched. It runs on the
			     * db argument, and the constructor passes the inherited handle.
			     */
			    public void onCreate(SQLiteDatabase db){
			   		SystemUtil.Log("vipApply","vip tablebase(set):"+this.getTbName(), "e");
			   		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (name VARCHAR,img VARCHAR,mcid VARCHAR, vid VARCHAR, " 
								+" addressname VARCHAR, barcodetype VARCHAR, description VARCHAR, vname VARCHAR, vtype VARCHAR, vnumber VARCHAR, tel VARCHAR, istake VARCHAR, aid VARCHAR," 
								+"latitude VARCHAR,longitude VARCHAR,location VARCHAR,back VARCHAR ,advtitle VARCHAR ,advdesc VARCHAR ,showmsg VARCHAR ,vway  INTEGER,isAudit VARCHAR,cid VARCHAR)");
			   }
			   /**
			    * Sets istake for that vid to the bingding string resource; errors are logged, not
			    * thrown.
			    */
			   public void bingding(String vid){
				   try {
					   db.execSQL("update "+ getTbName()+" set istake = ?  where vid = ?", new Object[]{context.getString(R.string.bingding), String.valueOf(vid)});
				   } catch (Exception e) {
					   	SystemUtil.Log(e);
				   }
			   }
			  
		   /**
		    * Sets istake to the same applyed text that save writes through getUvid(Vip). Unlike
		    * bingding it has no try block, so SQL errors reach the caller.
		    */
		   public void apply(String vid){
			   db.execSQL("update "+ getTbName()+" set istake = ?  where vid = ?", new Object[]{context.getString(R.string.applyed), String.valueOf(vid)});   
		   }
		   
		   /**
		    * Writes "0", which getUvid(String) reads as not taken and which, being one character,
		    * sends searchLoadAll back to column 17 for advtitle.
		    */
		   public void cancelApply(String vid){
			   db.execSQL("update "+ getTbName()+" set istake = '0'  where vid = ?", new Object[]{String.valueOf(vid)});   
		   }
		  
		  
		   /**
		    * Resets back to '0' on every row of the table, not just one vid.
		    */
		   public void stop(){
			   db.execSQL("update "+ getTbName()+" set back = '0' ");   
		   }
		   /**
		    * For this vid only, back becomes '1' when the card's uvid is 0 and '0' otherwise.
		    */
		   public void backImage(Vip vip){
			 if( vip.getUvid() ==0)
			   {
				   db.execSQL("update "+ getTbName()+" set back = '1' where vid = ?", new Object[]{String.valueOf(vip.getVid())});
			   }else
			   {
				   db.execSQL("update "+ getTbName()+" set back = '0' where vid = ?", new Object[]{String.valueOf(vip.getVid())});
			   }
		   }
}
