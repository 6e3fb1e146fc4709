/*
 * Stores and queries small per-user records in a four-column SQLite table (username, type, uvid,
 * vid) named by the constructor's name argument. Writes go through sava, which clears earlier rows
 * for the same username and type before inserting. When only sava adds data, each such pair
 * therefore holds at most one row. The read methods return the stored vid or uvid for a pair, or
 * count rows by pair or by vid, all through the db field from DBHelper. Apart from table creation,
 * each method catches and logs its own exceptions and returns false or 0 instead of throwing.
 */
package com.prilaria.zkungfu.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaria.zkungfu.util.SystemUtil;

public class MessageServiceDBHelper extends DBHelper{
	
    
    public MessageServiceDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// The name is passed to the superclass and also set as the table name. onCreate is then
		// called directly on the inherited db so the table is in place before any other method
		// runs. IF NOT EXISTS makes the call harmless when the table already exists.
		this.onCreate(db);
	
	}
    /**
     * 存入
     * @uid 用户id
     * @id 删除类型
     * @prefixid 前一个id
     * @newId 新id
     **/
    public boolean sava(String uid, String id, String prefixid, String newId) {
        boolean flag = false;
        // Both deletes run before the insert so that it replaces rather than adds. The second
        // removes every row for this username and type, so the new row ends up alone for the pair.
        // A failure in either is logged inside delete and does not stop the insert.
        this.delete(uid, id, prefixid, newId);
        this.delete(uid, id);
     	
        try {
    		// Values follow table column order: uid to username, id to type, prefixid to uvid and
    		// newId to vid, each passed through SystemUtil.isStrNull first.
    		String sql = "insert into "	+ this.getTbName() + " values(? , ? , ? , ?)";
            db.execSQL(sql, new Object[] {
    					 SystemUtil.isStrNull(uid),
    					 SystemUtil.isStrNull(id),
    					 SystemUtil.isStrNull(prefixid),
    					 SystemUtil.isStrNull(newId) });
            // Set only when the insert ran without an exception.
            flag = true;
        } catch (Exception e) {
        	SystemUtil.Log(e);
        }

        return flag;
    }
    /**
     * 清除
     * @uid 用户id
     * @id 删除类型
     * @prefixid 前一个id
     * @newId 新id
     **/
    public boolean delete(String uid, String id, String prefixid, String newId) {
        boolean flag = false;
        
        try {
            String sql = "delete  from " + this.getTbName() + " where username = ? and type = ? and vid = ?";
            // String.valueOf turns a null argument into the text "null", which is then matched
            // literally rather than as SQL NULL.
            db.execSQL(sql, new Object[] { String.valueOf(uid), String.valueOf(id), String.valueOf(newId) });
            flag = true;
        } catch (Exception e) {
        	SystemUtil.Log(e);
        }
        
        return flag;
    }
    
    /**
     * 清除
     * @uid 用户id
     * @id 删除类型
     **/
    public boolean delete(String uid, String id) {
        boolean flag = false;
        
        try {
            // Removes every row of the pair whatever its uvid or vid; sava relies on this to leave
            // one row per username and type.
            String sql = "delete  from " + this.getTbName() + " where username = ? and type = ?";
            db.execSQL(sql, new Object[] { String.valueOf(uid), String.valueOf(id) });
            flag = true;
        } catch (Exception e) {
        	SystemUtil.Log(e);
        }
        
        return flag;
    }
    
    /**
     * 清除
     * @uid 用户id
     * @newId 新id
     **/
    public boolean deleteUid(String uid, String newId) {
        boolean flag = false;
        
        try {
            // Drops the rows that tie this user to one vid, across all types.
            String sql = "delete  from " + this.getTbName() + " where username = ? and vid = ?";
            db.execSQL(sql, new Object[] { String.valueOf(uid), String.valueOf(newId) });
            flag = true;
        } catch (Exception e) {
        	SystemUtil.Log(e);
        }
        return flag;
    }

     /**
     * 加载所有
     * @uuid 用户id
     * @type 消息类型
     * @id 消息id
     **/
    public boolean loadAll(String uuid, String type, String id) {
        boolean flag = false;
        try {
            String sql = "select * from " + this.getTbName() + " where uid = ? and id = ?";
            // The statement runs through execSQL, so no rows come back to the caller; the result
            // only says whether execution raised an exception.
            db.execSQL(sql, new Object[] { String.valueOf(uuid), String.valueOf(id) });
            flag = true;
        } catch (Exception e) {
        	SystemUtil.Log(e);
        }
        return flag;
    }
    /**
     * 加载所有
     * @uuid 用户id
     * @type 消息类型
     **/
    public Integer loadAll(String uuid, String type) {
        Cursor c = null;
        Integer flag = 0;
        try {
            String sql = "select  vid  from " + this.getTbName() + " where username = ? and type = ?";
            
            c = db.rawQuery(sql, new String[] { String.valueOf(uuid), String.valueOf(type) });
            // On an empty result the cursor is already past the end, so the loop body never runs
            // and 0 is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Keeps the vid of the last row read, parsed as an integer: rows with vid "3" then
                // "7" give 7. A non-numeric vid throws, is logged, and leaves the value from
                // earlier rows.
                flag = Integer.parseInt(c.getString(0));
                c.moveToNext();
            }
            
        } catch (Exception e) {
        	SystemUtil.Log(e);
        } finally {
            // Closing in finally frees the cursor even when parsing fails.
            if (c != null) {
                c.close();
            }
        }
        return flag;
    }
    
    /**
     * 计数
     * @uuid 用户id
     * @type 消息类型
     **/
    public Integer count(String uuid, String type) {
        Cursor c = null;
        Integer flag = 0;
        try {
            String sql = "select count(1) from " + this.getTbName() + " where username = ? and  type = ?";
            c = db.rawQuery(sql, new String[] { String.valueOf(uuid), String.valueOf(type) });
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // count(1) yields exactly one row, so the loop reads that single number; three
                // rows for the pair give 3.
                flag = Integer.parseInt(c.getString(0));
                c.moveToNext();
            }
            
        } catch (Exception e) {
        	SystemUtil.Log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return flag;
    }
    
    public Integer countuvid(String uuid, String id) {
        Cursor c = null;
        Integer flag = 0;
        try {
            // Reads the uvid column, which sava fills from its prefixid argument; the second
            // parameter is matched against type. As in loadAll, the last row wins and no row gives
            // 0.
            String sql = "select  uvid  from " + this.getTbName() + " where username = ? and  type = ?";
            c = db.rawQuery(sql, new String[] { String.valueOf(uuid), String.valueOf(id) });
            c.moveToFirst();
            while (!c.isAfterLast()) {
                flag = Integer.parseInt(c.getString(0));
                c.moveToNext();
            }
        } catch (Exception e) {
        	SystemUtil.Log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return flag;
    }
    
    /**
     * 计算全部数量
     * @vid vid
     **/
    public Integer countTatol(String vid) {
        Cursor c = null;
        Integer flag = 0;
        try {
            // Counts rows holding this vid across every username and type.
            String sql = "select count(1) from " + this.getTbName() + " where vid = ?";
            c = db.rawQuery(sql, new String[] { String.valueOf(vid) });
            c.moveToFirst();
            while (!c.isAfterLast()) {
                flag = Integer.parseInt(c.getString(0));
                c.moveToNext();
            }
        } catch (Exception e) {
        	SystemUtil.Log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return flag;
    }
    
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text; vid and uvid hold numbers as strings, which the readers parse back
		// with Integer.parseInt.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName() + " (username VARCHAR,type VARCHAR,uvid VARCHAR,vid VARCHAR)");
	}

}
