/*
 * Stores lottery prize descriptions in a one-column table named after the helper's name argument.
 * save appends one row per UserPrize, and loadAll reads every row back into a caller-supplied list
 * of maps keyed "prizedesc".
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LotteryInfoDBHelper extends DBHelper {

	public LotteryInfoDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The name passed to the parent also becomes the table name, so each helper instance works
		// on one table.
		setTbName(name);
		// IF NOT EXISTS lets this run on every construction without failing when the table is
		// already there.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ getTbName() + " (prizedesc VARCHAR)");

	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> menuMapList) {

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName(), null);

			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();		
				// Column 0 is the table's only column, prizedesc.
				map.put("prizedesc", cursor.getString(0));
				menuMapList.add(map);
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
	
	public void save(UserPrize userPrize) {
		try {
			String SQL = "insert into " + getTbName()
					+ " values(?)";
			// The single placeholder matches the one column, and the description goes through
			// isStrNull before it is bound.
			db.execSQL(SQL, new Object[] { SystemUtil.isStrNull(userPrize.getPrizedesc()) });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

}
