/*
 * Keeps a user's membership cards in one SQLite table and converts its rows to and from UserVip
 * and UserUploadVip objects. The constructor creates the table and then adds the cid and usercount
 * columns, and save and the load methods depend on the resulting 23-column layout by position.
 * save inserts a full row, the load methods copy rows into WeakHashMap entries, and the two
 * converters turn such maps into model objects. Updates, the back flag, deletes and upvid writes
 * find rows by vipimagesrc alone, not by username. The query, insert and update methods catch
 * exceptions and return a default, while deletevip, backImage, stop and updateByUpvid let them
 * propagate.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AddMyVipDBHelper extends DBHelper {


    /**
     * The order matters: the table name is set before onCreate builds the table, and onCreate runs
     * before onUpdate adds columns to it.
     */
    public AddMyVipDBHelper(Context context, String tbName,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, tbName, factory, version);
        setTbName(tbName);
        onCreate(db);
        onUpdate();
    }


    private void onUpdate() {
        // The loaders read cid and usercount at indexes 21 and 22, after the 21 columns that
        // onCreate makes, so these two calls must keep this order.
        updateAlterTable(getTbName(), "cid", "VARCHAR ");
        updateAlterTable(getTbName(), "usercount", "VARCHAR ");
    }

    /**
     * 保存会员卡数据
     */
    public boolean save(UserVip vip, String username) {
        // Returns true only when vip is non-null and execSQL returned without throwing. A null vip
        // inserts nothing and returns false.
        boolean result = false;
        try {
            if (vip != null) {
                // The insert has no column list, so its 23 values must match the table's 23
                // columns in order. They are 15 bound values up to location, a literal '0' for
                // back, four bound values for usernum through msgdecs, an empty upvid, the bound
                // cid and a literal '0' for usercount. That gives the 20 bound values below.
                String sql = "insert into " + getTbName()
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,'',?,'0')";
                db.execSQL(sql, new Object[]{
                        String.valueOf(SystemUtil.isStrNull(vip.getVname())),
                        String.valueOf(SystemUtil.isStrNull(vip.getVnumber())),
                        String.valueOf(SystemUtil.isStrNull(vip.getMname())),
                        String.valueOf(SystemUtil.isStrNull(vip.getIdcard())),
                        String.valueOf(SystemUtil.isDoubleNull(vip.getIntegral())),
                        String.valueOf(SystemUtil.isDoubleNull(vip.getBalance())),
                        String.valueOf(SystemUtil.isDateNull(vip.getStarttime())),
                        String.valueOf(SystemUtil.isDateNull(vip.getEndtime())),
                        String.valueOf(vip.getImageSrc()),
                        String.valueOf(SystemUtil.isStrNull(vip.getMerImageSrc())),
                        String.valueOf(SystemUtil.isTypeNull(vip.getVtype())),
                        String.valueOf(SystemUtil.isStrNull(vip.getDescription())),
                        String.valueOf(username),
                        String.valueOf(SystemUtil.isStrNull(vip.getPhone())),
                        String.valueOf(SystemUtil.isStrNull(vip.getLocation())),
                        String.valueOf(SystemUtil.isStrNull(vip.getUseNum())),
                        String.valueOf(SystemUtil.isStrNull(vip.getAdvtitle())),
                        String.valueOf(SystemUtil.isStrNull(vip.getAdvdesc())),
                        String.valueOf(SystemUtil.isStrNull(vip.getMsgdesc())),
                        String.valueOf(SystemUtil.isStringNull(vip.getCid()))});
                result = true;
            }
        } catch (Exception ex) {
            // A failing insert, such as one against a table that lacks the two added columns, is
            // logged here and the method returns false.
            SystemUtil.Log(ex);
        }
        return result;
    }

    /**
     * 根据会员卡名称查找记录，没有记录时返回true
     */

    public boolean loadVip(String vname) {
        Cursor cursor = null;
        boolean load = false;
        try {
            cursor = db.rawQuery("select * from " + getTbName()
                    + " where vname=?", new String[]{String.valueOf(vname)});
            // On an empty result moveToFirst leaves the cursor after the last row, so load is true
            // exactly when no card has this vname. An exception leaves load false, which is the
            // same value a match gives.
            cursor.moveToFirst();
            load = cursor.isAfterLast();
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return load;
    }


    /**
     * Appends to vipMapList without clearing it, one map per card of userName. The cards can be
     * narrowed by cid and by a substring of tv matched in mname or vname.
     */
    public void searchLoadAll(
            ArrayList<WeakHashMap<String, Object>> vipMapList,
            String userName, String tv, String cid) {
        Cursor cursor = null;
        try {
            // cid filters only when it is non-null and not "", "null" or "0", so cid "0" lists
            // every card of the user. Each equals is called on the literal, so a null cid reaches
            // the null check without throwing.
            if (!"".equals(cid) && !"null".equals(cid) && null != cid && !"0".equals(cid)) {
                // A null, empty or "null" tv skips the name filter. Otherwise tv "gym" becomes the
                // pattern %gym%, which is tried against both mname and vname.
                if (tv == null || "".equals(tv) || "null".equals(tv)) {
                    cursor = db.rawQuery(
                            "select * from " + getTbName()
                                    + " where username=? and cid=?",
                            new String[]{String.valueOf(userName), cid});
                } else {
                    cursor = db.rawQuery("select * from " + getTbName()
                                    + " where username=? and (mname like ? or vname like ?) and cid=?",
                            new String[]{String.valueOf(userName), "%" + tv + "%", "%" + tv + "%", cid});
                }
            } else {
                if (tv == null || "".equals(tv) || "null".equals(tv)) {
                    cursor = db.rawQuery(
                            "select * from " + getTbName()
                                    + " where username=?", new String[]{String.valueOf(userName)});
                } else {
                    cursor = db.rawQuery("select * from "
                                    + getTbName() + " where username=? and (mname like ? or vname like ?)",
                            new String[]{String.valueOf(userName), "%" + tv + "%", "%" + tv + "%"});
                }
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WeakHashMap<String, Object> vipmap = new WeakHashMap<String, Object>();
                // Values are read by column position, not by name. Column 8 fills both img and
                // vipimagesrc, column 12 (username) is skipped, islocal is always "0", and 21 and
                // 22 are the columns that onUpdate adds.
                vipmap.put("vname", cursor.getString(0));
                vipmap.put("img", cursor.getString(8));
                vipmap.put("vnumber", cursor.getString(1));
                vipmap.put("mname", cursor.getString(2));
                vipmap.put("idcard", cursor.getString(3));
                vipmap.put("integral", cursor.getString(4));
                vipmap.put("balance", cursor.getString(5));
                vipmap.put("starttime", cursor.getString(6));
                vipmap.put("endtime", cursor.getString(7));
                vipmap.put("vipimagesrc", cursor.getString(8));
                vipmap.put("vipbackimagesrc", cursor.getString(9));
                vipmap.put("vtype", cursor.getString(10));
                vipmap.put("description", cursor.getString(11));
                vipmap.put("islocal", "0");
                vipmap.put("phone", cursor.getString(13));
                vipmap.put("location", cursor.getString(14));
                vipmap.put("back", cursor.getString(15));
                vipmap.put("usernum", cursor.getString(16));
                vipmap.put("advtitle", cursor.getString(17));
                vipmap.put("advdesc", cursor.getString(18));
                vipmap.put("msgdecs", cursor.getString(19));
                vipmap.put("upvid", cursor.getString(20));

                vipmap.put("cid", cursor.getString(21));
                vipmap.put("usercount", cursor.getString(22));

                vipMapList.add(vipmap);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // The catch only logs, so rows added to the list before an exception stay in it.
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Uses the same lookup and row mapping as searchLoadAll and differs only in how the name key
     * is checked.
     */
    public void loadAll(
            ArrayList<WeakHashMap<String, Object>> vipMapList,
            String userName, String cid, String key) {
        Cursor cursor = null;
        try {
            if (!"".equals(cid) && !"null".equals(cid) && null != cid && !"0".equals(cid)) {
                // Only an empty key skips the name filter here. A null key goes to the LIKE
                // branch, where concatenation makes the pattern %null%.
                if ("".equals(key)) {
                    cursor = db.rawQuery(
                            "select * from " + getTbName()
                                    + " where username=? and cid = ?",
                            new String[]{String.valueOf(userName), cid});
                } else {
                    // The LIKE placeholders come first in this query, so the argument array lists
                    // both patterns before userName and cid.
                    cursor = db.rawQuery("select * from " + getTbName()
                                    + " where  (mname like ? or vname like ?) and username=? and cid = ?",
                            new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(userName), cid});
                }
            } else {
                if ("".equals(key)) {
                    cursor = db.rawQuery(
                            "select * from " + getTbName()
                                    + " where username=?", new String[]{String.valueOf(userName)});
                } else {
                    cursor = db.rawQuery("select * from "
                                    + getTbName() + " where  (mname like ? or vname like ?) and username=?",
                            new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(userName)});
                }
            }
            // The column mapping below is the same as searchLoadAll's, including islocal "0".
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WeakHashMap<String, Object> vipmap = new WeakHashMap<String, Object>();
                vipmap.put("vname", cursor.getString(0));
                vipmap.put("img", cursor.getString(8));
                vipmap.put("vnumber", cursor.getString(1));
                vipmap.put("mname", cursor.getString(2));
                vipmap.put("idcard", cursor.getString(3));
                vipmap.put("integral", cursor.getString(4));
                vipmap.put("balance", cursor.getString(5));
                vipmap.put("starttime", cursor.getString(6));
                vipmap.put("endtime", cursor.getString(7));
                vipmap.put("vipimagesrc", cursor.getString(8));
                vipmap.put("vipbackimagesrc", cursor.getString(9));
                vipmap.put("vtype", cursor.getString(10));
                vipmap.put("description", cursor.getString(11));
                vipmap.put("islocal", "0");
                vipmap.put("phone", cursor.getString(13));
                vipmap.put("location", cursor.getString(14));
                vipmap.put("back", cursor.getString(15));
                vipmap.put("usernum", cursor.getString(16));
                vipmap.put("advtitle", cursor.getString(17));
                vipmap.put("advdesc", cursor.getString(18));
                vipmap.put("msgdecs", cursor.getString(19));
                vipmap.put("upvid", cursor.getString(20));

                vipmap.put("cid", cursor.getString(21));
                vipmap.put("usercount", cursor.getString(22));

                vipMapList.add(vipmap);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the map for the last row that matches this image path and user. It returns an empty
     * map when no row matches or the query fails.
     */
    public WeakHashMap<String, Object> loadByimageSrc(String imageSrc, String username) {
        Cursor cursor = null;
        WeakHashMap<String, Object> vipmap = new WeakHashMap<String, Object>();
        try {
            cursor = db.rawQuery("select * from " + getTbName()
                            + " where vipimagesrc = ? and username = ?",
                    new String[]{String.valueOf(imageSrc), String.valueOf(username)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row replaces the map, so if rows are duplicated only the last one is
                // returned.
                vipmap = new WeakHashMap<String, Object>();
                vipmap.put("vname", cursor.getString(0));
                vipmap.put("img", cursor.getString(8));
                vipmap.put("vnumber", cursor.getString(1));
                vipmap.put("mname", cursor.getString(2));
                vipmap.put("idcard", cursor.getString(3));
                vipmap.put("integral", cursor.getString(4));
                vipmap.put("balance", cursor.getString(5));
                vipmap.put("starttime", cursor.getString(6));
                vipmap.put("endtime", cursor.getString(7));
                vipmap.put("vipimagesrc", cursor.getString(8));
                vipmap.put("vipbackimagesrc", cursor.getString(9));
                vipmap.put("vtype", cursor.getString(10));
                // Unlike the list loaders, this puts column 11 under mcdescription and sets
                // islocal to "1". stringAtoObject reads the description key, which this map does
                // not contain.
                vipmap.put("mcdescription", cursor.getString(11));
                vipmap.put("phone", cursor.getString(13));
                vipmap.put("location", cursor.getString(14));
                vipmap.put("back", cursor.getString(15));
                vipmap.put("islocal", "1");
                // usercount is first taken from column 16 and then replaced by column 22 below, so
                // the returned value comes from the added usercount column.
                vipmap.put("usercount", cursor.getString(16));
                vipmap.put("advtitle", cursor.getString(17));
                vipmap.put("advdesc", cursor.getString(18));
                vipmap.put("msgdecs", cursor.getString(19));
                vipmap.put("upvid", cursor.getString(20));
                vipmap.put("cid", cursor.getString(21));
                vipmap.put("usercount", cursor.getString(22));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipmap;
    }

    /**
     * 本地取的vip对象转服务器中的vip对象
     */
    public UserVip stringAtoObject(WeakHashMap<String, Object> vipmapa) {
        // Turns a map written by the list loaders back into a UserVip using the keys they write,
        // including msgdecs. usernum, back, upvid, img and islocal are not copied.
        UserVip uservipObj = new UserVip();
        uservipObj.setVname(SystemUtil.isStrNull(vipmapa.get("vname")));
        uservipObj.setVnumber(SystemUtil.isStrNull(vipmapa.get("vnumber")));
        uservipObj.setMname(SystemUtil.isStrNull(vipmapa.get("mname")));
        uservipObj.setIdcard(SystemUtil.isStrNull(vipmapa.get("idcard")));
        uservipObj.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(vipmapa.get("integral"))));
        uservipObj.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(vipmapa.get("balance"))));
        uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(vipmapa.get("starttime"))));
        uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(vipmapa.get("endtime"))));

        uservipObj.setImageSrc(SystemUtil.isStrNull(vipmapa.get("vipimagesrc")));
        uservipObj.setMerImageSrc(SystemUtil.isStrNull(vipmapa.get("vipbackimagesrc")));
        uservipObj.setVtype(SystemUtil.isStrNull(vipmapa.get("vtype")));
        uservipObj.setDescription(SystemUtil.isStrNull(vipmapa.get("description")));
        uservipObj.setPhone(SystemUtil.isStrNull(vipmapa.get("phone")));
        uservipObj.setLocation(SystemUtil.isStrNull(vipmapa.get("location")));
        uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(vipmapa.get("usercount"))));
        uservipObj.setAdvtitle(SystemUtil.isStrNull(vipmapa.get("advtitle")));
        uservipObj.setAdvdesc(SystemUtil.isStrNull(vipmapa.get("advdesc")));
        uservipObj.setMsgdesc(SystemUtil.isStrNull(vipmapa.get("msgdecs")));
        // usercount and cid are stored as text and parsed with isIntNull here, while
        // stringAtoObjecta keeps cid as a string.
        uservipObj.setCid(SystemUtil.isIntNull(SystemUtil.isStrNull(vipmapa.get("cid"))));
        return uservipObj;
    }

    /**
     * 本地补充vip->向服务器提交
     */
    public UserUploadVip stringAtoObjecta(WeakHashMap<String, Object> vipmapa, int uid) {
        // uid comes from the caller, not from the map. realName, userImage, recName, recTime and
        // recStatus are keys that none of this class's loaders write, so they carry values only if
        // the caller has added them to the map.
        UserUploadVip uservipObj = new UserUploadVip();
        uservipObj.setUid(uid);
        uservipObj.setVname(SystemUtil.isStrNull(vipmapa.get("vname")));
        uservipObj.setVnumber(SystemUtil.isStrNull(vipmapa.get("vnumber")));
        uservipObj.setMname(SystemUtil.isStrNull(vipmapa.get("mname")));
        uservipObj.setRealName(SystemUtil.isStrNull(vipmapa.get("realName")));
        uservipObj.setPhone(SystemUtil.isStrNull(vipmapa.get("phone")));
        uservipObj.setFrontImageSrc(SystemUtil.isStrNull(vipmapa.get("vipimagesrc")));
        uservipObj.setOppositeImageSrc(SystemUtil.isStrNull(vipmapa.get("vipbackimagesrc")));
        uservipObj.setUserImage(SystemUtil.isStrNull(vipmapa.get("userImage")));

        uservipObj.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(vipmapa.get("integral"))));
        uservipObj.setDescription(SystemUtil.isStrNull(vipmapa.get("description")));
        uservipObj.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(vipmapa.get("balance"))));
        uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(vipmapa.get("usercount"))));
        // Dates here go through getmerchantDate, not the getVipDate that stringAtoObject uses.
        uservipObj.setStarttime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(vipmapa.get("starttime"))));
        uservipObj.setEndtime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(vipmapa.get("endtime"))));
        uservipObj.setRecName(SystemUtil.isStrNull(vipmapa.get("recName")));
        uservipObj.setRecTime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(vipmapa.get("recTime"))));
        uservipObj.setRecStatus(SystemUtil.isStrNull(vipmapa.get("recStatus")));

        uservipObj.setUpvid(SystemUtil.isIntNull(SystemUtil.isStrNull(vipmapa.get("upvid"))));
        uservipObj.setCid(SystemUtil.isStrNull(vipmapa.get("cid")));
        return uservipObj;
    }

    /**
     * Rewrites every row, for any user, whose vipimagesrc equals vip's image path, and sets
     * vipimagesrc to the same value it matches on. There are 17 set values plus the match value,
     * giving 18 bound values. location, username, back, usernum, upvid and cid are left unchanged.
     */
    public boolean udpate(UserVip vip) {
        boolean result = false;
        try {
            String sql = "update " + getTbName() + " set vname =?,vnumber =?,mname =?,idcard =?,integral =?"
                    + ",balance = ?,usercount = ?,starttime = ?,endtime =?,vipimagesrc=?,vipbackimagesrc =?"
                    + ",vtype=?,description=?,phone=?,advtitle=?,advdesc=?,msgdecs=? where vipimagesrc = ? ";
            db.execSQL(sql, new Object[]{
                    String.valueOf(SystemUtil.isStrNull(vip.getVname())),
                    String.valueOf(SystemUtil.isStrNull(vip.getVnumber())),
                    String.valueOf(SystemUtil.isStrNull(vip.getMname())),
                    String.valueOf(SystemUtil.isStrNull(vip.getIdcard())),
                    String.valueOf(vip.getIntegral()),
                    String.valueOf(vip.getBalance()),
                    String.valueOf(vip.getUserCount()),
                    String.valueOf(SystemUtil.isDateNull(vip.getStarttime())),
                    String.valueOf(SystemUtil.isDateNull(vip.getEndtime())),
                    String.valueOf(vip.getImageSrc()),
                    String.valueOf(SystemUtil.isStrNull(vip.getMerImageSrc())),
                    String.valueOf(SystemUtil.isStrNull(vip.getVtype())),
                    String.valueOf(SystemUtil.isStrNull(vip.getDescription())),
                    String.valueOf(SystemUtil.isStrNull(vip.getPhone())),
                    String.valueOf(SystemUtil.isStrNull(vip.getAdvtitle())),
                    String.valueOf(SystemUtil.isStrNull(vip.getAdvdesc())),
                    String.valueOf(SystemUtil.isStrNull(vip.getMsgdesc())),
                    String.valueOf(vip.getImageSrc())});
            // result is set only after execSQL returns. A failure is not logged, so false is the
            // only sign of it.
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 更新本地补充VIP
     */
    public boolean udpateLoadVip(UserUploadVip uploads) {
        // Leaves idcard, username, location, back, usernum, advtitle, advdesc, msgdecs and upvid
        // unchanged. Unlike udpate, it writes cid and logs a failure before returning false.
        boolean result = false;
        try {

            // There are 14 set values plus the where value, for 15 bound values in the same order
            // as the placeholders. Rows are matched by the front image path across all users.
            String sql = "update " + getTbName() + " set vname =?,vnumber =?,mname =?,integral =?"
                    + ",balance = ?,usercount = ?,starttime = ?,endtime =?,vipimagesrc=?,vipbackimagesrc =?"
                    + ",vtype=?,description=?,phone=?,cid=? where vipimagesrc = ? ";

            db.execSQL(sql, new Object[]{
                    String.valueOf(SystemUtil.isStrNull(uploads.getVname())),
                    String.valueOf(SystemUtil.isStrNull(uploads.getVnumber())),
                    String.valueOf(SystemUtil.isStrNull(uploads.getMname())),
                    String.valueOf(uploads.getIntegral()),
                    String.valueOf(uploads.getBalance()),
                    String.valueOf(uploads.getUserCount()),
                    String.valueOf(SystemUtil.isDateNull(uploads.getStarttime())),
                    String.valueOf(SystemUtil.isDateNull(uploads.getEndtime())),
                    String.valueOf(uploads.getFrontImageSrc()),
                    String.valueOf(SystemUtil.isStrNull(uploads.getOppositeImageSrc())),
                    String.valueOf(SystemUtil.isStrNull(uploads.getVtype())),
                    String.valueOf(SystemUtil.isStrNull(uploads.getDescription())),
                    String.valueOf(SystemUtil.isStrNull(uploads.getPhone())),
                    String.valueOf(SystemUtil.isStringNull(uploads.getCid())),
                    String.valueOf(uploads.getFrontImageSrc())});
            result = true;
        } catch (Exception e) {
            SystemUtil.Log(e);
        }
        return result;
    }

    public Integer countUserVip() {
        Integer count = 0;
        Cursor cursor = null;
        try {
            // Counts the rows of every user, because the query has no username filter. The single
            // result row is parsed from text, and 0 is returned on failure.
            cursor = db.rawQuery("select count(1) from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = Integer.parseInt(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates only the first 21 columns, with username at index 12 and upvid at 20, and cid
        // and usercount come later from onUpdate. IF NOT EXISTS lets the constructor call this on
        // every construction without error when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + getTbName()
                + " (vname VARCHAR,vnumber VARCHAR, mname VARCHAR, idcard VARCHAR, integral VARCHAR, balance VARCHAR, starttime VARCHAR, endtime VARCHAR, vipimagesrc VARCHAR, vipbackimagesrc VARCHAR, vtype VARCHAR, description VARCHAR(8000), username VARCHAR, phone VARCHAR, location VARCHAR,back VARCHAR, usernum VARCHAR, advtitle VARCHAR ,advdesc VARCHAR ,msgdecs VARCHAR ,upvid VARCHAR )");
    }

    /**
     * Does nothing on a version change, because column additions run from the constructor through
     * onUpdate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 删除本地补充vip
     */
    public void deletevip(String imagesrc) {
        // Every "/static/" is removed from the path before matching, so "/static/vip/1.png"
        // matches a stored "vip/1.png". Matching rows of all users are deleted, and a null
        // imagesrc throws NullPointerException because nothing here catches it.
        db.execSQL("delete from " + getTbName() + " where vipimagesrc=?",
                new Object[]{imagesrc.replace("/static/", "")});
    }

    /**
     * 切换back标记（"0"改为"1"，否则改为"0"）
     */
    public void backImage(WeakHashMap<String, Object> vipMapA) {
        // The new value depends on the map's back entry, not on the table: "0" writes '1', while
        // "1", null or any other value writes '0'. The map itself is not updated, so a second call
        // with the same map writes the same value again.
        if (vipMapA.get("back") != null && vipMapA.get("back").equals("0")) {
            db.execSQL("update " + getTbName() + " set back = '1' where vipimagesrc = ?",
                    new Object[]{String.valueOf(SystemUtil.isStrNull(vipMapA.get("vipimagesrc")))});
        } else
            db.execSQL("update " + getTbName() + " set back = '0' where vipimagesrc = ?",
                    new Object[]{String.valueOf(SystemUtil.isStrNull(vipMapA.get("vipimagesrc")))});
    }

    /**
     * 将所有记录的back标记重置为"0"
     */
    public void stop() {
        // Has no where clause, so it applies to every row of every user.
        db.execSQL("update " + getTbName() + " set back = '0' ");
    }

    public void updateByUpvid(String imageSrc, String id) {

        // String.valueOf turns a null id or imageSrc into the text "null", so a null id is stored
        // as that text rather than as SQL NULL. The update matches every user's rows that have
        // this image path.
        db.execSQL("update " + getTbName() + " set upvid = ? where vipimagesrc = ?",
                new Object[]{String.valueOf(id), String.valueOf(imageSrc)});
    }
}
