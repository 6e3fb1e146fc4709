/*
 * Keeps per-user favorite discounts, where each row copies fields of a MerchantDiscount plus the
 * merchant id, user id and an activation value. Construction creates the 17-column table and then
 * adds the activation column, giving the 18 columns that save fills by position and loadAll reads
 * back by index. save skips a discount the user already has, selectFavorites tests for one, and
 * loadAll turns a user's rows into maps. refresh removes a discount for all users. Derived text
 * such as money saved and rule text is built from string resources at save time.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.MerchantDiscount;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 用户优惠收藏功能
 */
public class DiscountFavoritesDBHelper extends DBHelper {
    /**
     * Drops trailing zeros and keeps at most two decimals, e.g. 5.50 prints as "5.5".
     */
    DecimalFormat df = new DecimalFormat("#.##");

    public DiscountFavoritesDBHelper(Context context, String name,
                                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTbName(name);
        this.onCreate(db);
        // Runs after onCreate so the column is added to a table that exists. On later starts the
        // ALTER fails because the column is already there, and updateAlterTable logs and ignores
        // that.
        this.onUpdate();
    }

    private void onUpdate(){
        try {
            updateAlterTable(getTbName(), "activation", "VARCHAR");
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        }
    }


    // 将优惠保存到数据表
    public boolean save(MerchantDiscount merchantDiscount, String mcid, String uid, String activation) {

        Cursor cursor = null;
        boolean bol = false;
        try {
            // A favorite is keyed by mcdid plus uid, so saving the same discount twice for one
            // user returns false and inserts nothing.
            cursor = db.rawQuery("select * from " + getTbName()
                    + " where mcdid = ?  and uid = ?",
                    new String[]{String.valueOf(merchantDiscount.getMcdid()), String.valueOf(uid)});
            if (cursor.getCount() > 0) {
                bol = false;
                return bol;
            } else {
                try {

                    String sql = "insert into " + getTbName()
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    // String.valueOf turns null into the text "null", so a null uid or field is
                    // stored as that string. usetime and endtime both get getUseEndTimeStr, info
                    // gets the product name, and discount gets the money-saved text.
                    db.execSQL(sql, new Object[]{
                            String.valueOf(mcid),
                            String.valueOf(merchantDiscount.getMcdid()),
                            String.valueOf(merchantDiscount.getDescription()),
                            String.valueOf(merchantDiscount.getOriginalPrice()),
                            String.valueOf(merchantDiscount.getDiscountPrice()),
                            String.valueOf(merchantDiscount.getUseEndTimeStr()),
                            String.valueOf(merchantDiscount.getProductName()),
                            String.valueOf(merchantDiscount.getUseEndTimeStr()),
                            String.valueOf(getSaveMoney(merchantDiscount)),
                            String.valueOf(merchantDiscount.getImageSrc()),
                            String.valueOf(getRuleRequired(merchantDiscount)),
                            String.valueOf(merchantDiscount.getType()),
                            String.valueOf(merchantDiscount.getImage()),
                            String.valueOf(merchantDiscount.getCode()),
                            String.valueOf(merchantDiscount.getName()),
                            String.valueOf(merchantDiscount.getLocation()),
                            String.valueOf(uid),
                            String.valueOf(activation)});
                    bol = true;
                } catch (Exception ex) {
                    bol = false;
                }

            }
        } catch (Exception e) {
            bol = false;
            SystemUtil.Log("DiscountFavoritesDBHelper.save", e.getMessage(), "e");
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            closeDB();
        }

        return bol;
    }


    public boolean selectFavorites(String mcid, String uid) {
        Cursor cursor = null;
        boolean bol = false;
        try {
            cursor = db.rawQuery("select * from " + getTbName()
                    + " where mcdid = ? and uid = ?",
                    new String[]{String.valueOf(mcid), String.valueOf(uid)});
            // The first argument is matched against the mcdid column; true means this user already
            // saved that discount.
            bol = (cursor.getCount() > 0);

        } catch (Exception e) {
            bol = false;
            SystemUtil.Log("DiscountFavoritesDBHelper.save", e.getMessage(), "e");
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return bol;
    }


    private String getSaveMoney(MerchantDiscount merchantDiscount) {
        // Only type 0 gets text: the save label, the formatted difference, then the money label.
        // For example, prices 10 and 7.333 give a difference of 2.667, shown as "2.67". Other
        // types give an empty string.
        return merchantDiscount.getType().intValue() == 0
                ? context.getString(R.string.save)
                + String.valueOf(df.format(merchantDiscount
                .getOriginalPrice().doubleValue()
                - merchantDiscount.getDiscountPrice()
                .doubleValue()))
                + context.getString(R.string.money)
                : "";
    }

    private String getRuleRequired(MerchantDiscount merchantDiscount) {
        // Null or empty rules are replaced by the no_rule string resource.
        return merchantDiscount.getRuleRequired() != null
                && !merchantDiscount.getRuleRequired().equals("") ? merchantDiscount
                .getRuleRequired() : context.getString(R.string.no_rule);
    }

    public void loadAll(
            ArrayList<WeakHashMap<String, Object>> discountMapList,
            String uid) {

        Cursor cursor = null;
        try {
            // Rows are appended to the caller's list, which is not cleared first.
            cursor = db.rawQuery("select * from " + getTbName() + " where uid = ?",
                    new String[]{String.valueOf(uid)});
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                WeakHashMap<String, Object> mapItem = new WeakHashMap<String, Object>();
                // Indexes follow the column order of onCreate plus the added activation column at
                // 17; reordering the table definition would shift every key.
                mapItem.put("mcid", cursor.getString(0));
                mapItem.put("mcdid", cursor.getString(1));
                mapItem.put("description", cursor.getString(2));
                mapItem.put("originalprice", cursor.getString(3));
                mapItem.put("discountprice", cursor.getString(4));
                mapItem.put("usetime", cursor.getString(5));
                mapItem.put("info", cursor.getString(6));
                mapItem.put("endtime", cursor.getString(7));
                mapItem.put("discount", cursor.getString(8));
                mapItem.put("discountimg", cursor.getString(9));
                mapItem.put("ruleRequired", cursor.getString(10));
                mapItem.put("type", cursor.getString(11));
                mapItem.put("image", cursor.getString(12));
                mapItem.put("code", cursor.getString(13));
                mapItem.put("vname", cursor.getString(14));
                mapItem.put("location", cursor.getString(15));
                mapItem.put("uid", cursor.getString(16));
                mapItem.put("activation", cursor.getString(17));

                discountMapList.add(mapItem);
            }

        } catch (Exception ex) {
            // An error partway through the loop leaves the rows read so far in the list.
            SystemUtil.Log("DiscountFavoritesDBHelper.loadAll", ex.getMessage(), "e");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // The activation column is not listed here; onUpdate adds it, and save's 18
            // placeholders assume it exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + getTbName()
                    + " (mcid VARCHAR,mcdid VARCHAR, description VARCHAR, "
                    + "originalprice VARCHAR, discountprice VARCHAR, usetime VARCHAR, "
                    + "info VARCHAR, endtime VARCHAR, discount VARCHAR, "
                    + "discountimg VARCHAR, ruleRequired VARCHAR, type VARCHAR, image VARCHAR, "
                    + "code VARCHAR, vname VARCHAR, location VARCHAR, uid VARCHAR )");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



    public void refresh(String mcdid) {
        // Removes the discount for every user, since only mcdid is matched.
        db.execSQL("delete from "+ getTbName() + " where mcdid= ?", new Object[]{String.valueOf(mcdid)});
    }

}
