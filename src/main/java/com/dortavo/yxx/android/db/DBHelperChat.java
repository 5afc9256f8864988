/*
 * Keeps the chat message table of a local SQLite database behind one shared helper. Callers insert
 * or update ChatMsgEntity rows, check for duplicates before saving, and read messages back as maps
 * keyed by column name. Most methods reopen the inherited db field with getReadableDatabase or
 * getWritableDatabase before use. saveChatMessage and updateChatMessage do not, so they rely on an
 * earlier call or onCreate having set that field. Query methods close their own cursors, but the
 * raw query and rawQuery helpers hand the open cursor to the caller.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperChat extends DBOtherBaseHelper {
	private static final String TAG = DBHelperChat.class.getName();
	public static final int RECEIVEMSG = 1; // 收到消息
	public static final int NORECEIVEMSG = 0; // 未收到消息;

	public DBHelperChat(Context c) {
		super(c);
	}

	private static DBHelperChat sInstance;

	/**
	 * Lazily builds one helper per process under the class lock. Only the Context from the first
	 * call is kept; later Contexts are ignored while sInstance exists.
	 */
	public static synchronized DBHelperChat getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new DBHelperChat(c);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// Keeps the database handed to onCreate so that later methods can use db even before they
		// open it themselves.
		this.db = db;
	}

	public void insert(ContentValues values, String tableName) {
		// The insert result is discarded, so callers cannot tell the new row id or whether the
		// insert failed; saveChatMessage returns the id.
		db = this.getWritableDatabase();
		db.insert(tableName, null, values);
	}

	/**
	 * 数据库字段中有单引号 '
	 * 需要转义处理，在单引号前再加一个单引号，否则拼接到SQL语句中会报错
	 * 
	 * @param str
	 * @return
	 */
	public static String StrFilter(String str) {
		// Null or empty input becomes "", and each single quote is doubled, for example it's
		// becomes it''s. This is only needed where text is concatenated into SQL; the methods here
		// that bind values with ? do not need it.
		if (Utils.isEmpty(str)) {
			str = "";
		} else {
			if (str.contains("'")) {
				str = str.replace("'", "''");
			}
		}
		return str;
	}

	public Cursor query(String tableName) {
		// The returned cursor stays open and belongs to the caller, who must close it; the same
		// holds for rawQuery below.
		db = this.getWritableDatabase();
		Cursor c = db.query(tableName, null, null, null, null, null, null, null);
		return c;
	}
	
	public Cursor rawQuery(String sql, String []selectionArgs) {
		db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sql, selectionArgs);
		return c;
	}

	/**
	 * 保存一条聊天消息，返回新插入行的id
	 * 
	 * @param entity
	 * @return
	 */
	public int saveChatMessage(ChatMsgEntity entity) {
		ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
		// db.insert returns -1 on failure, so the cast result is -1 in that case; row ids above
		// Integer.MAX_VALUE would not fit in the returned int.
		long rowId = db.insert("chattable", null, contentValues);
		return (int)rowId;
	}

	/**
	 * 按id更新消息，返回被更新的行数
	 * @param entity
	 * @return
	 */
	public long updateChatMessage(ChatMsgEntity entity) {
		ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
		String whereClause = "id=?";
		String[] whereArgs = new String[] { String.valueOf(entity.getId()) };
		// The row is matched on entity.getId(), so the entity must carry the id returned when it
		// was saved; the return is the number of rows changed, 0 if none matched.
		long count = db.update("chattable", contentValues, whereClause, whereArgs);
		return count;
	}
	
	public int saveChatMsgs(List<ChatMsgEntity> entitys) {
		int insertCount = 0;
		db = this.getWritableDatabase();
		// The whole batch runs in one transaction. If any step throws, setTransactionSuccessful is
		// skipped, endTransaction rolls every row back, and the method returns 0.
		db.beginTransaction();
		try {
			for (ChatMsgEntity entity : entitys) {
				String whereClause = "packedId=? OR objid=?";
				String packedId = entity.getPackedid();
				String objId = entity.getObjid();
				// An empty id is replaced with the placeholder "unknow" because rawQuery rejects a
				// null bind argument. A message with no packedId therefore also matches stored
				// rows whose packedId is "unknow".
				if (TextUtils.isEmpty(packedId)) {
					packedId = "unknow";
				}
				if (TextUtils.isEmpty(objId)) {
					objId = "unknow";
				}
				String[] whereArgs = new String[]{packedId, objId};
				String queryMsg = "SELECT * FROM chattable WHERE " + whereClause;
				Cursor cursor = db.rawQuery(queryMsg, whereArgs);
				try {
				// Only the first matching row is read. The update below rewrites that row only,
				// selected by its id.
				if (cursor.moveToNext()) {
					// 消息已存在时根据packedId或者objId更新，并沿用已保存的id、时间和路径
					ChatMsgEntity temp = ChatMsgEntity.convertCursorToChatMsgEntity(cursor);
					entity.setId(temp.getId());
					entity.setChattime(temp.getChattime());
					entity.setPath(temp.getPath());
					// The rewritten row keeps the stored id, chattime and path, and takes every
					// other column from the incoming entity.
					db.update("chattable", ChatMsgEntity.convertToContentValues(entity), "id=?", new String[]{String.valueOf(temp.getId())});
				} else {
					ContentValues contentValues = ChatMsgEntity.convertToContentValues(entity);
					long rowId = db.insert("chattable", null, contentValues);
					entity.setId((int)rowId);
					// Only new rows are counted. For example, with 3 entities of which 1 already
					// exists, 2 rows are inserted, 1 is updated, and the method returns 2.
					insertCount ++;
				}
				} finally {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			insertCount = 0;
		} finally {
			db.endTransaction();
		}
		return insertCount;
	}

	/**
	 * 根据消息时间查询发送者id，chattime为"0"时返回"未知"
	 * 
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return
	 */
	public String QueryExitQunName(String userId, String appid, String friendId, String chattime) {
		db = this.getWritableDatabase();
		String s;
		// chattime must be non-null. A null userId, friendId or appid passes through
		// String.valueOf as the text "null".
		if (chattime.equals("0")) {
			s = "未知";
		} else {
			String sql = "select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
			String[] args = new String[] { String.valueOf(userId), String.valueOf(friendId), chattime,
					String.valueOf(appid) };
			s = "";
			Cursor c = db.rawQuery(sql, args);
			if (c.getCount() > 0) {
				// With several matching rows, the loop keeps the senderId of the last one; with
				// none, the result stays "".
				while (c.moveToNext()) {
					s = c.getString(c.getColumnIndex("senderId"));
				}
			}
			if (c != null) {
				c.close();
			}
		}
		return s;
	}

	/**
	 * 检查消息是否重复；
	 * 
	 * @param userId
	 * @param appid
	 * 
	 * @param qz_or_friendId
	 *            群id或者好友id
	 * @param packedid
	 * @param senderId
	 *            发消息的人
	 * @return true 代表已经存在该消息重复了
	 */
	public boolean IsMsgRepeate(String userId, String appid,
			String qz_or_friendId, String packedid, String senderId,
			String content, String objid, String typeId) {
		db = this.getWritableDatabase();
		// 内容作为绑定参数传入，不需要转义单引号
		if (Utils.isEmpty(content)) {
			content = "";
		}
		String sql = "";
		String[] args;
		// An objid of "zb" is treated like a missing objid, so such messages fall through to the
		// packedId path.
		if (!Utils.isEmpty(objid) && !objid.equals("zb")) {
			// 按objid查重
			if (Utils.isEmpty(qz_or_friendId)) {
				sql = "select packedId,servertime,chattime from chattable"
						+ " where objid=? and appid=? and senderId=?";
				args = new String[] { objid, String.valueOf(appid), String.valueOf(senderId) };
			} else {
				sql = "select packedId,servertime,chattime from chattable"
						+ " where userId=? and friendId=? and objid=? and appid=? and senderId=?";
				args = new String[] { String.valueOf(userId), qz_or_friendId, objid,
						String.valueOf(appid), String.valueOf(senderId) };
			}

			Cursor c = null;
			try {
				c = db.rawQuery(sql, args);
				if (c.getCount() > 0) {
					// On the objid path any matching row is enough; packedId is not compared.
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				// A failed query is only printed, and the method falls through to return false,
				// which reports the message as new.
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			// 按packedId查重
			if (Utils.isEmpty(qz_or_friendId)) {
				sql = "select packedId,servertime,chattime from chattable"
						+ " where appid=? and senderId=? and content=?";
				args = new String[] { String.valueOf(appid), String.valueOf(senderId), content };
			} else {
				// For messages that NrAppResponse.isMe accepts, content is left out of the filter,
				// so every row of that user, chat, app and sender becomes a candidate for the
				// packedId comparison below.
				if (NrAppResponse.isMe(typeId)) {
					// 自己回复的消息
					sql = "select packedId,servertime,chattime from chattable"
							+ " where userId=? and friendId=? and appid=? and senderId=?";
					args = new String[] { String.valueOf(userId), qz_or_friendId,
							String.valueOf(appid), String.valueOf(senderId) };
				} else {
					sql = "select packedId,servertime,chattime from chattable"
							+ " where userId=? and friendId=? and appid=? and senderId=? and content=?";
					args = new String[] { String.valueOf(userId), qz_or_friendId,
							String.valueOf(appid), String.valueOf(senderId), content };
				}
			}
			Cursor c = null;
			try {
				 c = db.rawQuery(sql, args);
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						String packedId = c.getString(c.getColumnIndex("packedId"));
						// On the packedId path a row counts as a duplicate only if its stored
						// packedId equals the given packedid exactly. Rows that match on the other
						// columns but carry another packedId do not count.
						if(packedId != null && packedId.equals(packedid)){
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {				
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * 检查通知消息是否重复；objid唯一非空
	 * 
	 * @param userId
	 * @param appid
	 * 
	 * @param qz_or_friendId
	 *            群id或者好友id
	 * @param objid
	 * @param senderId
	 *            发消息的人
	 * @return true 代表已经存在该消息重复了
	 */
	public boolean IsOtherMsgRepeate(String userId, String appid,
			String qz_or_friendId, String objid, String senderId) {
		db = this.getWritableDatabase();
		String sql = "select packedId from chattable"
				+ " where userId=? and friendId=? and objid=? and appid=? and senderId=?";
		// Every argument goes through String.valueOf, so a null one is bound as the text "null"
		// instead of being rejected.
		String[] args = new String[] { String.valueOf(userId), String.valueOf(qz_or_friendId),
				String.valueOf(objid), String.valueOf(appid), String.valueOf(senderId) };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null){
				c.close();
			}
		}
		return false;
	}

	/**
	 * 根据packetId来获取一条消息
	 * 
	 * @param packetId
	 * @return
	 */
	public Map<String, Object> getChat(String packetId) {
		db = this.getReadableDatabase();
		String sql = "select *  from " + "chattable" + " where "
				+ "packedId" + "=?";
		System.out.println("SQL:" + sql);
		Map<String, Object> mapData = null;
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { packetId });
			// Only the first row with this packedId is read; the result is null when there is
			// none. In the map, id is a String, chattime and servertime are Longs, and the flag
			// and voicetime columns are Integers. Unlike queryChat, this map has no fileSize.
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
				int isReceiveMsg = c1.getInt(c1
						.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(
						c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(
						c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1
						.getColumnIndex("session_type"));
				// 消息的时长voicetime
				int voiceTime = c1.getInt(c1
						.getColumnIndex("voicetime"));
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
			if (c1 != null){
				c1.close();
			}
		}
		return mapData;
	}

	/**
	 * 参数说明：规定一次显示n条消息时，获取相关消息需要传递参数
	 * 
	 * @param userId
	 *            获取我的聊天信息，我的信息就要用到我的用户ID，即userId
	 * @param appid
	 *            我所在的当前应用；
	 * @param friendId
	 *            聊天的场景可以为单聊，群聊等。群聊的话friendId就是群id,单聊中friendId可以代表对方；
	 * @param chattime
	 *            只取servertime早于该时间的消息，不大于0时不限制
	 * @param num
	 *            显示消息的条数
	 * @return
	 */
	public List<Map<String, Object>> queryChat(String userId, String appid,
			String friendId, long chattime, int num) {
		db = this.getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();

		// Rows with isShowHz equal to 1 are hidden from the chat view; appid is accepted but not
		// used in the filter.
		String sql = "select *  from " + "chattable" + " where " + "userId"
				+ "=?" + " and " + "friendId"
				+ "=?" + " and " + "isShowHz"
				+ " != 1 ";

		if (chattime > 0) {
			// Unlike userId and friendId, chattime is written into the SQL text as a quoted value
			// rather than bound. A chattime of 0 or below adds no bound, so the newest num rows
			// come back.
			sql += " and servertime<" + "\"" + chattime + "\"";
		}
		// Newest first by servertime, at most num rows. For example, chattime 5000 and num 20 give
		// up to 20 rows below that servertime bound, from the latest down.
		sql += " order by servertime desc limit " + num + " offset 0";

		System.out.println("SQL:" + sql);
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });

			while (c1.moveToNext()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String userIdValue = c1.getString(c1.getColumnIndex("userId"));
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
				int isReceiveMsg = c1.getInt(c1
						.getColumnIndex("isReceiveMsg"));
				int isUpload = c1.getInt(
						c1.getColumnIndex("isUpload"));
				int isDownload = c1.getInt(
						c1.getColumnIndex("isDownload"));
				int isGr = c1.getInt(c1
						.getColumnIndex("session_type"));
				// 消息的时长voicetime
				int voiceTime = c1.getInt(c1
						.getColumnIndex("voicetime"));
				int fileSize = c1.getInt(
						c1.getColumnIndex("fileSize"));
				// This map uses the same key set as getChat, plus fileSize.
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("userId", userIdValue);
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
			if (c1 != null){
				c1.close();
			}
		}
		return ListData;
	}

	/**
	 * 查询语音或图片的上传或下载标识
	 * 
	 * @param type
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param servertime
	 * @return
	 */
	public int isLoadStatus(String type, String objid, String userId,
			String appid, String friendId, long servertime) {
		db = this.getWritableDatabase();
		int upload = 0;
		int download = 0;
		String sql = "select isUpload,isDownload from " + "chattable"
				+ " where " + "objid" + "= ?" + " and " + "userId" + "= ?"
				+ " and " + "appid" + "= ?" + " and " + "friendId" + "= ?"
				+ " and " + "chattime" + "= ?";

		String[] obj = new String[] { objid, userId, appid, friendId,
				String.valueOf(servertime) };
		// The servertime argument is compared against the chattime column, not the servertime
		// column.
		Cursor c = db.rawQuery(sql, obj);
		// If several rows match, the flags of the last one win; if none match, both stay 0.
		while (c.moveToNext()) {
			upload = c.getInt(
					c.getColumnIndex("isUpload"));
			download = c.getInt(
					c.getColumnIndex("isDownload"));
		}
		if (c != null){
			c.close();
		}
		// Only the exact string "setupload" selects the upload flag; any other type returns the
		// download flag.
		if (type.equals("setupload")) {
			return upload;
		} else
			return download;
	}

	/**
	 * 获取语音或图片的本地路径
	 * 
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param content
	 * @return
	 */
	public String getPath(String objid, String userId, String appid,
			String friendId, String content) {
		db = this.getWritableDatabase();
		// A null content becomes "", and the content is bound as it is.
		if (Utils.isEmpty(content)) {
			content = "";
		}
		String sql = "select path from " + "chattable" + " where " + "objid"
				+ "= ?" + " and " + "userId" + "= ?" + " and " + "appid" + "= ?"
				+ " and " + "friendId" + "= ?" + " and " + "content" + "= ?";

		String[] obj = new String[] { objid, userId, appid, friendId, content };
		Cursor c = null;
		String path = null;
		try {
			c = db.rawQuery(sql, obj);
			// The path of the last matching row is returned, or null when no row matches.
			while (c.moveToNext()) {
				path = c.getString(c.getColumnIndex("path"));
			}
		} finally {
			if (c != null){
				c.close();
			}
		}

		return path;
	}

	/**
	 * 修改语音或图片的下载状态
	 */
	public int updateDownloadStatus(int flag, String path, String objid) {
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", flag);
		values.put("path", path);
		// Every row with this objid gets the same flag and path, and the return value counts them,
		// so an objid shared by several rows changes all of them.
		int updateCount = db.update("chattable", values, "objid=?",
				new String[] { objid });
		// 数据库的更新操作是靠objid，所以要确保objid唯一
		if (updateCount > 0) {
			Log.i(TAG, objid + "updateDownloadStatus success");
		} else {
			Log.i(TAG, objid + "updateDownloadStatus fail");
		}
		return updateCount;
	}

	/**
	 * 获取所有的图片消息保存到list集合中，然后在查看大图中使用
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public List<String> getAllImgPath(String userId, String friendId) {
		db = this.getWritableDatabase();
		String sql = "select "
				+ "path" + " from " + "chattable" + " where " + "userId"
				+ "=?" + " and " + "friendId" + "=?";
		List<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(friendId) });
		if (c.getCount() != 0) {

			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("path"));
				// Matching is case-sensitive on the path ending, so for example photo.JPG is
				// skipped. The list follows the order the query returns, since the SQL has no
				// ORDER BY.
				if (!TextUtils.isEmpty(path)
						&& (path.endsWith(".jpg") || path.endsWith(".png")
								|| path.endsWith(".gif")
								|| path.endsWith(".jpeg")
								|| path.endsWith(".bmp") || path.endsWith(".pic")))
					list.add(path);
			}
		}
		if (c != null){
			c.close();
		}
		return list;
	}

	/**
	 * 获取内容中含有指定地址的聊天记录
	 * 
	 * @param href
	 * @return
	 */
	public List<Map<String, Object>> getTzSession(String href) {
		db = this.getWritableDatabase();
		// The bound href is joined into a LIKE pattern, so a row matches when its content contains
		// OAS, then H=, then href, in that order. Any % or _ inside href acts as a wildcard, and a
		// null href is bound as the text "null".
		String sql = "select * from chattable where content like '%OAS%H=%' || ? || '%'";
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		Cursor c1 = null;
		try {
			// The maps carry only the display columns; id, userId, appid, friendId and objid are
			// not included.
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
			if (c1 != null){
				c1.close();
			}
		}
		return ListData;

	}

	/**
	 * 聊天消息全局查询
	 * 
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return
	 */
	public List<Map<String, Object>> queryChatAllTz(String userId,
			String appid, String friendId, long chattime) {
		db = this.getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();

		// Like queryChat, this hides rows with isShowHz equal to 1 and ignores appid. It has no
		// row limit and filters and sorts on chattime instead of servertime.
		String sql = "select * from " + "chattable" + " where " + "userId" +
				"=?" + " and " + "friendId" +
				"=?" + " and " + "isShowHz" +
				" != 1 ";

		if (chattime > 0) {
			// chattime is written into the SQL text rather than bound; a value of 0 or below
			// returns the whole conversation.
			sql += " and chattime<" + "\"" + chattime + "\"";
		}
		sql += " order by chattime desc";
		// The log tag is the literal string "TAG", not the class TAG constant.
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
			if (c1 != null){
				c1.close();
			}
		}
		return ListData;
	}

	@Override
	protected void finalize() throws Throwable {
		// When the helper is garbage collected, the shared db is closed if it is still open.
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
		super.finalize();
	}
}
