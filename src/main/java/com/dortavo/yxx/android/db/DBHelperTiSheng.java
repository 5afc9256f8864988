/*
 * Stores and reads rows of tstable, matched by userid and key, each carrying bt, lxjcjid and a
 * counter cs. Every method first puts a database from the base helper into the inherited db field,
 * except del, which reuses one already set. Cursors opened inside a method are closed in finally
 * blocks, while the cursors that query and rawQuery return stay open for the caller to close.
 * updateLxjcid reads the counter and then writes it back raised by one.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiSheng extends DBOtherBaseHelper {

	public DBHelperTiSheng( Context context) {
		super(context);
	}

	/**
	 * Copies every row for the user into a map, with the lxjcjid column stored under the key
	 * "lxid"; an empty list means no rows matched.
	 */
	public List<Map<String, Object>> queryTs(String userId) {
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select * from tstable where userid=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			while (c1.moveToNext()) {
				String key = c1.getString(c1.getColumnIndex("key"));
				String bt = c1.getString(c1.getColumnIndex("bt"));
				String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
				int cs = c1.getInt(c1.getColumnIndex("cs"));
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("key", key);
				mapData.put("bt", bt);
				mapData.put("lxid", lxid);
				mapData.put("cs", cs);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}
	/**
	 * Returns true when the cursor holds at least one row with this user and key.
	 */
	public boolean isRepeate(String userId,String key) {
		db = getReadableDatabase();
		String sql = "select * from tstable where userid=? and key=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(key) });
			int count = c1.getCount();
			if (count > 0)
				return true;
		} finally {
			if (c1 != null)
				c1.close();
		}
		return false;
	}
	/**
	 * Only the first matching row is read: the result is true when its lxjcjid is not rejected by
	 * Utils.isEmpty, and false when no row matches.
	 */
	public boolean isLxjcid(String userid, String sjid) {
		db = getWritableDatabase();
		String sql = "select * from tstable where key=? and userid=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(sjid), String.valueOf(userid) });
			while (c1.moveToNext()) {
				String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
				return Utils.isEmpty(lxid) ? false : true;
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return false;
	}

	public void updateLxjcid(String userid, String key, String lxjcjid) {
		db = getWritableDatabase();
		int cs = 0;
		String csql = "select cs from tstable where key =? and userid=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(csql, new String[] { String.valueOf(key), String.valueOf(userid) });
			while (c1.moveToNext()) {
				cs = c1.getInt(c1.getColumnIndex("cs"));
			}
		} finally {
			if (c1 != null)
				c1.close();
		}

		// When several rows match, cs holds the last one read, and with none it stays 0. Example:
		// a stored cs of 2 becomes 3 and is written with the new lxjcjid; with no matching row cs
		// becomes 1, but the update then changes no row.
		cs++;
		String sql = "update tstable set lxjcjid= ?,cs=" + cs + " where  key =? and userid=?";
		Log.i("TAG", sql);
		db.execSQL(sql, new Object[] { String.valueOf(lxjcjid), String.valueOf(key), String.valueOf(userid) });
	}
	public void insert(ContentValues values, String tableName) {
		db = getWritableDatabase();
		db.insert(tableName, null, values);
	}

	public Cursor query(String tableName) {
		db = getWritableDatabase();
		Cursor c = db.query(tableName, null, null, null, null, null, null, null);
		return c;
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		return c;
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	/**
	 * Deletes by the numeric id column; db is only fetched when still null, so a database from an
	 * earlier call is reused.
	 */
	public void del(int id) {
		if (null == db) {
			db = getWritableDatabase();
		}
		db.delete("tstable", "id=?", new String[] { String.valueOf(id) });
	}

	@Override
	protected void finalize() throws Throwable {
		if (db.isOpen()) {
			db.close();
		}
		super.finalize();
	}
}
