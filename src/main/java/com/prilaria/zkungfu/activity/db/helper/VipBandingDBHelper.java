/*
 * Keeps a local SQLite copy of merchant VIP cards in a twenty-column text table, written from Vip
 * objects by save and read back either as a list of maps (loadAll) or as one Vip (loadVipByMcid).
 * The istake column records application state: apply writes the applied-marker resource text,
 * cancelApply writes '0', and the two getUvid methods convert between that text and the Vip's
 * numeric uvid. The back column is set by stop and backImage. Readers depend on the column
 * positions fixed in onCreate, and both loaders call closeDB when they finish.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VipBandingDBHelper extends DBHelper {
	/**
	 * Used to resolve the applied-marker string resource in save and apply.
	 */
	Context context;

	public VipBandingDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.context = context;
		this.setTbName(tbName);
		// Runs after setTbName so the CREATE statement uses the given table name.
		onCreate(db);
	}

	/**
	 * Columns are filled by position: index 11 (istake) gets the marker text or an empty string,
	 * index 16 (back) starts at "0", and 17 to 19 become empty strings instead of null. Any
	 * exception, such as a null Integer field reaching intValue, is caught and gives false.
	 */
	public boolean save(Vip vip) {
		boolean result = false;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into ").append(getTbName())
					.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			Object[] args = new Object[] {
					String.valueOf(vip.getMname()),
					this.getImageSrc(vip),
					String.valueOf(vip.getMcid().intValue()),
					String.valueOf(vip.getVid().intValue()),
					String.valueOf(vip.getAddressName()),
					String.valueOf(vip.getBarCodeType().intValue()),
					String.valueOf(vip.getDescription()),
					String.valueOf(vip.getVname()),
					String.valueOf(vip.getVtype()),
					String.valueOf(vip.getVnumber()),
					String.valueOf(vip.getRelationmobile()),
					this.getUvid(vip),
					String.valueOf(vip.getAid().intValue()),
					String.valueOf(vip.getLatitude()),
					String.valueOf(vip.getLongitude()),
					String.valueOf(vip.getLocation()),
					"0",
					this.isStrNull(vip.getAdvtitle()),
					this.isStrNull(vip.getAdvdesc()),
					this.isStrNull(vip.getShowmsg()) };
			db.execSQL(sql.toString(), args);
			SystemUtil.Log("vipApply", "merchantvipShowMessage of Save:"+this.isStrNull(vip.getShowmsg()),"v");
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A uvid of null or 0 becomes an empty string and any other value becomes the applied-marker
	 * text stored in istake; for example uvid 7 stores the marker and uvid 0 stores "".
	 */
	private String getUvid(Vip vip) {
		String uvid = "";
		if (vip.getUvid() != null && vip.getUvid() != 0) {
			uvid = context.getString(R.string.applyed);
		}
		return uvid;
	}

	/**
	 * Reverse mapping: any non-empty istake other than "0" reads back as 1, and empty, null or
	 * "0" reads back as 0.
	 */
	private int getUvid(String uvid) {
		int result = 0;
		if (uvid != null && !uvid.equals("") && !uvid.equals("0")) {
			result = 1;
		}
		return result;
	}

	/**
	 * Prefixes a non-empty image path with a fixed image base address; a null or empty path
	 * becomes an empty string.
	 */
	private String getImageSrc(Vip vip) {
		return vip.getImageSrc() != null && !"".equals(vip.getImageSrc()) ? "http://shop.example/image" + vip.getImageSrc()
				: "";
	}
	/**
	 * Appends one map per stored row to the caller's list without clearing it, so a second call on
	 * the same list adds the rows again; after an error, rows read before it stay in the list.
	 */
	public void loadAll(ArrayList<WeakHashMap<String,Object>> vipMapList){
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + this.getTbName(), null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				WeakHashMap<String,Object> vipMap = new WeakHashMap<String,Object>();
				vipMap.put("name", c.getString(0));
				vipMap.put("img", c.getString(1));
				vipMap.put("mcid", c.getString(2));
				vipMap.put("vid", c.getString(3));
				vipMap.put("addressname", c.getString(4));
				vipMap.put("barcodetype", c.getString(5));
				vipMap.put("description", c.getString(6));
				vipMap.put("vname", c.getString(7));
				vipMap.put("vtype", c.getString(8));
				vipMap.put("vnumber", c.getString(9));
				vipMap.put("tel", c.getString(10));
				vipMap.put("istake", c.getString(11));
				vipMap.put("advdesc", c.getString(18));
				vipMap.put("showmsg", c.getString(19));
				SystemUtil.Log("vipApply", "merchantvipShowMessage of get:  name="+c.getString(0)+"istake"+c.getString(11),"v");
				SystemUtil.Log("vipApply", "merchantvipShowMessage of get:  showmsg="+c.getString(19),"v");
				// An istake longer than one character, such as the marker text rather than '0' or
				// empty, becomes advtitle; otherwise the stored advtitle column 17 is used.
				if (c.getString(11).length() > 1) {
					vipMap.put("advtitle", c.getString(11));
				} else {
					vipMap.put("advtitle", c.getString(17));
				}
				vipMapList.add(vipMap);
				c.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("VipBandingDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (c != null) {
				c.close();
			}
			// Runs after every load, whether or not it failed.
			this.closeDB();
		}
	}
	/**
	 * Looks up by the vid column, not mcid, and returns a new Vip even when no row matches, with
	 * its fields left unset. A parse failure in a numeric column stops the filling and returns the
	 * partly filled Vip.
	 */
	public Vip loadVipByMcid(String vid){
		Cursor c = null;
		Vip vip = null;
		try {
			c = db.rawQuery("select * from " + this.getTbName() +" where vid =?" , new String[] { String.valueOf(vid) });
			c.moveToFirst();
			vip = new Vip();
			// only the first matching row is read
			if (!c.isAfterLast()) {
				vip.setMname(c.getString(0));
				vip.setImageSrc(c.getString(1));
				vip.setMcid(Integer.parseInt(c.getString(2)));
				vip.setVid(Integer.parseInt(c.getString(3)));
				vip.setAddressName(c.getString(4));
				vip.setBarCodeType(Integer.parseInt(c.getString(5)));
				vip.setDescription(c.getString(6));
				vip.setVname(c.getString(7));
				vip.setVtype(c.getString(8));
				vip.setVnumber(c.getString(9));
				vip.setRelationmobile(c.getString(10));
				// istake text is turned back into 0 or 1, so a stored uvid of 7 reads back as 1.
				vip.setUvid(this.getUvid(c.getString(11)));
				vip.setAid(Integer.parseInt(c.getString(12)));
				vip.setLatitude(Double.parseDouble(c.getString(13)));
				vip.setLongitude(Double.parseDouble(c.getString(14)));
				vip.setLocation(c.getString(15));
				// recName is taken from the back column.
				vip.setRecName(c.getString(16));
				vip.setAdvtitle(c.getString(17));
				vip.setAdvdesc(c.getString(18));
				vip.setShowmsg(c.getString(19));
				SystemUtil.Log("vipApply", "merchantvipShowMessage's vip save(vip.setShowmsg):"+c.getString(19),"v");
			}
		} catch (Exception e) {
			SystemUtil.Log("VipBandingDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (c != null) {
				c.close();
			}
			this.closeDB();
		}
		return vip;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// Twenty columns in all; save's placeholder count and the index reads in both loaders must
		// stay in step with this order.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(getTbName())
				.append(" (").append("name VARCHAR,")
				// 0
				.append("img VARCHAR,")// 1
				.append("mcid VARCHAR, ")// 2
				.append("vid VARCHAR, ")// 3
				.append("addressname VARCHAR, ")// 4
				.append("barcodetype VARCHAR, ").append("description VARCHAR, ")
				.append("vname VARCHAR, ")// 7
				.append("vtype VARCHAR, ")// 8
				.append("vnumber VARCHAR, ").append("tel VARCHAR, ")
				.append("istake VARCHAR, ").append("aid VARCHAR,")// 12
				.append("latitude VARCHAR,").append("longitude VARCHAR,")// 14
				.append("location VARCHAR,").append("back VARCHAR ,")
				.append("advtitle VARCHAR ,").append("advdesc VARCHAR ,")//18
				.append("showmsg VARCHAR )");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	private String isStrNull(String str){
		if(str == null){
			return "";
		}else {
			return str;
		}
	}
	/**
	 * Marks every row with this vid as applied by writing the marker text into istake.
	 */
	public void apply(String vid){
		String sql = "update " + this.getTbName() +" set istake = ? "
		+ " where vid = ?";
		db.execSQL(sql, new Object[] { context.getString(R.string.applyed), String.valueOf(vid) });
	}
	/**
	 * Resets istake to '0' for every row with this vid, which getUvid(String) reads back as 0.
	 */
	public void cancelApply(String vid){
		String sql = "update " + this.getTbName() +" set istake = '0' "
		+ " where vid = ?";
		db.execSQL(sql, new Object[] { String.valueOf(vid) });
	}
	/**
	 * Clears back on every row, with no filter.
	 */
	public void stop(){
		String sql = "update " + this.getTbName() +" set back = '0' ";
		db.execSQL(sql);
	}
	/**
	 * back becomes '1' when the Vip has uvid 0 and '0' otherwise, for all rows that share its vid.
	 */
	public void backImage(Vip vip){
		if(vip.getUvid() == 0){
			String sql = "update " + this.getTbName() +" set back = '1' where vid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(vip.getVid()) });
		}else{
			String sql = "update " + this.getTbName() +" set back = '0' where vid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(vip.getVid()) });
		}
	}
}
