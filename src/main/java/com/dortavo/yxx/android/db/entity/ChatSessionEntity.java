/*
 * Builds one chat-session row from either an incoming push message or a stored IM message, and
 * turns it into ContentValues for the session table. Both message constructors run the friend and
 * sender ids through the friend and group caches, so the stored ids are the cached ones whenever a
 * cache entry exists. The ty field holds the session kind (0 single, 1 discussion group, 2 group),
 * and the isGrMsg, isDisMsg and isMcuMsg checks read it back. isDelete, isShow and isChecked are
 * in-memory list state that getContentValues never writes.
 */
package com.dortavo.yxx.android.db.entity;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;

import eb.android.EBApplication;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.sql.Timestamp;
import java.util.Map;

public class ChatSessionEntity {

    private String id;
    private String userId;
    private String appId;
    // 好友或群id
    private String friendId;
    // 发送者id
    private String senderId;

    private String content;
    // 0单聊，1讨论组，2群聊
    private short ty;

    private Timestamp sj;
    // 0初始化默认值
    private short zt;
    /**
     * 当前新消息总数量
     */
    private int newMsgCount;
    /**
     * 当前正在删除
     */
    private int isDelete = 0;
    /**
     * 是否展示
     */
    private boolean isShow = false;

    public static final short TZ_TYPE = 3;
    /**
     * 是否选中状态
     */
    private boolean isChecked = false;

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public ChatSessionEntity() {
    }

    /**
     * For a send-status message, content and session type come from the stored chat row found by
     * packet id. Otherwise ty is set from the personal or group flag. If neither flag is set, ty
     * stays 0.
     */
    public ChatSessionEntity(PushMessage msg) {
        this.userId = msg.getUserId();
        this.appId = msg.getAppId();
        this.content = msg.getContent();
        this.ty = 0;
        if (msg.isSendStatusMessage()) {
            String packId = msg.getPacketId();
            DBHelperChat helper = new DBHelperChat(EBApplication.app);
            Map<String, Object> chatMap = helper.getChat(packId);
            // Returning here leaves friendId, senderId and sj null and newMsgCount at 0.
            // getContentValues then writes the current time for sj.
            if (chatMap == null) {
                return;
            }
            this.content = (String) chatMap.get("content");
            // The stored value is read as text and parsed, so a non-numeric session_type throws
            // NumberFormatException.
            short sessionType = Short.parseShort(chatMap.get("session_type").toString());
            this.ty = sessionType;
        } else {
            if (msg.isGrMessage()) {
                this.ty = 0;
            } else if (msg.isQunMessage()) {
                this.ty = 2;
            }
        }

        this.friendId = msg.getFriendId();
        // The friend lookup runs first, then the group lookup uses the possibly replaced id. If
        // both caches match, the group id wins.
        IM_Friend chatUser = IMFriendCache.cache.getFriend(this.friendId);
        if (chatUser != null) {
            this.friendId = chatUser.getFriendid();
        }
        IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(this.friendId);
        if (im_Qun != null) {
            this.friendId = im_Qun.getQid();
        }

        // The sender is resolved only through the friend cache, never the group cache.
        this.senderId = msg.getSender();
        IM_Friend sender = IMFriendCache.cache.getFriend(this.senderId);
        if (sender != null) {
            this.senderId = sender.getFriendid();
        }
        this.sj = msg.getServerTime();
        this.zt = 0;
        /**
         * 当前新消息总数量
         */
        this.newMsgCount = 0;
    }

    /**
     * User and app come from the current login and the parameter provider, not from the message.
     * Ids lose the literal prefix, so "yxxeb_42" becomes "42" before the cache lookups.
     */
    public ChatSessionEntity(IMMsg msg) {
        this.content = msg.getContent();
        this.userId = LoginUser.getUserid();
        this.appId = ParamProviderFactory.getParamProvider().getAppURL();

        this.friendId = msg.getFriendid().replace("yxxeb_", "");
        this.senderId = msg.getSenderid().replace("yxxeb_", "");
        IM_Friend chatUser = IMFriendCache.cache.getFriend(this.friendId);
        if (chatUser != null) {
            this.friendId = chatUser.getFriendid();
        }
        IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(this.friendId);
        if (im_Qun != null) {
            this.friendId = im_Qun.getQid();
        }
        IM_Friend sender = IMFriendCache.cache.getFriend(this.senderId);
        if (sender != null) {
            this.senderId = sender.getFriendid();
        }
        this.sj = msg.getSj();
        // Unlike the push constructor, ty and zt are copied directly from the message.
        this.ty = msg.getTy();
        this.zt = msg.getZt();
        /**
         * 当前新消息总数量
         */
        this.newMsgCount = 0;
    }

    /**
     * All of the push-message constructor's lookups still run. Afterwards content, ty and the
     * timestamp are overwritten, so sj is always the creation time rather than the server time.
     */
    public ChatSessionEntity(PushMessage msg, String content, short ty) {
        this(msg);
        this.content = content;
        this.ty = ty;
        this.sj = new Timestamp(System.currentTimeMillis());
    }

    /**
     * id, isDelete, isShow and isChecked are not included. A null sj falls back to the current
     * time in milliseconds, and a set one is stored as epoch milliseconds.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("userId", this.userId);
        values.put("appid", this.appId);
        values.put("content", this.content);
        values.put("friendid", this.friendId);
        values.put("senderid", this.senderId);
        values.put("sj", sj == null ? System.currentTimeMillis() : sj.getTime());
        values.put("ty", this.ty);
        values.put("zt", this.zt);
        values.put("newMsgCount", this.newMsgCount);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public short getTy() {
        return ty;
    }

    public void setTy(short ty) {
        this.ty = ty;
    }

    public Timestamp getSj() {
        return sj;
    }

    public void setSj(Timestamp sj) {
        this.sj = sj;
    }

    public short getZt() {
        return zt;
    }

    public void setZt(short zt) {
        this.zt = zt;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 是否是个人消息
     *
     * @return
     */
    public boolean isGrMsg() {
        // Only ty values 0, 1 and 2 are tested, so a session with ty equal to TZ_TYPE (3) matches
        // none of these three checks.
        return this.getTy() == 0;
    }

    /**
     * 是否是讨论组消息
     *
     * @return
     */
    public boolean isDisMsg() {
        return this.getTy() == 1;
    }

    /**
     * 是否是群消息
     */
    public boolean isMcuMsg() {
        return this.getTy() == 2;
    }
}
