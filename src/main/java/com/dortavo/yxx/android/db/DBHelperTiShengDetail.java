/*
 * Reads and updates rows of tsdetailtableid, where a row is found by userid, key, lxjcjid and sth.
 * queryTs turns the rows for one user and key into maps, and updateZdda rewrites the zdda column
 * of matching rows. Each method first puts a database from the base helper into the inherited db
 * field. Cursors that query and rawQuery return are left open for the caller to close.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiShengDetail extends DBOtherBaseHelper {
	public DBHelperTiShengDetail( Context context) {
		super(context);
	}

	/**
	 * Several columns go under other map keys: zylx as "TX", sth as "STH", fs as "FS" and zdda as
	 * "ZDDA", so callers must read these names rather than the column names.
	 */
	public List<Map<String, Object>> queryTs(String userId, String key) {
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select * from tsdetailtableid where userid=? and key=?";
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(key) });
			while (c1.moveToNext()) {
				String kgda = c1.getString(c1.getColumnIndex("kgda"));
				String tmjx = c1.getString(c1.getColumnIndex("tmjx"));
				String zylx = c1.getString(c1.getColumnIndex("zylx"));
				String zdda = c1.getString(c1.getColumnIndex("zdda"));
				String fs = c1.getString(c1.getColumnIndex("fs"));
				String sth = c1.getString(c1.getColumnIndex("sth"));
				String pxh = c1.getString(c1.getColumnIndex("pxh"));
				String lxjcjid = c1.getString(c1.getColumnIndex("lxjcjid"));
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("kgda", kgda);
				mapData.put("tmjx", tmjx);
				mapData.put("TX", zylx);
				mapData.put("STH", sth);
				mapData.put("FS", fs);
				mapData.put("pxh", pxh);
				mapData.put("ZDDA", zdda);
				mapData.put("lxjcjid", lxjcjid);
				ListData.add(mapData);
			}
		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}

	/**
	 * All five values are bound as parameters, so only rows matching user, key, lxjcjid and sth
	 * together get the new zdda; if none match, nothing changes.
	 */
	public void updateZdda(String userId, String key, String lxid, String sth,
			String zdda) {
		db = getWritableDatabase();
		String sql = "update tsdetailtableid set zdda= ? where  key =? and userid=?"
				+ " and lxjcjid=? and sth=?";
		Log.i("TAG", sql);
		db.execSQL(sql, new Object[] { String.valueOf(zdda), String.valueOf(key), String.valueOf(userId),
				String.valueOf(lxid), String.valueOf(sth) });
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
	 * Deletes by id from tsdetailtableid, fetching a database only when db is still null.
	 */
	public void del(int id) {
		if (null == db) {
			db = getWritableDatabase();
		}
		db.delete("tsdetailtableid", "id=?", new String[] { String.valueOf(id) });
	}

	@Override
	protected void finalize() throws Throwable {
		if (db.isOpen()) {
			db.close();
		}
		super.finalize();
	}

}
