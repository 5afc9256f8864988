/*
 * Builds a flat push record from a decoded IMMsg. The constructor works out who sent it and which
 * friend or Qun the conversation belongs to, then copies type, packet id, body and times and marks
 * the record as needing a notification. Ids are swapped for the ones held in IMFriendCache and
 * IMQunAndDiscusCache when an entry is found. The is-methods classify the record by its numeric
 * type; the remaining members are plain getters and setters.
 */
package com.dortavo.jsxx.imc.android;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;

import eb.client.ParamProviderFactory;

import java.sql.Timestamp;
import java.util.Date;

public class PushMessage {

	private String appId;
	private String userId;
	private String packetId;
	private String sender;
	private String senderDevice;
	private String friendId;
	private String content;
	private int type;
	private int messageType;
	private short sendStatus;
	private Timestamp serverTime;
	private Timestamp createTime;
	private short readStatus;
	private Timestamp readTime;

	/**
	 * Values stored in sendStatus for a send-status message.
	 */
	public final static int TYPE_SEND_STATUS_SUCCESS = 0;
	public final static int TYPE_SEND_STATUS_FAIL = 1;

	// 是否需要提醒
	private boolean needNotify = false;

	private boolean imNoticeFlag;

	public PushMessage(IMMsg msg) {
		ConvertToChatMessage(msg);
	}

	private void ConvertToChatMessage(IMMsg msg) {
		// Both ids start empty, so message kinds not handled below keep empty sender and friend
		// ids.
		String friendId = "";
		String sender = "";
		String userId = msg.getUserId();

		if (msg.isMessage()) {
			if (msg.isSendStatusMessage()) {
				// 发送状态消息
				friendId = IMMsg.getAppUserid(msg.getTo());
				// For a send-status message the current user is the sender and the conversation is
				// the recipient in To.
				sender = userId;
				if (msg.isSendSuccess())
					sendStatus = TYPE_SEND_STATUS_SUCCESS;
				else
					sendStatus = TYPE_SEND_STATUS_FAIL;
			} else if (msg.isQunMessage()) {
				// For a Qun message both the sender and the conversation id are taken from the
				// From value; the cached IM_Qun's qid replaces the conversation id when the Qun is
				// known.
				sender = IMMsg.getUserIdFromQunMessageFrom(msg.getFrom());
				friendId = IMMsg.getReceiveId(msg.getFrom());
				IM_Qun qun = IMQunAndDiscusCache.cache.getQun(friendId);
				if(qun != null)
					friendId = qun.getQid();
			} else if (msg.isGrMessage()) {
				// The comparison ignores case, so a message whose From is the current user is
				// treated as outgoing and filed under its To user. Otherwise the From user is both
				// sender and conversation.
				String friend = IMMsg.getAppUserid(msg.getFrom());
				// 个人消息，发送者是当前用户
				if (userId.equalsIgnoreCase(friend)) {
					friendId = IMMsg.getAppUserid(msg.getTo());
					sender = userId;
				}
				// 接收的消息
				else {
					friendId = friend;
					sender = friend;
				}
				IM_Friend im = IMFriendCache.cache.getFriend(friendId);
				if (im != null)
					friendId = im.getFriendid();
				
			}
		} else if (msg.isPresenceMessage()) {
			// For a presence message the user in From is the sender and the conversation is the
			// current user.
			sender = IMMsg.getAppUserid(msg.getFrom());
			friendId = userId;
		}

		// appId is the app URL from the parameter provider, not a value carried by the message.
		appId = ParamProviderFactory.getParamProvider().getAppURL();
		// 当前登录用户
		this.userId = userId;
		this.type = msg.getType();
		this.messageType = msg.getMessagetype();
		this.packetId = msg.getPacketId();
		this.content = msg.getBody();
		// Applied to every message kind, so a sender found in IMFriendCache is stored by its
		// cached friend id.
		IM_Friend im = IMFriendCache.cache.getFriend(sender);
		if (im != null)
			sender = im.getFriendid();
		this.sender = sender;

		this.friendId = friendId;

		this.serverTime = msg.getSendTime();

		// createTime is the moment of conversion on this device, while serverTime is whatever send
		// time the message carried, which may be null.
		this.createTime = new Timestamp((new Date()).getTime());

		// Every converted message starts as needing a notification; callers can clear it with
		// setNeedNotify.
		this.needNotify = true;
	}

	public boolean isMessage() {
		// Types 0, 1 and 6, the same codes tested by isGrMessage, isQunMessage and
		// isSendStatusMessage.
		return type == 0 || type == 1 || type == 6;
	}

	public boolean isGrMessage() {
		return type == 0;
	}

	public boolean isQunMessage() {
		return type == 1;
	}

	public boolean isSendStatusMessage() {
		return type == 6;
	}

	public boolean isOfflineMessage() {
		return type == 2;
	}

	public boolean isPresenceMessage() {
		return type == 3;
	}

	public boolean isPushMessage() {
		return type == 4;
	}

	public boolean isIQMessage() {
		return type == 5;
	}

	public boolean isDebugMessage() {
		return type == 9;
	}

	public boolean isSysMessage() {
		return type == 99;
	}

	public boolean isPresenceOnline() {
		// Presence state is read from the body: only the exact text "1" counts as online, and a
		// null body counts as offline.
		return "1".equals(this.content);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderDevice() {
		return senderDevice;
	}

	public void setSenderDevice(String senderDevice) {
		this.senderDevice = senderDevice;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String receiver) {
		this.friendId = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public short getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(short sendStatus) {
		this.sendStatus = sendStatus;
	}

	public Timestamp getServerTime() {
		return serverTime;
	}

	public void setServerTime(Timestamp serverTime) {
		this.serverTime = serverTime;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public short getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(short readStatus) {
		this.readStatus = readStatus;
	}

	public Timestamp getReadTime() {
		return readTime;
	}

	public void setReadTime(Timestamp readTime) {
		this.readTime = readTime;
	}

	public boolean isNeedNotify() {
		return needNotify;
	}

	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}

	public boolean getImNoticeFlag() {
		return imNoticeFlag;
	}

	public void setImNoticeFlag(boolean imSystemMessageFlag) {
		this.imNoticeFlag = imSystemMessageFlag;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
