/*
 * Caches merchant membership cards in a SQLite table, updating or inserting each by vid, and reads
 * them back as WeakHashMap rows for the card list. Both loaders build SQL with bound arguments and
 * hand it to load. load maps columns by position and marks cards the user already holds by
 * checking the user's own card table. Rows come back in table order unless loadAllDate asks for
 * date or priority order.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

/**
 * 商家会员卡列表的缓存（积分广场）：服务器返回的会员卡按返回的顺序存放，列表页只从这里读取。
 * Rows are read by column position, in the order of onCreate.
 */
public class MerchantVipBitDBHelper extends DBHelper {

	public MerchantVipBitDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (vid VARCHAR,mcid VARCHAR,cid VARCHAR,vname VARCHAR,name VARCHAR,img VARCHAR,"
				+ "advtitle VARCHAR,istake VARCHAR,uvid VARCHAR,vway VARCHAR,priority VARCHAR,"
				+ "vipdate VARCHAR,xmlpath VARCHAR)");
	}

	/**
	 * 保存会员卡；已有同一vid时更新那一行，列表中的位置不变
	 */
	public boolean save(Vip vip) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			String vid = String.valueOf(vip.getVid());
			// A card with a non-zero uvid is stored already marked with the applyed text. Other
			// cards store "" and are checked against the user table at load time.
			String istake = vip.getUvid() != null && vip.getUvid() != 0 ? getContext()
					.getString(R.string.applyed) : "";
			// A missing time is stamped with the save time, so loadAllDate's newest-first order
			// treats such cards as new.
			Date time = vip.getTime() != null ? vip.getTime() : new Date();
			// The order matches both the update's SET list and the insert's named column list,
			// with vid last for the update's where clause.
			Object[] args = new Object[] { String.valueOf(vip.getMcid()),
					SystemUtil.getInteger(vip.getCid()), vip.getVname(),
					vip.getMname(), SystemUtil.getImageSrc(vip.getImageSrc()),
					SystemUtil.isStrNull(vip.getAdvtitle()), istake,
					SystemUtil.getInteger(vip.getUvid()),
					SystemUtil.getInteger(vip.getVway()),
					SystemUtil.getInteger(vip.getPriority()),
					SystemUtil.isDateNull(time),
					SystemUtil.getImageSrc(vip.getXmlPath()), vid };
			cursor = this.db.rawQuery("select vid from " + this.getTbName()
					+ " where vid = ?", new String[] { vid });
			// Updating in place keeps the row's position, so a resaved card stays where it was in
			// the unsorted list.
			if (cursor.getCount() > 0) {
				this.db.execSQL("update " + this.getTbName()
						+ " set mcid = ?, cid = ?, vname = ?, name = ?, img = ?, advtitle = ?,"
						+ " istake = ?, uvid = ?, vway = ?, priority = ?, vipdate = ?, xmlpath = ?"
						+ " where vid = ?", args);
			} else {
				// vid goes first in the table but last in args, so the insert names its columns.
				this.db.execSQL("insert into " + this.getTbName()
						+ " (mcid,cid,vname,name,img,advtitle,istake,uvid,vway,priority,vipdate,xmlpath,vid)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
			}
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 删除一个分类的会员卡；cid为空、"null"或"0"（全部分类）时全部删除
	 */
	public void deleteData(String cid) {
		try {
			if (cid == null || "".equals(cid) || "null".equals(cid) || "0".equals(cid)) {
				this.db.execSQL("delete from " + this.getTbName());
			} else {
				this.db.execSQL("delete from " + this.getTbName() + " where cid = ?",
						new Object[] { cid });
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 按分类和搜索词（卡名或商家名）读取；tbname是用户会员卡表，用户已有的卡标为已申请
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,
			String cid, String tbname, String username, String tv) {
		// "1 = 1" lets every filter start with " and". For example, cid "3" and tv "tea" give
		// "where 1 = 1 and cid = ? and (name like ? or vname like ?)" with args "3", "%tea%",
		// "%tea%".
		StringBuilder sql = new StringBuilder("select * from " + this.getTbName() + " where 1 = 1");
		ArrayList<String> args = new ArrayList<String>();
		// cid "0" is the all-categories choice, so it adds no filter.
		if (SystemUtil.isNullJudge(cid) && !"0".equals(cid)) {
			sql.append(" and cid = ?");
			args.add(cid);
		}
		if (SystemUtil.isNullJudge(tv)) {
			sql.append(" and (name like ? or vname like ?)");
			// The term is bound rather than spliced into the SQL, but % and _ typed in it still
			// act as LIKE wildcards.
			args.add("%" + tv + "%");
			args.add("%" + tv + "%");
		}
		load(vipMapList, sql.toString(), args, tbname, username);
	}

	/**
	 * 排序读取：sortId "1"按时间从新到旧，"2"按优先级从高到低，其余按保存的顺序
	 */
	public void loadAllDate(ArrayList<WeakHashMap<String, Object>> vipMapList,
			String tbname, String sortId, String username) {
		String sql = "select * from " + this.getTbName();
		if ("1".equals(sortId)) {
			sql += " order by vipdate desc";
		} else if ("2".equals(sortId)) {
			// priority is cast so that "10" sorts above "9"; as text, "9" would come first.
			sql += " order by cast(priority as integer) desc";
		}
		load(vipMapList, sql, new ArrayList<String>(), tbname, username);
	}

	private void load(ArrayList<WeakHashMap<String, Object>> vipMapList, String sql,
			ArrayList<String> args, String tbname, String username) {
		Cursor cursor = null;
		// the user's card table may not be there yet; it does not appear while the rows are read
		boolean userTable = tabIsExist(tbname);
		try {
			// An empty args list becomes an empty array, which suits queries with no placeholder.
			cursor = this.db.rawQuery(sql, args.toArray(new String[args.size()]));
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("vid", cursor.getString(0));
				map.put("mcid", cursor.getString(1));
				map.put("cid", cursor.getString(2));
				map.put("vname", SystemUtil.isStrNull(cursor.getString(3)));
				map.put("name", SystemUtil.isStrNull(cursor.getString(4)));
				map.put("img", SystemUtil.isStrNull(cursor.getString(5)));
				map.put("advtitle", cursor.getString(6));
				String istake = cursor.getString(7);
				// The user table is consulted only when the stored istake is empty; a card saved
				// as applyed keeps that mark for every user.
				if (!SystemUtil.isNullJudge(istake) && userTable && isUserVip(tbname, cursor.getString(0), username)) {
					istake = getContext().getString(R.string.applyed);
				}
				map.put("istake", SystemUtil.isStrNull(istake));
				String uvid = cursor.getString(8);
				// A stored uvid of "0" is shown as empty.
				map.put("uvid", "0".equals(uvid) ? "" : SystemUtil.isStrNull(uvid));
				map.put("vway", cursor.getString(9));
				map.put("xmlpath", cursor.getString(12));
				map.put("distance", "");
				vipMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantVipBitDBHelper.load", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 用户会员卡表里是否有这个用户的这张卡
	 */
	private boolean isUserVip(String tbname, String vid, String username) {
		Cursor cursor = null;
		try {
			// tbname goes into the SQL text while vid and username are bound; a null username is
			// bound as the text "null".
			cursor = this.db.rawQuery("select vid from " + tbname
					+ " where vid = ? and username = ?",
					new String[] { String.valueOf(vid), String.valueOf(username) });
			return cursor.getCount() > 0;
		} catch (Exception e) {
			// A query error counts as the card not being held.
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
