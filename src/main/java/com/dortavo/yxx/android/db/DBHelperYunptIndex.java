/*
 * Thin layer over its base helper's writable database for the home-page app table: insert rows,
 * run raw queries and execute statements.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 首页应用表 index_db（yxx_yunpt_other.db）的读写，同 DBHelper 之于 DBOtherBaseHelper。
 */
public class DBHelperYunptIndex extends DBYunptBaseHelper {

	public DBHelperYunptIndex(Context c) {
		super(c);
	}

	// 插入
	public void insert(ContentValues values, String table) {
		// Each call refetches the writable database into the shared db field before using it.
		db = getWritableDatabase();
		db.insert(table, null, values);
	}

	// 由SQL语句查询，游标由调用者关闭
	public Cursor rawQuery(String sql) {
		db = getWritableDatabase();
		// Opened writable even for reads; no bind arguments are passed, so all values must already
		// be in the SQL.
		return db.rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}
}
