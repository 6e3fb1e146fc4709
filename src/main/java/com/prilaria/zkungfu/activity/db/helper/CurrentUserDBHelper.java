/*
 * Keeps the signed-in user as a single row of a SQLite table. saveCurrentUser replaces that row,
 * the update methods change it in place, and the getters read it back by column index. Every
 * update needs the row to exist already, so after a login saveCurrentUser must run first, then
 * weibo for third-party logins. Numbers are stored as text and parsed back leniently. Every
 * failure is logged and swallowed, and shows up as false, null or 0.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;

/**
 * 当前登录用户：表中只有一行，登录时整行写入，退出登录时删除。
 * Rows are read by column position, in the order of onCreate.
 */
public class CurrentUserDBHelper extends DBHelper {

	public CurrentUserDBHelper(Context context, String tbName,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		// Running onCreate from the constructor makes the table exist before any other method is
		// called; IF NOT EXISTS keeps this harmless each time a helper is built.
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column positions matter: getValue and getCurrentUser read index 0 as uid, 1 as username,
		// 2 as password, 15 as levelpoint and so on, so a new column must go at the end.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (uid VARCHAR,username VARCHAR,password VARCHAR,name VARCHAR,sex VARCHAR,"
				+ "birthday VARCHAR,astro VARCHAR,city VARCHAR,address VARCHAR,home VARCHAR,"
				+ "introduction VARCHAR,mail VARCHAR,mobile VARCHAR,personmail VARCHAR,personmobile VARCHAR,"
				+ "levelpoint VARCHAR,medal VARCHAR,manor VARCHAR,image VARCHAR,state VARCHAR,"
				+ "accesstoken VARCHAR,openid VARCHAR,weibotype VARCHAR)");
	}

	/**
	 * 保存登录用户，替换之前保存的用户
	 * 
	 * @param user
	 * @param password
	 *            登录密码
	 * @param state
	 *            登录状态（登录成功时为"1"）
	 */
	public boolean saveCurrentUser(User user, String password, String state) {
		boolean flag = false;
		if (user != null) {
			try {
				// Emptying the table first keeps it at one row, and the readers take only the
				// first row the cursor returns.
				this.db.execSQL("delete from " + this.getTbName());
				String sql = "insert into " + this.getTbName()
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// The weibo columns start empty; weibo() fills them after the login.
				this.db.execSQL(sql, new Object[] { toStr(user.getUid()),
						user.getUsername(), password, user.getName(),
						toStr(user.getSex()), toDate(user),
						user.getAstro(), user.getCity(), user.getAddress(),
						user.getHome(), user.getIntroduction(), user.getMail(),
						user.getMobile(), user.getPersonMail(),
						user.getPersonMobile(), toStr(user.getLevelPoint()),
						toStr(user.getMedal()), toStr(user.getManor()),
						user.getImageString(), state, "", "", "" });
				flag = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return flag;
	}

	/**
	 * 更新当前用户的资料，密码和微博信息不变
	 */
	public boolean updateCurrentUser(User user) {
		boolean flag = false;
		if (user != null) {
			try {
				// There is no where clause, so every row changes, which here is the one saved
				// user. With no saved user nothing is written, yet the method still returns true.
				String sql = "update " + this.getTbName()
						+ " set uid = ?, username = ?, name = ?, sex = ?, birthday = ?, astro = ?,"
						+ " city = ?, address = ?, home = ?, introduction = ?, mail = ?, mobile = ?,"
						+ " personmail = ?, personmobile = ?, levelpoint = ?, medal = ?, manor = ?, image = ?";
				this.db.execSQL(sql, new Object[] { toStr(user.getUid()),
						user.getUsername(), user.getName(),
						toStr(user.getSex()), toDate(user),
						user.getAstro(), user.getCity(), user.getAddress(),
						user.getHome(), user.getIntroduction(), user.getMail(),
						user.getMobile(), user.getPersonMail(),
						user.getPersonMobile(), toStr(user.getLevelPoint()),
						toStr(user.getMedal()), toStr(user.getManor()),
						user.getImageString() });
				flag = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return flag;
	}

	/**
	 * 保存第三方登录（qq、sina）的token、openid和类型
	 */
	public void weibo(String accessToken, String openId, String weiboType) {
		try {
			// Like the other updates, this writes nothing when no user is saved, so it must follow
			// saveCurrentUser.
			this.db.execSQL("update " + this.getTbName()
					+ " set accesstoken = ?, openid = ?, weibotype = ?",
					new Object[] { accessToken, openId, weiboType });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 修改密码后保存新密码，其余资料不变
	 */
	public void updatePassword(String password) {
		try {
			this.db.execSQL("update " + this.getTbName() + " set password = ?", new Object[] { password });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 分享得到的积分加到当前用户的积分上
	 */
	public void setlevelPoint(double sorce) {
		User user = getCurrentUser();
		if (user != null) {
			// The double is cut to an int before adding: 120 stored plus 5.8 shared gives (int)
			// 5.8 = 5 and stores "125". A missing or unparsable value starts from 0.
			int levelPoint = user.getLevelPoint() == null ? 0 : user.getLevelPoint();
			try {
				this.db.execSQL("update " + this.getTbName() + " set levelpoint = ?",
						new Object[] { String.valueOf(levelPoint + (int) sorce) });
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}

	/**
	 * 当前用户，没有保存的用户时为null
	 */
	public User getCurrentUser() {
		User user = null;
		Cursor cursor = null;
		try {
			// Reads only the first row and skips password (2), state (19) and the weibo columns
			// (20-22).
			cursor = this.db.rawQuery("select * from " + this.getTbName(), null);
			if (cursor.moveToFirst()) {
				user = new User();
				user.setUid(toInteger(cursor.getString(0)));
				user.setUsername(cursor.getString(1));
				user.setName(cursor.getString(3));
				user.setSex(toInteger(cursor.getString(4)));
				user.setBirthday(SystemUtil.getDate(cursor.getString(5)));
				user.setAstro(cursor.getString(6));
				user.setCity(cursor.getString(7));
				user.setAddress(cursor.getString(8));
				user.setHome(cursor.getString(9));
				user.setIntroduction(cursor.getString(10));
				user.setMail(cursor.getString(11));
				user.setMobile(cursor.getString(12));
				user.setPersonMail(cursor.getString(13));
				user.setPersonMobile(cursor.getString(14));
				user.setLevelPoint(toInteger(cursor.getString(15)));
				user.setMedal(toInteger(cursor.getString(16)));
				user.setManor(toInteger(cursor.getString(17)));
				user.setImageString(cursor.getString(18));
			}
		} catch (Exception e) {
			// An exception partway through still returns the partly filled User rather than null.
			SystemUtil.Log("CurrentUserDBHelper.getCurrentUser", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return user;
	}

	/**
	 * 当前用户的uid，没有时为0
	 */
	public int getCurrentUid() {
		// Column 0 is uid; missing, empty or non-numeric text gives 0.
		Integer uid = toInteger(getValue(0));
		return uid == null ? 0 : uid;
	}

	/**
	 * 当前用户的帐号，没有时为null
	 */
	public String getCurrentUserName() {
		return getValue(1);
	}

	/**
	 * 当前用户的密码，没有时为null
	 */
	public String getCurrentUserPwd() {
		return getValue(2);
	}

	/**
	 * 退出登录：删除保存的用户
	 */
	public void deleteCurrentUser() {
		try {
			this.db.execSQL("delete from " + this.getTbName());
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 清除缓存：清空缓存表（DBHelper.delete，当前用户不在其中）和图片、XML缓存目录里的文件
	 */
	public boolean cleanCache() {
		try {
			// The table delete runs first; if it throws, the files are left in place and false is
			// returned.
			delete();
			deleteFiles(PicUtil.makeDirs(getContext(), ".dwcache/"));
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return false;
	}

	/**
	 * Deletes what dir holds, keeping dir itself.
	 */
	private void deleteFiles(File dir) {
		// listFiles gives null when dir is missing or is not a directory, so nothing happens in
		// that case.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Emptying a subdirectory first lets the following delete remove it, since
					// File.delete fails on a non-empty directory. Failed deletes are not reported.
					deleteFiles(file);
				}
				file.delete();
			}
		}
	}

	private String getValue(int column) {
		String value = null;
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery("select * from " + this.getTbName(), null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(column);
			}
		} catch (Exception e) {
			SystemUtil.Log("CurrentUserDBHelper.getValue", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return value;
	}

	private String toStr(Integer value) {
		// A null stays null, so the column holds SQL NULL rather than the text "null".
		return value == null ? null : String.valueOf(value);
	}

	private String toDate(User user) {
		return user.getBirthday() == null ? null : SystemUtil.isDateNull(user.getBirthday());
	}

	private Integer toInteger(String value) {
		try {
			// Trims before parsing: " 42 " gives 42, while "" or "4a" gives null instead of
			// throwing.
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
