/*
 * Keeps lottery-number records keyed by user name in a three-column table. addLottery inserts a
 * row, lastUpdate rewrites client_num and win_client for a name, and getClientNum, getWinClient
 * and getName look a name up. Each write returns true unless an exception was logged. Each lookup
 * closes its cursor and then calls closeDB in its finally block, even when the query fails.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.model.LotteryNumber;
import com.prilaria.zkungfu.util.SystemUtil;

public class LottoryNumberDBHelper extends DBHelper {

	public LottoryNumberDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ getTbName()
						+ " (client_num VARCHAR,win_client VARCHAR,name VARCHAR)");
	}

	/**
	 * 插入抽奖号码信息
	 */
	public boolean addLottery(LotteryNumber lotteryNumber, String username) {

		// rs stays false if execSQL throws, so callers can tell a logged failure from success.
		boolean rs = false;
		try {

			String SQL = "insert into " + getTbName()
					+ " values(? , ?, ? )";
			// Values bind in column order: client_num, win_client, name. String.valueOf turns a
			// null username into the text "null".
			db.execSQL(SQL, new Object[] { SystemUtil.isStringNull(lotteryNumber.getClient_num()),
					SystemUtil.isStringNull(lotteryNumber.getWin_client()), String.valueOf(username) });

			rs = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return rs;
	}

	public boolean lastUpdate(LotteryNumber lotteryNumber, String username) {

		boolean rs = false;
		try {
			String SQL = "update " + getTbName()
					+ " set client_num  = ?,"
					+ "win_client = ? where name = ?";
			// Every row whose name matches is rewritten. rs is true even when no row matched,
			// because execSQL reports no row count.
			db.execSQL(SQL, new Object[] { String.valueOf(lotteryNumber.getClient_num()),
					String.valueOf(lotteryNumber.getWin_client()), String.valueOf(username) });
			rs = true;

		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return rs;
	}

	public String getClientNum(String name) {
		String mn = "";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select " + "client_num" + " from "
					+ getTbName() + "  where " + "name" + " = ?",
					new String[] { String.valueOf(name) });

			// Only the first matching row is read, and mn stays "" when the name has no row.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				mn = cursor.getString(0);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}

		return mn;
	}
	
	public boolean getName(String name) {
		boolean b = false;
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select * from "
					+ getTbName() + "  where " + "name" + " = ?",
					new String[] { String.valueOf(name) });

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 2 is name, so this returns true only when at least one row holds exactly
				// this name.
				if (name.equals(cursor.getString(2)))
					b = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}

		return b;
	}

	public String getWinClient(String name) {
		String wc = "";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select " + "win_client" + " from "
					+ getTbName() + "  where " + "name" + " = ?",
					new String[] { String.valueOf(name) });

			cursor.moveToFirst();
			// As in getClientNum, only the first match is used, and "" comes back when there is
			// none.
			if (!cursor.isAfterLast()) {
				wc = cursor.getString(0);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}

		return wc;
	}

}
