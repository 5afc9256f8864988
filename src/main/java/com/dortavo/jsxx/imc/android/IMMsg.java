/*
 * Carries one IM event between the service and the app and converts it among three forms: a JSON
 * string for broadcast extras, a ContentValues row for the service table, and back from a cursor
 * row. The static helpers cut JIDs down to app user ids, and the is* methods classify a message by
 * its type.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Timestamp;

/**
 * One message from IMService to the app (broadcast extra "msg" = encode()). Encoded as JSON:
 * {"packetId","from","to","body","type","messagetype","sendTime" (ms),"userId","ok"}.
 * type: 0 personal chat, 1 group chat, 2 offline, 3 presence (body "1" online, "0" offline),
 * 4 push (body = PushMsg body, messagetype = its ty), 5 IQ, 6 send receipt (ok = delivered),
 * 9 debug, 99 system. from/to are JIDs (group chat: room@conference.domain/member);
 * userId is the logged-in app user id (without the IM app id prefix).
 */
public class IMMsg {
	public static final int TYPE_CHAT = 0, TYPE_QUN = 1, TYPE_OFFLINE = 2, TYPE_PRESENCE = 3,
			TYPE_PUSH = 4, TYPE_IQ = 5, TYPE_SEND_STATUS = 6, TYPE_DEBUG = 9, TYPE_SYS = 99;

	private String packetId;
	private String from;
	private String to;
	private String body;
	private int type;
	private int messagetype;
	private Timestamp sendTime;
	private String userId;
	private boolean sendSuccess;

	public IMMsg() {
	}

	/**
	 * Callable only from this package; messagetype, sendTime and sendSuccess are set afterwards
	 * through their package setters.
	 */
	IMMsg(int type, String packetId, String from, String to, String body, String userId) {
		this.type = type;
		this.packetId = packetId;
		this.from = from;
		this.to = to;
		this.body = body;
		this.userId = userId;
	}

	public String encode() {
		try {
			JSONObject o = new JSONObject();
			// org.json drops a key whose value is put as null, so null fields are left out of the
			// string and decode reads them back as null.
			o.put("packetId", packetId).put("from", from).put("to", to).put("body", body);
			o.put("type", type).put("messagetype", messagetype).put("userId", userId).put("ok", sendSuccess);
			if (sendTime != null) o.put("sendTime", sendTime.getTime());
			return o.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void decode(String s) {
		try {
			JSONObject o = new JSONObject(s);
			packetId = str(o, "packetId");
			from = str(o, "from");
			to = str(o, "to");
			body = str(o, "body");
			userId = str(o, "userId");
			// Missing numbers read as 0, so a string without "type" decodes as TYPE_CHAT; a
			// missing "ok" reads as false.
			type = o.optInt("type");
			messagetype = o.optInt("messagetype");
			sendSuccess = o.optBoolean("ok");
			// A non-numeric sendTime throws JSONException here, which becomes the
			// IllegalArgumentException below.
			sendTime = o.has("sendTime") ? new Timestamp(o.getLong("sendTime")) : null;
		} catch (JSONException e) {
			throw new IllegalArgumentException("not an IMMsg: " + s, e);
		}
	}

	private static String str(JSONObject o, String name) {
		// isNull is true for an absent key or a JSON null, so both give null instead of the text
		// "null".
		return o.isNull(name) ? null : o.optString(name);
	}

	/** Row of the service's table "message". */
	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();
		v.put("packetId", packetId);
		// 0 stands for an unknown send time and convertCursorToIMMsg maps it back to null;
		// messagetype and sendSuccess have no column, so a row read back has 0 and false.
		v.put("serverSendTime", sendTime == null ? 0L : sendTime.getTime());
		v.put("content", body);
		v.put("_from", from);
		v.put("_to", to);
		v.put("loginUserId", userId);
		v.put("messageType", type);
		// createTime is when the row is built here, not when the message was sent.
		v.put("createTime", System.currentTimeMillis());
		return v;
	}

	public static IMMsg convertCursorToIMMsg(Cursor c) {
		IMMsg m = new IMMsg();
		m.packetId = c.getString(c.getColumnIndexOrThrow("packetId"));
		m.body = c.getString(c.getColumnIndexOrThrow("content"));
		m.from = c.getString(c.getColumnIndexOrThrow("_from"));
		m.to = c.getString(c.getColumnIndexOrThrow("_to"));
		m.userId = c.getString(c.getColumnIndexOrThrow("loginUserId"));
		m.type = c.getInt(c.getColumnIndexOrThrow("messageType"));
		long t = c.getLong(c.getColumnIndexOrThrow("serverSendTime"));
		m.sendTime = t > 0 ? new Timestamp(t) : null;
		return m;
	}

	/** "yxx_tom@yxx.local/res" or "yxx_tom" -> "tom" (local part without the app id prefix). */
	public static String getAppUserid(String jid) {
		if (jid == null) {
			return null;
		}
		String local = jid;
		int at = local.indexOf('@');
		if (at >= 0) {
			local = local.substring(0, at);
		} else if (local.indexOf('/') >= 0) {
			// Only reached without '@': "yxx_tom/res" becomes "yxx_tom" before the prefix is cut.
			local = local.substring(0, local.indexOf('/'));
		}
		int u = local.indexOf('_');
		return u >= 0 ? local.substring(u + 1) : local;
	}

	/** "yxx_q1@conference.yxx.local/yxx_tom" -> "q1"; for a user JID the user id. */
	public static String getReceiveId(String from) {
		return getAppUserid(from);
	}

	/** "yxx_q1@conference.yxx.local/yxx_tom" -> "tom" (the member, from the room nick). */
	public static String getUserIdFromQunMessageFrom(String from) {
		if (from == null || from.indexOf('/') < 0) {
			return null;
		}
		// The nick after the first '/' is cut like a user JID, so "yxx_tom" gives "tom".
		return getAppUserid(from.substring(from.indexOf('/') + 1));
	}

	public boolean isMessage() {
		// Send receipts count as messages here although their body is empty.
		return type == TYPE_CHAT || type == TYPE_QUN || type == TYPE_SEND_STATUS;
	}

	public boolean isGrMessage() {
		return type == TYPE_CHAT;
	}

	public boolean isQunMessage() {
		return type == TYPE_QUN;
	}

	public boolean isSendStatusMessage() {
		return type == TYPE_SEND_STATUS;
	}

	public boolean isSendSuccess() {
		return sendSuccess;
	}

	void setSendSuccess(boolean ok) {
		this.sendSuccess = ok;
	}

	public boolean isPresenceMessage() {
		return type == TYPE_PRESENCE;
	}

	public boolean isPresenceOnline() {
		// Only the exact body "1" is online; anything else, null included, reads as offline.
		return "1".equals(body);
	}

	public boolean isPushMessage() {
		return type == TYPE_PUSH;
	}

	public String getPacketId() {
		return packetId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getBody() {
		return body;
	}

	public String getContent() {
		return body;
	}

	public int getType() {
		return type;
	}

	public int getMessagetype() {
		return messagetype;
	}

	void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public String getUserId() {
		return userId;
	}
}
