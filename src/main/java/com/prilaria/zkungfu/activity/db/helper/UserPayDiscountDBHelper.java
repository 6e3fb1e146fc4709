/*
 * Keeps records of paid discounts in a SQLite table named by the constructor's name argument, with
 * seventeen text columns that save writes positionally. save inserts a record only when no row has
 * the same mid. loadAll turns every row into a map, and loadUserPayDiscountBypid rebuilds one
 * UserPayDiscount from the first row with a given mid. countMid counts the rows for a mid, and
 * cancel removes them. save, loadAll and loadUserPayDiscountBypid close the database afterwards,
 * while countMid and cancel leave it open.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserPayDiscount;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserPayDiscountDBHelper extends DBHelper {
    /**
     * Used by save to fetch the haved and buyed string resources for the paynum text.
     */
    Context context;

    public UserPayDiscountDBHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.setTbName(name);
        this.onCreate(this.db);
    }

    /**
     * Reads the expiration hour, writes it back plus 12 through setHours, and formats the date it
     * then reads. setHours rolls hours past 23 into the next day, so 15 becomes 27, which is 03 on
     * the following day.
     */
    public static String getExpirationTime(UserPayDiscount payDiscount) {
        int myhours = payDiscount.getExpirationDate().getHours()+12;
        payDiscount.getExpirationDate().setHours(myhours);
        return SystemUtil.getDateString(payDiscount.getExpirationDate());
    }

    /**
     * Returns false when a row with the same mid already exists or that check fails. It also
     * returns false when building or running the insert throws, for example when a null mid, pid,
     * paynum or quantity reaches intValue. The finally block closes the cursor and database on
     * each of these paths, including the early returns.
     */
    public boolean save(UserPayDiscount userPayDiscount) {
        Cursor result = null;

        try {
            try {
                result = this.db.rawQuery("select * from "+this.getTbName() +" where mid = ?", new String[] {String.valueOf(userPayDiscount.getMid())});
                if (result.getCount() > 0) {
                    return false;
                }
            } catch (Exception e) {
                SystemUtil.Log(e);
                return false;
            }

            // Seventeen values in column order. The seventh is a display text made of the haved
            // resource, the paid count and the buyed resource, rather than the bare number.
            String sql ="insert into "+this.getTbName() + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] args = new Object[] {
                    String.valueOf(userPayDiscount.getMname()),
                    String.valueOf(getImageSrc(userPayDiscount)),
                    String.valueOf(SystemUtil.isStringNull( userPayDiscount.getMcid())),
                    String.valueOf(userPayDiscount.getMid().intValue()),
                    String.valueOf(userPayDiscount.getPid().intValue()),
                    String.valueOf(userPayDiscount.getProductName()),
                    context.getString(R.string.haved) + userPayDiscount.getPaynum().intValue() + context.getString(R.string.buyed),
                    String.valueOf(userPayDiscount.getPrice()),
                    String.valueOf(userPayDiscount.getRelationmobile()),
                    String.valueOf(userPayDiscount.getLocation()),
                    String.valueOf(userPayDiscount.getMcUrl()),
                    userPayDiscount.getQuantity().intValue()  + "5",
                    String.valueOf(SystemUtil.getDateString(userPayDiscount.getEffectiveDate())),
                    String.valueOf(SystemUtil.getDateString( userPayDiscount.getExpirationDate())),
                    String.valueOf(userPayDiscount.getDescription()),
                    String.valueOf(userPayDiscount.getKeyAcount()),
                    String.valueOf(userPayDiscount.getKeyPassword())
            };
            this.db.execSQL(sql, args);
            return true;
        }catch (Exception e){
            // insert failures are ignored; the method reports false
        } finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }
        return false;
    }

    /**
     * Prefixes a fixed base address to the image path. A null or empty path yields an empty string
     * instead.
     */
    private String getImageSrc(UserPayDiscount userPayDiscount) {
        if(userPayDiscount.getImgsrc() != null && !"".equals(userPayDiscount.getImgsrc())) {
            return "http://app.example/image" + userPayDiscount.getImgsrc();
        } else {
            return "";
        }
    }


    /**
     * Appends one map per row to vipMapList without clearing it. Description, keyacount and
     * keypassword at columns 14 to 16 are not copied. Errors are logged and leave the rows added
     * so far.
     */
    public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList) {
        Cursor result = null;
        try {
            result = this.db.rawQuery("select * from "+this.getTbName() , null);

            result.moveToFirst();

            while (!result.isAfterLast()) {
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("name", result.getString(0));
                map.put("img", result.getString(1));
                map.put("mcid", result.getString(2));
                map.put("mid", result.getString(3));
                map.put("pid", result.getString(4));
                map.put("productname", result.getString(5));
                map.put("paynum", result.getString(6));
                map.put("price", result.getString(7));
                map.put("relationmobile",  result.getString(8));
                map.put("location",  result.getString(9));
                map.put("mcurl",  result.getString(10));
                map.put("quantity",  result.getString(11));
                map.put("effectivedate",  result.getString(12));
                map.put("expirationdate",  result.getString(13));
                vipMapList.add(map);

                result.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("UserPayDiscountDBHelper.loadAll", e.getMessage(), "e");
        }  finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }
    }
    /**
     * Rows are matched on mid, and only the first match is used. With no match, the returned
     * object carries its defaults. If the mcid, mid, pid, price or quantity text fails to parse,
     * it carries the fields set before the failure. The paynum column is not read back.
     */
    public UserPayDiscount loadUserPayDiscountBypid(String mid) {
        UserPayDiscount userPayDiscount = new UserPayDiscount();
        Cursor result = null;

        try {
            result = this.db.rawQuery("select * from "+this.getTbName() + " where mid = ?", new String[] {String.valueOf(mid)});

            result.moveToFirst();

            if (!result.isAfterLast()) {
                userPayDiscount.setMname(result.getString(0));
                userPayDiscount.setImgsrc(result.getString(1));
                userPayDiscount.setMcid(Integer.parseInt(result.getString(2)));
                userPayDiscount.setMid(Integer.parseInt(result.getString(3)));
                userPayDiscount.setPid(Integer.parseInt(result.getString(4)));
                userPayDiscount.setProductName(result.getString(5));
                userPayDiscount.setPrice(Double.parseDouble(result.getString(7)));
                userPayDiscount.setRelationmobile(result.getString(8));
                userPayDiscount.setLocation(result.getString(9));
                userPayDiscount.setMcUrl(result.getString(10));
                userPayDiscount.setQuantity(Integer.parseInt(result.getString(11)));
                userPayDiscount.setEffectiveDate(SystemUtil.getDate(result.getString(12)));
                userPayDiscount.setExpirationDate( SystemUtil.getDate(result.getString(13)));

                userPayDiscount.setDescription(result.getString(14));
                userPayDiscount.setKeyAcount(result.getString(15));
                userPayDiscount.setKeyPassword(result.getString(16));
            }
        } catch (Exception e) {
            SystemUtil.Log("UserPayDiscountDBHelper.loadUserPayDiscountBypid", e.getMessage(), "e");
        } finally {
            if(result != null){
                result.close();
            }
            this.closeDB();
        }
        return userPayDiscount;
    }
    /**
     * count(1) yields exactly one row, so the loop runs once. 0 is returned when the query fails.
     */
    public int countMid(String mid) {
        Cursor result = null;
        Integer count = 0;

        try {
            result = this.db.rawQuery("select count(1) from "+this.getTbName() + " where mid = ?", new String[] {String.valueOf(mid)});

            result.moveToFirst();

            while (!result.isAfterLast()) {
                count = Integer.parseInt(result.getString(0));
                result.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log(e);

        } finally {
            if(result != null){
                result.close();
            }
        }

        return count;
    }

    /**
     * Deletes every row with this mid. Exceptions are not caught here, and the database is not
     * closed.
     */
    public void cancel(String delid) {
        this.db.execSQL("delete  from "+this.getTbName() +" where mid = ?", new Object[] {String.valueOf(delid)});

    }

    /**
     * The column order here must match the value order in save and the indices read by both
     * loaders.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName() +" (name VARCHAR," +
                "img VARCHAR," +
                "mcid VARCHAR, mid VARCHAR, pid VARCHAR, productname VARCHAR, paynum VARCHAR, price VARCHAR, relationmobile VARCHAR, location VARCHAR, mcurl VARCHAR, " +
                "quantity VARCHAR, effectivedate VARCHAR, expirationdate VARCHAR, description VARCHAR, keyacount VARCHAR, keypassword VARCHAR )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
