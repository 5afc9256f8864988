/*
 * A chat message record converted between push messages, server row sets, SQLite cursors and
 * content values, and a string-keyed map. Messages the user composes are built by the
 * seven-argument constructor. Incoming messages go through parseContentToEntity, which parses the
 * body with MsgParse, picks one content part, and yields null when the body is limited for the
 * user or has no parts, so both incoming converters can return null. Database reads go from a
 * Cursor to a Map and then through convertMapToEntity; writes use convertToContentValues with the
 * same column names.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.po;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.yxx.android.db.DBHelperChat;

import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgEntity {
	/**
	 * Incoming messages built by covertChatMsgToChatMsgEntity are marked YES; the compose
	 * constructor marks NO.
	 */
	public static final int RECEIVEMSG_YES = 0;
	public static final int RECEIVEMSG_NO = 1;
	/**
	 * Send status codes stored in the short sendStatus field; isFinish only counts
	 * SEND_STATUS_SEND_SUCCESS as done once a packet id exists.
	 */
	public static final short SEND_STATUS_READY = 0;
	public static final short SEND_STATUS_SEND_FAILED = 1;  
	public static final short SEND_STATUS_SEND_SUCCESS = 2;
	public static final short SEND_STATUS_FAILED_OBJID = 3; 
	public static final short SEND_STATUS_SUCCESS_OBJID = 4;
	public static final short SEND_STATUS_FAILED_UPLOAD = 5;  
	public static final short SEND_STATUS_SUCCESS_UPLOAD = 6;
	public static final short SEND_STATUS_SENDING = 7;
	public static final int ISSHOWHZ_YES = 0;
	public static final int ISSHOWHZ_NO = 1;
	public static final int HUIHUA_TYPE_GR = 0;
	public static final int HUIHUA_TYPE_QUNZU = 1;
	/**
	 * Upload states; incoming messages are stored as UPLOADSUCESS and composed ones start at
	 * UPLOADNOT.
	 */
	public static final int UPLOADNOT = 0;
	public static final int UPLOADFAILURE = 1;
	public static final int UPLOADSUCESS = 2;
	public static final int UPLOADING = 3;
	/**
	 * Download states; composed messages start at DOWNLOADSUCCESS because the file is already
	 * local, and incoming ones start at DOWNLOADNOT.
	 */
	public static final int DOWNLOADNOT = 0;
	public static final int DOWNLOADFAILURE = 1;
	public static final int DOWNLOADSUCCESS = 2;
	public static final int DOWNLOADING = 3;
	
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat FT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	
    /**
     * Row id read back from the database; convertMapToEntity sets -1 when the map has no "id", and
     * convertToContentValues never writes it.
     */
    public int id;
    public int isUpload;
	public int isDownload;
	public int isReceiveMsg;
	public int isShowHz;
	public long servertime;
	public String friendid;
	public String objid;
	public String senderid;
	/**
	 * Stays null for messages from the compose constructor, which makes isFinish return true for
	 * them.
	 */
	public String packedid;
	public int sessionType;
	public short sendStatus;
	public int voiceTime;
	public long fileSize;
	public String content;
	public String path;
	public long chattime;
	public String userId;
	public String appId;

	public ChatMsgEntity() {
	}

	/**
	 * With an empty path, sendStatus is SENDING and fileSize is 0. With a path, sendStatus is
	 * READY and the size comes from File.length, which is 0 for a missing file. Both timestamps
	 * take the same current time, and objid starts empty.
	 */
	public ChatMsgEntity(int sessionType, String appId, String userId,
			String friendid, String content, String path, int voiceTime) {
		this.appId = appId;
		this.sessionType = sessionType;
		this.userId = userId;
		this.friendid = friendid;
		this.senderid = userId;

		this.content = content;
		this.path = path;
		this.voiceTime = voiceTime;
		if (TextUtils.isEmpty(this.path)) {
			this.sendStatus = SEND_STATUS_SENDING;
			this.fileSize = 0;
		} else {
			this.sendStatus = SEND_STATUS_READY;
			File file = new File(path);
			this.fileSize = file.length();
		}
		
		// servertime is set to the local clock here; the incoming converters replace it with the
		// server's time.
		this.servertime = this.chattime = System.currentTimeMillis();
		this.isShowHz = ISSHOWHZ_YES;
		this.isDownload = DOWNLOADSUCCESS;
		this.isUpload = UPLOADNOT;
		this.isReceiveMsg = RECEIVEMSG_NO;
		this.objid = "";
	}

	/**
	 * The body is parsed first, then the push header fields overwrite the parsed entity. Content
	 * is reset to the raw push body rather than the body MsgParse returned. A limited or part-less
	 * body gives null.
	 */
	public static ChatMsgEntity covertChatMsgToChatMsgEntity(PushMessage pushMessage){

		ChatMsgEntity chatMsg = null;
		String appid = pushMessage.getAppId();
		String packetId = pushMessage.getPacketId();
		int type = pushMessage.getType();
		String userid = pushMessage.getUserId();
		String senderID = pushMessage.getSender();

		String senceId = pushMessage.getFriendId();

		// Both dates are stored as epoch milliseconds.
		long createTime = pushMessage.getCreateTime().getTime();
		long sendTime = pushMessage.getServerTime().getTime();

		int isReceiveMsg = RECEIVEMSG_YES;

		String nr = pushMessage.getContent();
		short sendStatus = SEND_STATUS_SEND_SUCCESS;
		chatMsg = parseContentToEntity(userid, nr);
		if (chatMsg != null) {
			chatMsg.setAppId(appid);
			chatMsg.setPackedid(packetId);
			chatMsg.setSessionType(type);
			chatMsg.setUserId(userid);
			chatMsg.setSenderid(senderID);
			chatMsg.setFriendid(senceId);
			chatMsg.setChattime(createTime);
			chatMsg.setServertime(sendTime);
			chatMsg.setContent(nr);
			chatMsg.setPath("");
			chatMsg.setSendStatus(sendStatus);
			chatMsg.setIsReceiveMsg(isReceiveMsg);
			chatMsg.setIsDownload(DOWNLOADNOT);
			chatMsg.setIsUpload(UPLOADSUCESS);
		} else {
			chatMsg = null;
		}
		return chatMsg;
	}
	
	/**
	 * With packedid "p1" and sendStatus SENDING (7) the result is false; with packedid null it is
	 * true whatever the status.
	 */
	public boolean isFinish()
	{
		if (this.packedid != null) {
			return this.sendStatus==SEND_STATUS_SEND_SUCCESS;
		}
		return true;
	}
	public int getIsShowHz() {
		return isShowHz;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(int isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public void setIsShowHz(int isShowHz) {
		this.isShowHz = isShowHz;
	}

	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getPackedid() {
		return packedid;
	}

	public void setPackedid(String packedid) {
		this.packedid = packedid;
	}

	/**
	 * Returns the same field as getSessionType; convertToContentValues reads the session type
	 * through this getter.
	 */
	public int getHhType() {
		return sessionType;
	}

	public void setSessionType(int hhType) {
		this.sessionType = hhType;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSendStatus(short sendStatus) {
		this.sendStatus = sendStatus;
	}

	public short getSendStatus() {
		return sendStatus;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String text) {
		this.content = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getChattime() {
		return chattime;
	}

	public void setChattime(long chattime) {
		this.chattime = chattime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}


	/**
	 * The "appid" column takes the provider's app URL, not the entity's appId. Content passes
	 * through DBHelperChat.StrFilter before it is stored. The "id" column is not put, so the row
	 * id is not set from the entity.
	 */
	public static ContentValues convertToContentValues(ChatMsgEntity chatMsgEntity) {
		ContentValues values = new ContentValues();
		String nr = DBHelperChat.StrFilter(chatMsgEntity.getContent());
		values.put("appid", ParamProviderFactory.getParamProvider().getAppURL());
		values.put("session_type", chatMsgEntity.getHhType());
		values.put("packedId", chatMsgEntity.getPackedid());
		values.put("sendStatus", chatMsgEntity.getSendStatus());
		values.put("userId", chatMsgEntity.getUserId());
		values.put("senderId", chatMsgEntity.getSenderid());
		values.put("friendId", chatMsgEntity.getFriendid());
		
		values.put("servertime", chatMsgEntity.getServertime());
		values.put("chattime", chatMsgEntity.getChattime());
		values.put("content", nr);
		values.put("objid", chatMsgEntity.getObjid());
		values.put("path", chatMsgEntity.getPath());
		values.put("fileSize", chatMsgEntity.getFileSize());
		values.put("voicetime", chatMsgEntity.getVoiceTime());

		values.put("isUpload", chatMsgEntity.getIsUpload());
		values.put("isDownload", chatMsgEntity.getIsDownload());
		values.put("isShowHz", chatMsgEntity.getIsShowHz());
		values.put("isReceiveMsg", chatMsgEntity.getIsReceiveMsg());
		return values;
	}

	/**
	 * Each value is converted with toString and then parsed, so a map holding either Integer or
	 * String values works. A missing key gives "" for strings and mostly 0 for numbers, and a
	 * non-numeric value makes the parse throw NumberFormatException. The initial values of the
	 * locals are always overwritten before they are used.
	 */
	public static ChatMsgEntity convertMapToEntity(Map<String, Object> map) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		Object obj = null;
		int id = -1;
		obj = map.get("id");
		// A missing id becomes -1, matching no stored row.
		id = Integer.parseInt(obj == null ? "-1" : obj.toString());
		String packetId = "";
		obj = map.get("packedId");
		packetId = obj == null ? "" : obj.toString();
		String appid = "";
		obj = map.get("appid");
		appid = (obj == null) ? "" : obj.toString();
		String userId = "";
		obj = map.get("userId");
		userId = (obj == null) ? "" : obj.toString();
		String senderId = "";
		obj = map.get("senderId");
		senderId = (obj == null) ? "" : obj.toString();
		String friendId = "";
		obj = map.get("friendId");
		friendId = (obj == null) ? "" : obj.toString();

		long chattime = 0;
		obj = map.get("chattime");
		chattime = Long.parseLong(obj == null ? "0" : obj.toString());

		long servertime = 0;
		obj = map.get("servertime");
		servertime = Long.parseLong(obj == null ? "0" : obj.toString());
		String content = "";
		obj = map.get("content");
		content = obj == null ? "" : obj.toString();
		String path = "";
		obj = map.get("path");
		path = obj == null ? "" : obj.toString();
		String objid = "";
		obj = map.get("objid");
		objid = obj == null ? "" : obj.toString();
		long fileSize = 0;
		obj = map.get("fileSize");
		fileSize = Long.parseLong(obj == null ? "0" : obj.toString());

		int voiceTime = 0;
		obj = map.get("voicetime");
		voiceTime = Integer.parseInt(obj == null ? "0" : obj.toString());
		
		short sendStatus = SEND_STATUS_READY;
		obj = map.get("sendStatus");
		// The cursor path stores sendStatus as a String, so it is parsed to a short here; a
		// missing value gives 0, the same as SEND_STATUS_READY.
		sendStatus = Short.parseShort(obj == null ? "0" : obj.toString());

		int type = -1;
		obj = map.get("session_type");
		// A missing session type becomes 0, the same value as HUIHUA_TYPE_GR, even though the
		// local starts at -1.
		type = Integer.parseInt(obj == null ? "0" : obj.toString());
		int isShowHz = ISSHOWHZ_NO;
		obj = map.get("isShowHz");
		// A missing isShowHz becomes 3, a value that neither ISSHOWHZ_YES nor ISSHOWHZ_NO has.
		isShowHz = Integer.parseInt(obj == null ? "3" : obj.toString());
		int isReceiveMsg = RECEIVEMSG_NO;
		obj = map.get("isReceiveMsg");
		isReceiveMsg = Integer.parseInt(obj == null ? "0" : obj.toString());
		int isUpload = UPLOADFAILURE;
		obj = map.get("isUpload");
		isUpload = Integer.parseInt(obj == null ? "0" : obj.toString());
		int isDownload = DOWNLOADFAILURE;
		obj = map.get("isDownload");
		isDownload = Integer.parseInt(obj == null ? "0" : obj.toString());
		
		chatMsgEntity.setId(id);
		chatMsgEntity.setAppId(appid);
		chatMsgEntity.setPackedid(packetId);
		chatMsgEntity.setSessionType(type);
		chatMsgEntity.setUserId(userId);
		chatMsgEntity.setSenderid(senderId);
		chatMsgEntity.setFriendid(friendId);
		chatMsgEntity.setChattime(chattime);
		chatMsgEntity.setServertime(servertime);
		chatMsgEntity.setContent(content);
		chatMsgEntity.setObjid(objid);
		chatMsgEntity.setPath(path);
		chatMsgEntity.setFileSize(fileSize);
		chatMsgEntity.setVoiceTime(voiceTime);
		
		chatMsgEntity.setSendStatus(sendStatus);
		chatMsgEntity.setIsReceiveMsg(isReceiveMsg);
		chatMsgEntity.setIsShowHz(isShowHz);
		chatMsgEntity.setIsUpload(isUpload);
		chatMsgEntity.setIsDownload(isDownload);
		return chatMsgEntity;
	}

	/**
	 * Returns the "jsz" parameter of the part getNr selects, or "" when there is no part or no
	 * such parameter.
	 */
	public static String getJsz(String nr) {
		MsgParse mp = new MsgParse();
		mp.setBody(nr);
		NrObject nus = getNr(mp);
		Object obj = nus == null ? null : nus.getParam("jsz");
		return obj == null ? "" : obj.toString();
	}

	// With several parts, the @-mention part wins; otherwise the first part is used.
	public static NrObject getNr(MsgParse mp) {
		NrObject nus;
		List<NrObject> ls = mp.list();
		// A body with no parsed parts yields null, which parseContentToEntity turns into a null
		// entity.
		if (ls == null || ls.isEmpty())
			return null;
		// A single-part list is returned at once, even when that part is an @-mention.
		if (ls.size() > 1) {
			for (NrObject n : ls) {
				if (NrAt.isMe(n.getId())) {
					return n;
				}
			}
		}
		nus = ls.get(0);
		return nus;
	}

	/**
	 * Any type that is not NrSys gives true. An NrSys type gives true only when it is also an
	 * NrSysFile type whose jsz equals id ignoring case, or when jsz is "yxx_all" or "~all". For
	 * example, an NrSys type with jsz "bob" and id "amy" gives false. jsz must not be null, and
	 * callers pass "" when it is missing.
	 */
	public static boolean isShowHzMsg(String typeId, String id, String jsz) {
		boolean isnoHuihua = false;
		if ((NrSysFile.isMe(typeId) && (id.equalsIgnoreCase(jsz)))
				|| jsz.equalsIgnoreCase("yxx_all")
				|| jsz.equalsIgnoreCase("~all")) {
			isnoHuihua = true;
		}
		if (!NrSys.isMe(typeId)) {
			isnoHuihua = true;
		}
		return isnoHuihua;
	}

	/**
	 * Fills in only the fields derived from the body, plus sendStatus, userId, path and chattime.
	 * Callers must set the header fields such as sender, friend, packet id and server time.
	 */
	private static ChatMsgEntity parseContentToEntity(String userid, String nr) {
		ChatMsgEntity chatMsgEntity = null;
		MsgParse mp = new MsgParse();
		mp.setBody(nr);
		// When the body is limited for this user the message is dropped and null is returned.
		boolean islimited = mp.limitedJsz(userid);
		if(islimited){
			return null;
		}
		// Content is taken from MsgParse after the limit check, so it reflects whatever body the
		// parser holds at that point.
		nr = mp.getBody();
		NrObject nus = getNr(mp);
		if (nus == null) {
			return null;
		}

		String typeId = nus.getId();
		String objid = "";
		Object obj = null;
		obj = nus.getHref();
		objid = (obj == null) ? "" : obj.toString();
		// An @-mention part carries no object reference, so any href it has is discarded.
		if (NrAt.isMe(typeId)) {
			objid = "";
		}
		String jsz = "";
		obj = nus.getParam("jsz");
		jsz = (obj == null) ? "" : obj.toString();
		boolean isShowHz = isShowHzMsg(typeId, userid, jsz);
		Integer len = nus.getLength();
		// Length and the "s" parameter default to 0 when absent; for example, a voice part with
		// s=12 gives voiceTime 12.
		long fileSize = Long.parseLong(len == null ? "0" : len.toString());
		Integer voiceLen = nus.getInt("s");
		int voiceTime = Integer.parseInt(voiceLen == null ? "0" : voiceLen
				.toString());
		chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setSendStatus(SEND_STATUS_SEND_SUCCESS);
		chatMsgEntity.setUserId(userid);
		chatMsgEntity.setContent(nr);
		chatMsgEntity.setObjid(objid);
		chatMsgEntity.setPath("");
		chatMsgEntity.setFileSize(fileSize);
		chatMsgEntity.setVoiceTime(voiceTime);
		chatMsgEntity.setChattime(System.currentTimeMillis());
		if (isShowHz) {
			chatMsgEntity.setIsShowHz(ISSHOWHZ_YES);
		} else {
			chatMsgEntity.setIsShowHz(ISSHOWHZ_NO);
		}
		return chatMsgEntity;
	}

	/**
	 * senceId serves both as the user whose limits are checked during parsing and as the stored
	 * userId. The sender id is mapped through IMMsg.getAppUserid before it is stored. isReceiveMsg
	 * is not set here, so it keeps the int default 0, which equals RECEIVEMSG_YES.
	 */
	public static ChatMsgEntity convertBaseRowSetToEntity(BaseRowSet brs,
			String senceId, String friendId, int type) {
		ChatMsgEntity entity = null;
		String nr = brs.getString("content");
		entity = parseContentToEntity(senceId, nr);
		if (entity != null) {
			String appid = ParamProviderFactory.getParamProvider()
					.getAppURL();
			long sendTime = brs.getLong("send_time");

			String senderId = brs.getString("sender_id");
			senderId = IMMsg.getAppUserid(senderId);
			String packetId = brs.getString("packet_id");
			entity.setAppId(appid);
			entity.setPackedid(packetId);
			entity.setSessionType(type);
			entity.setSendStatus(ChatMsgEntity.SEND_STATUS_SEND_SUCCESS);
			entity.setUserId(senceId);
			entity.setSenderid(senderId);
			entity.setFriendid(friendId);
			entity.setContent(nr);
			entity.setPath("");
			// chattime is the local time of conversion, while servertime holds the row's
			// send_time.
			entity.setChattime(System.currentTimeMillis());
			entity.setServertime(sendTime);
			entity.setIsDownload(DOWNLOADNOT);
			entity.setIsUpload(UPLOADSUCESS);
		} else {
			entity = null;
		}
		return entity;
	}

	/**
	 * Reads every column by name into a map keyed exactly as convertMapToEntity expects, so both
	 * methods must keep the same keys. Numeric columns read as SQL NULL come back as 0, and null
	 * strings become "" during the map conversion.
	 */
	public static ChatMsgEntity convertCursorToChatMsgEntity(Cursor cur) {
		Map<String, Object> map = new HashMap<String, Object>();

		String strId = "id";
		int id = cur.getInt(cur.getColumnIndex(strId));
		String appid = cur.getString(cur.getColumnIndex("appid"));
		String packedId = cur.getString(cur.getColumnIndex("packedId"));
		String userId = cur.getString(cur.getColumnIndex("userId"));
		String senderId = cur.getString(cur.getColumnIndex("senderId"));
		String friendId = cur.getString(cur.getColumnIndex("friendId"));
		String content = cur.getString(cur.getColumnIndex("content"));
		String objid = cur.getString(cur.getColumnIndex("objid"));
		String path = cur.getString(cur.getColumnIndex("path"));
		long fileSize = cur.getLong(cur.getColumnIndex("fileSize"));
		int voiceTime = cur.getInt(cur.getColumnIndex("voicetime"));
		long chattime = cur.getLong(cur.getColumnIndex("chattime"));
		long servertime = cur.getLong(cur.getColumnIndex("servertime"));
		int sessionType = cur.getInt(cur.getColumnIndex("session_type"));
		// Read as a String because convertMapToEntity parses sendStatus from its string form.
		String sendStatus = cur.getString(cur.getColumnIndex("sendStatus"));
		int isShowHz = cur.getInt(cur.getColumnIndex("isShowHz"));
		int isReceiveMsg = cur.getInt(cur.getColumnIndex("isReceiveMsg"));
		int isUpload = cur.getInt(cur.getColumnIndex("isUpload"));
		int isDownload = cur.getInt(cur.getColumnIndex("isDownload"));
		
		map.put("id", id);
		map.put("appid", appid);
		map.put("packedId", packedId);
		map.put("userId", userId);
		map.put("senderId", senderId);
		map.put("friendId", friendId);
		map.put("session_type", sessionType);
		map.put("sendStatus", sendStatus);
		
		map.put("chattime", chattime);
		map.put("servertime", servertime);
		map.put("content", content);
		map.put("objid", objid);
		map.put("path", path);
		map.put("fileSize", fileSize);
		map.put("voicetime", voiceTime);

		map.put("isShowHz", isShowHz);
		map.put("isReceiveMsg", isReceiveMsg);
		map.put("isUpload", isUpload);
		map.put("isDownload", isDownload);

		ChatMsgEntity chatMsgEntity = convertMapToEntity(map);
		return chatMsgEntity;
	}

}
