/*
 * Caches contact profiles in a SQLite table of fifteen VARCHAR columns, with username as the
 * lookup key. save first looks the username up through getRoster and inserts only when nothing is
 * found. getRoster and getRosterImage read rows back, and setRosterImgage rewrites the image
 * column. The two read methods call closeDB in their finally blocks after closing the cursor.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.util.SystemUtil;

/**
 * 本地联系人
 * 
 * @title RosterDBHelper
 */
public class RosterDBHelper extends DBHelper {

	public RosterDBHelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		this.onCreate(this.db);
	}

	/**
	 * 保存联系人
	 * 
	 * @param user
	 * @return
	 */
	public boolean save(User user) {
		boolean flag = false;
		if (user != null) {
			// getRoster matches on username, not uid, and its finally block calls closeDB before
			// the insert below runs on this.db.
			User rosterInfo = this.getRoster(SystemUtil.isStrNull(user.getUsername()));
			if (rosterInfo == null) {
				try {
					// The fifteen placeholders bind by position to the columns created in
					// onCreate, from uid through image, and numeric fields are stored as their
					// decimal text.
					String sql = "insert into " + this.getTbName()
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					this.db.execSQL(sql, new Object[] {
							String.valueOf(user.getUid()),
							String.valueOf(SystemUtil.isStrNull(user.getUsername())),
							String.valueOf(SystemUtil.isStrNull(user.getPersonMail())),
							String.valueOf(SystemUtil.isStrNull(user.getMail())),
							String.valueOf(user.getSex()),
							String.valueOf(SystemUtil.isDateNull(user.getBirthday())),
							String.valueOf(SystemUtil.isStrNull(user.getCity())),
							String.valueOf(SystemUtil.isStrNull(user.getAddress())),
							String.valueOf(SystemUtil.isStrNull(user.getHome())),
							String.valueOf(SystemUtil.isStrNull(user.getAstro())),
							String.valueOf(SystemUtil.isStrNull(user.getIntroduction())),
							String.valueOf(user.getLevelPoint()),
							String.valueOf(user.getMedal()),
							String.valueOf(user.getManor()),
							String.valueOf(SystemUtil.isStrNull(user.getImageString())) });
					flag = true;
				} catch (Exception e) {
				}
			}
		}
		// The insert's catch block is empty and does not log, so false can mean a null user, an
		// existing username or a failed insert.
		return flag;
	}

	/**
	 * 获取联系人信息
	 * 
	 * @param uid
	 * @return
	 */
	public User getRoster(String uid) {
		// Every matching row overwrites user, so the last match wins and null means no match.
		// Columns 0, 4 and 11 to 13 go through Integer.parseInt. Non-numeric text there throws,
		// the catch logs it, and the user is returned holding only the fields set before the
		// failure.
		User user = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName()
					+ " where username = ?";
			cursor = this.db.rawQuery(sql, new String[] { String.valueOf(uid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				user = new User();
				user.setUid(Integer.parseInt(cursor.getString(0)));
				user.setUsername(cursor.getString(1));
				user.setPersonMail(cursor.getString(2));				
				user.setMail(cursor.getString(3));	
				user.setSex(Integer.parseInt(cursor.getString(4)));
				user.setBirthday(SystemUtil.getDate(cursor.getString(5)));
				user.setCity(cursor.getString(6));
				user.setAddress(cursor.getString(7));				
				user.setHome(cursor.getString(8));
				user.setAstro(cursor.getString(9));
				user.setIntroduction(cursor.getString(10));
				user.setLevelPoint(Integer.parseInt(cursor.getString(11)));
				user.setMedal(Integer.parseInt(cursor.getString(12)));
				user.setManor(Integer.parseInt(cursor.getString(13)));
				user.setImageString(cursor.getString(14));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("RosterDBHelper.getRoster", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return user;
	}

	/**
	 * 获取联系人头像
	 * 
	 * @param uid
	 * @return
	 */
	public String getRosterImage(String uid) {
		String imageString = null;
		Cursor cursor = null;
		try {
			// Reads only the image column; the result is null when no row matches or when the
			// stored value is NULL.
			String sql = "select image from " + this.getTbName()
					+ " where username = ?";
			cursor = this.db.rawQuery(sql, new String[] { String.valueOf(uid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				imageString = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			SystemUtil.Log("RosterDBHelper.getRosterImage", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return imageString;
	}
	
	 /**
     * 更改联系人头像
     *
     * @param image
     */
    public void setRosterImgage(String image, String username) {
    	// Only this contact's row gets the image. Exceptions propagate to the caller here, unlike
    	// the other methods.
    	String sql = "update "+this.getTbName()+" set image = ? where username = ?";
    	this.db.execSQL(sql, new Object[] { String.valueOf(image), String.valueOf(username) });
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes both the positional binding in save and the indexes that
		// getRoster reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (uid VARCHAR,username VARCHAR,personMail VARCHAR, mail VARCHAR, sex VARCHAR, birthday VARCHAR, " +
						"city VARCHAR, address VARCHAR, home VARCHAR, astro VARCHAR, introduction VARCHAR, " +
						"levelPoint VARCHAR, medal VARCHAR, manor VARCHAR, image VARCHAR )");
	}

	/**
	 * Left empty, so a version change alters no schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
