/*
 * Stores and reads chat messages in the SQLite table chattable through a helper that is normally
 * reached as one lazily created instance. Each method asks the helper for a database, saves it in
 * the static db field, then runs one query or write. saveChatMsgs upserts a batch of messages
 * inside one transaction, matching rows on packedId or objid. The read methods turn rows into maps
 * keyed by column name, and other methods read or set per-message upload and download flags and
 * file paths. query and rawQuery return open cursors that the caller must close; finalize closes
 * the saved database if it is still open.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息数据库操作类
 */
public class DBHelperDyTc extends DBOtherBaseHelper {
	/** 已读消息，已读取过 */
	public static final int RECEIVEMSG = 1;
	/** 未读消息，未读取过 */
	public static final int NORECEIVEMSG = 0;
	/**
	 * Filled on the first getInstance call; the constructor is public, so code that calls it
	 * directly gets a separate helper.
	 */
	private static DBHelperDyTc sInstance;
	
	private static final String TAG = DBHelperDyTc.class.getName();

	public DBHelperDyTc(Context c) {
		super(c);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers;
	 * only the Context from the first call is kept, and later Context arguments are ignored.
	 */
	public static synchronized DBHelperDyTc getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new DBHelperDyTc(c);
		}
		return sInstance;
	}

	/**
	 * Shared by every instance and overwritten by onCreate and by nearly every method before it
	 * runs its SQL, so it holds whichever database was fetched last.
	 */
	public static SQLiteDatabase db;
	public SQLiteDatabase getInstanceDB(){
		db = getWritableDatabase();
		return db;
	}

	/**
	 * 保存数据库引用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only records the database passed to onCreate in the static field; this method runs no
		// SQL.
		DBHelperDyTc.db = db;
	}

	/**
	 * 通用插入数据
	 * 
	 * @param values
	 * @param tableName
	 */
	public void insert(ContentValues values, String tableName) {
		// The row id (or -1) that insert returns is dropped, so callers cannot tell whether a row
		// was added.
		db = this.getWritableDatabase();
		db.insert(tableName, null, values);
	}

	/**
	 * 查找所有的数据
	 * 
	 * @param tableName表明
	 *            dyhh.chatSessionTable
	 * @return 查找结果
	 */
	public Cursor query(String tableName) {
		// Selects every column of every row with no ordering; the caller owns the returned cursor
		// and must close it.
		db = this.getWritableDatabase();
		Cursor c = db.query(tableName, null, null, null, null, null, null, null);
		return c;
	}

	/**
	 * 通用查询语句
	 * 
	 * @param sql
	 * @param args
	 * @return 游标
	 */
	public Cursor rawQuery(String sql, String[] args) {
		// args fill the ? placeholders in order; the open cursor is handed back and must be closed
		// by the caller.
		db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		return c;
	}

	/**
	 * 保存聊天信息到本地数据库
	 * 
	 * @param des消息体
	 * @return 返回新插入的行数
	 */
	public int saveChatMsgs(List<ChatMsgEntity> des) {
		// Counts only newly inserted rows; rows that already existed are updated but not counted.
		// For three messages where one matches a stored row, the method returns 2.
		int result = 0;
		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ChatMsgEntity chatMsgEntity : des) {
				// A stored row matches when either its packedId or its objid equals the message's,
				// so one message can match a row found by either key.
				String where = "packedId=?" + " OR objid=?";
				String sessionID = chatMsgEntity.getPackedid();
				String objid = chatMsgEntity.getObjid();

				// Empty or null ids become the text unknow, so the bound arguments are never null
				// and such a message matches only rows stored with that same text.
				if (TextUtils.isEmpty(sessionID)) {
					sessionID = "unknow";
				}

				if (TextUtils.isEmpty(objid)) {
					objid = "unknow";
				}
				String wheres[] = { sessionID, objid };
				String sql = "SELECT * FROM chattable WHERE " + where;
				Cursor cursor = db.rawQuery(sql, wheres);
				// Only the first matching row is read, but the update below uses the same where
				// clause and so rewrites every row that matches either id.
				if (cursor.moveToNext()) {// 存在数据
					ChatMsgEntity oldEntity = ChatMsgEntity.convertCursorToChatMsgEntity(cursor);
					// The stored id, chattime and path are copied onto the incoming message, so an
					// update keeps the local row id, the original time and any file path already
					// saved.
					chatMsgEntity.setId(oldEntity.getId());
					chatMsgEntity.setChattime(oldEntity.getChattime());
					chatMsgEntity.setPath(oldEntity.getPath());
					db.update("chattable", ChatMsgEntity.convertToContentValues(chatMsgEntity), where, wheres);
				} else {// 不存在
					ContentValues contentValues = ChatMsgEntity.convertToContentValues(chatMsgEntity);
					// The new row id is written back onto the caller's entity, narrowed from long
					// to int.
					long id = db.insert("chattable", null, contentValues);
					chatMsgEntity.setId((int) id);
					result++;
				}
				cursor.close();
			}
			// Marking success inside the try means that an exception in any message skips this
			// call, and endTransaction then rolls back the whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// After a failure nothing from the batch is kept, so the count is reset to 0 to match.
			result=0;
		} finally {
			db.endTransaction();
		}
		return result;
	}
	/**
	 * 获取退群人信息
	 * 
	 * @param userId当前账号
	 * @param friendId当前群号
	 * @return 退出人编号
	 */
	public String QueryExitQunName(String userId, String appid, String friendId,String chattime) {
		db = this.getWritableDatabase();
		// A chattime of "0" returns the fixed text at once, without querying.
		if (chattime.equals("0")) {
			return "未知";
		}
		// All four values must match; the result is the senderId of the row sent at that exact
		// chattime.
		String sql = "select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
		String[] args = { String.valueOf(userId), String.valueOf(friendId), chattime, String.valueOf(appid) };
		String content = "";
		Cursor c = db.rawQuery(sql, args);
		if (c.getCount() > 0) {
			// When several rows match, the senderId of the last row read wins; with no match the
			// empty string is returned.
			while (c.moveToNext()) {
				content = c.getString(c.getColumnIndex("senderId"));
			}
		}
		if (c != null) {
			c.close();
		}
		return content;
	}
	
	/**
	 * 判断该消息，是否已经存在发送人名
	 * 
	 * @param userId当前账号
	 * @param friendId当前群号
	 * @param objid该消息唯一标识
	 * @return 是否存在
	 */
	public boolean IsOtherMsgRepeate(String userId, String appid,
			String friendId, String objid, String senderId) {
		db = this.getWritableDatabase();
		// Returns true when at least one row matches all five values. String.valueOf turns a null
		// argument into the text "null", so a null only matches rows holding that literal text.
		// Any exception is printed and gives false.
		String sql = "select packedId from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
		String[] args = { String.valueOf(userId), String.valueOf(friendId), String.valueOf(objid),
				String.valueOf(appid), String.valueOf(senderId) };
		boolean bresult = false;
		try {
			Cursor c = db.rawQuery(sql, args);
			if (c.getCount() > 0) bresult = true;
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bresult;
	}
	
	/**
	 * 查询消息
	 * 
	 * @param packetId
	 * @return
	 */
	public Map<String, Object> getChat(String packetId) {
		// Stays null when no row has this packedId, so callers must check for null.
		Map<String, Object> mapData = null;
		db = this.getReadableDatabase();
		String sql = "select *  from chattable where packedId=?";
		System.out.println("SQL:" + sql);

		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { packetId });
			// Only the first matching row is read. Ids and text come back as strings, times as
			// Long and flags as Integer in the map; fileSize is not included here.
			if (c1.moveToFirst()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String userId = c1.getString(c1.getColumnIndex("userId"));
				String appId = c1.getString(c1.getColumnIndex("appid"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voiceTime = c1.getInt(c1.getColumnIndex("voicetime"));
				mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", userId);
				mapData.put("appid", appId);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voiceTime);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return mapData;
	}

	/**
	 * 按时间获取指定条的记录数
	 * 
	 * @param userId
	 *            登录账号
	 * @param friendId
	 *            聊天对象
	 * @param chattime
	 *            本地服务器时间（服务器返回来消息的时间）
	 * @param limitcount
	 *            总共取几条
	 * @return
	 */
	public List<Map<String, Object>> queryChat(String userId, String appid,
			String friendId, long chattime, int limitcount) {
		db = this.getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		// Rows with isShowHz equal to 1 are left out. userId and friendId are bound as arguments,
		// while the time bound and the limit are written straight into the SQL text.
		String sql = "select *  from " + "chattable where " + "userId=?"
				+ " and " + "friendId" + "=?"
				+ " and " + "isShowHz" + " != 1 ";

		// A chattime of 0 or less means no upper time bound, which gives the newest messages.
		if (chattime > 0) {
			sql += " and servertime<\"" + chattime + "\"";
		}
		// Newest first by servertime, at most limitcount rows. For paging, passing the servertime
		// of the oldest row shown gives the next older page; for example limitcount 20 with
		// chattime 0 returns the 20 newest rows.
		sql += " order by servertime desc limit " + limitcount + " offset 0";

		System.out.println("SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
			while (c1.moveToNext()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String string = c1.getString(c1.getColumnIndex("userId"));
				String appId = c1.getString(c1.getColumnIndex("appid"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1.getColumnIndex("session_type"));
				int voiceTime = c1.getInt(c1.getColumnIndex("voicetime"));
				// fileSize is read only here; the other map-building methods leave it out.
				int fileSize = c1.getInt(c1.getColumnIndex("fileSize"));

				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", string);
				mapData.put("appid", appId);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload", isUpload);
				mapData.put("isDownload", isDownload);
				mapData.put("session_type", isGr);
				mapData.put("voicetime", voiceTime);
				mapData.put("fileSize", fileSize);

				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}

	/**
	 * 判断文件是否已经下载完成或者是以上传到服务器，如果是，可从本地取出路径,进行显示
	 * 
	 * @param type是下载或者上传
	 * @param objid该信息唯一标识
	 * @param userId当前账号
	 * @param friendId聊天对象
	 * @return 上传状态或下载状态
	 */
	public int isLoadStatus(String type, String objid, String userId,
			String appid, String friendId, long chattime) {
		// Matches one message by objid, account, appid, chat partner and exact chattime, with
		// chattime bound as its decimal text.
		db = this.getWritableDatabase();
		String sql = "select isUpload,isDownload from chattable where objid=? and userId=? and appid=? and friendId=? and chattime=?";
		String obj[] = { objid, userId, appid, friendId, chattime + "" };
		int status = 0;
		int status2 = 0;
		Cursor c = db.rawQuery(sql, obj);
		// If several rows match, the flags of the last row read win; with no row both stay 0.
		while (c.moveToNext()) {
			status = c.getInt(c.getColumnIndex("isUpload"));
			status2 = c.getInt(c.getColumnIndex("isDownload"));
		}
		if (c != null)
			c.close();
		// A type of "setupload" returns the isUpload flag, and any other value returns isDownload.
		return type.equals("setupload") ? status : status2;
	}
	/**
	 * 更新图片下载状态
	 * 
	 * @param status
	 * @param path
	 * @param objid
	 * @return
	 */
	public int updateDownloadStatus(int status, String path, String objid) {
		// Sets the flag and path on every row with this objid and returns how many rows changed; 0
		// means no row had that objid.
		int effectCount = 0;
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", status);
		values.put("path", path);
		effectCount = db.update("chattable", values, "objid=?",
				new String[] { objid });

		if (effectCount > 0) {
			Log.i(TAG, objid + "updateDownloadStatus success");
		} else {
			Log.i(TAG, objid + "updateDownloadStatus fail");
		}
		return effectCount;
	}
	
	/**
	 * 获取所有历史消息的图片
	 * 
	 * @param userId登陆的账号
	 * @param friendId对话的好友账号
	 * @return
	 */
	public List<String> getAllImgPath(String userId, String friendId) {
		db = this.getWritableDatabase();
		List<String> picPaths = new ArrayList<String>();
		String sql = "select path from chattable where  userId=? and friendId=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
		// Keeps only non-empty paths ending in one of the listed image extensions, in cursor
		// order. endsWith is case-sensitive, so a path ending in ".JPG" is skipped.
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("path"));
				if (!TextUtils.isEmpty(path)) {
					if (path.endsWith(".jpg") || path.endsWith(".png")
							|| path.endsWith(".gif") || path.endsWith(".jpeg")
							|| path.endsWith(".bmp") || path.endsWith(".pic")) {
						picPaths.add(path);
					}
				}
			}
		}
		c.close();
		return picPaths;
	}

	/**
	 * 获取通彻会话公告记录数
	 * 
	 * @return成功返回记录数通彻会话公告
	 */
	public List<Map<String, Object>> getTzSession(String href) {
		db = this.getWritableDatabase();
		// SQLite's || joins the pieces into one LIKE pattern; href "abc" gives '%OAS%H=%abc%'. The
		// filter is on content only, so rows of every user and chat can match. A null href becomes
		// the text "null".
		String sql = "select * from chattable where content like '%OAS%H=%' || ? || '%'";
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();

		Cursor c1 = null;
		try {
			// Each map holds a subset of the columns: no id, userId, appid, friendId or objid.
			c1 = db.rawQuery(sql, new String[] { String.valueOf(href) });
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));

				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);

				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	} 
	
	/**
	 * 查询短消息包括系统消息，群通知消息消息
	 * 
	 * @param userId当前登录用户id
	 * @param friendId对方ID
	 * @param chattime
	 *            目前已经显示出来的界面中的第一条消息的发送时间，小于这条时间到数据开始读取
	 * @return
	 */
	public List<Map<String, Object>> queryChatAllTz(String userId,String appid,
			String friendId, long chattime) {
		db = this.getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		// The same user, partner and isShowHz filter as queryChat, but bounded and sorted by
		// chattime instead of servertime and with no row limit.
		String sql = "select * from " + "chattable where " + "userId=?"
				+ " and " + "friendId" + "=?"
				+ " and " + "isShowHz" + " != 1 ";
		// A chattime of 0 or less loads the whole history; a positive value returns only messages
		// older than the first message currently shown.
		if (chattime > 0) {
			sql += " and chattime<\"" + chattime + "\"";
		}
		// Newest first; each map holds the same reduced column set as in getTzSession.
		sql += " order by chattime desc";
		Log.i("TAG", "按时间获取指定条的记录数sql=" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));

				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);

				ListData.add(mapData);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return ListData;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the saved static database if it is still open, then runs the superclass
		// finalizer.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.finalize();
	}
}
