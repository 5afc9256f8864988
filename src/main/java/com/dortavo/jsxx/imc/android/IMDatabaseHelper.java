/*
 * Opens the SQLite file, creates its one message table with an index on packetId, and offers thin
 * insert, update, execSQL and query wrappers that fetch the database on each call.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The IM service's own store (file imc_message.db): received messages and their acknowledgement. */
public class IMDatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public IMDatabaseHelper(Context context) {
		super(context, "imc_message.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, packetId TEXT,"
				+ " serverSendTime INTEGER, content TEXT, _from TEXT, _to TEXT, loginUserId TEXT,"
				+ " messageType INTEGER, receiveStatus INTEGER DEFAULT 0, createTime INTEGER, appId TEXT,"
				+ " appReceiveTime INTEGER, showNotificationTime INTEGER, sendStatus INTEGER)");
		// Serves the queries and updates that pick rows by packetId.
		db.execSQL("CREATE INDEX message_packet ON message(packetId)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all stored messages and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS message");
		onCreate(db);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		return getWritableDatabase().insert(table, null, values);
	}

	public void execSQL(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().rawQuery(sql, args);
	}
}
