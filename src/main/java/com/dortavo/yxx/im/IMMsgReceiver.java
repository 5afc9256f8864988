package com.dortavo.yxx.im;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperSession;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.Map;

public class IMMsgReceiver extends BroadcastReceiver {
	private Context mContext; 
	private String mCurrentUserId;
	private final String RECEVIED_KEY = "received_flag";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// getResultExtras(true) returns an empty Bundle when none is set, so the first receiver in
		// an ordered broadcast reads the flag as false. Once the flag is set and passed on with
		// setResultExtras, later receivers skip the message.
		Bundle bundle = getResultExtras(true);
		boolean isReceived = bundle.getBoolean(RECEVIED_KEY, false);
		if (!isReceived) {
			Bundle b = intent.getExtras();
			String msgStr = b.getString("msg");
			IMMsg msg = new IMMsg();
			msg.decode(msgStr);
			mCurrentUserId = msg.getUserId();

			String processName = IMApplication.getProcessName(context, android.os.Process.myPid());
			if (processName != null) {
				// In-memory unread counts are raised only in the main app process; the session row
				// is written in every process.
				if (processName.equals("com.dortavo.yxx.android")) {
					updateImFriendCacheNewMsgCount(msg);
				} 
			}

			saveSessionToDb(msg);
			bundle.putBoolean(RECEVIED_KEY, true);
			setResultExtras(bundle);
		}
	}

	private void updateImFriendCacheNewMsgCount(IMMsg msg) {
		// Own messages and send-status messages never raise an unread count, and a cache miss
		// leaves nothing to update.
		if (msg.isMessage() && !msg.isSendStatusMessage()) {
			String senderUserId = IMMsg.getAppUserid(msg.getFrom());
			if (null != LoginUser.getUserid()
					&& !LoginUser.getUserid().equals(senderUserId)) {
				if (msg.isQunMessage()) {
					String friendId = IMMsg.getReceiveId(msg.getFrom());
					IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(friendId);
					if (im_Qun != null) {
						im_Qun.setNewMsgNum(im_Qun.getNewMsgNum() + 1);
					}
				} else {
					String friendId = senderUserId;
					IM_Friend im_f = IMFriendCache.cache.getFriend(friendId);
					if (im_f != null) {
						im_f.setNewMsgNum(im_f.getNewMsgNum() + 1);
					}
				}
			}

		}

	}

	/**
	 * 保存会话到数据库
	 * 
	 * @param msg
	 */
	private void saveSessionToDb(IMMsg msg) {
		if (msg.isMessage()) {
			String content;
			String senderid;
			String friendId;
			short ty;
			if (msg.isSendStatusMessage()) {
				// 发送状态消息：根据packetId从消息库取出原消息，再保存到会话表中
				DBHelperChat helper = new DBHelperChat(mContext);
				String packetId = msg.getPacketId();
				Map<String, Object> chatMap = helper.getChat(packetId);
				if (chatMap == null) {
					// If the original message is not in the chat store, no session row is written.
					return;
				}
				content = (String) chatMap.get("content");
				friendId = IMMsg.getAppUserid(msg.getTo());
				senderid = mCurrentUserId;
				ty = Short.parseShort(chatMap.get("session_type").toString());
			} else {
				content = msg.getBody();
				if (msg.isQunMessage()) {
					// Session type is 2 for group messages and 0 for personal ones; send-status
					// rows reuse the stored session_type.
					ty = 2;
					senderid = IMMsg.getUserIdFromQunMessageFrom(msg.getFrom());
					friendId = IMMsg.getReceiveId(msg.getFrom());
				} else {
					ty = 0;
					String receiveUserId = IMMsg.getAppUserid(msg.getFrom());// 消息发送方的ID
					if (mCurrentUserId.equals(receiveUserId))// 如果为自己发的消息
					{
						friendId = IMMsg.getAppUserid(msg.getTo());// 好友的ID是消息接收方的ID
						senderid = mCurrentUserId;
					} else {
						friendId = receiveUserId;
						senderid = receiveUserId;
					}
				}
			}
			String userId = mCurrentUserId;
			String appId = ParamProviderFactory.getParamProvider().getAppURL();

			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("friendid", friendId);
			values.put("senderid", senderid);
			values.put("sj", msg.getSendTime().getTime());
			values.put("ty", ty);
			values.put("zt", 0);
			values.put("userId", userId);
			values.put("appid", appId);

			DBHelperSession helper = new DBHelperSession(IMApplication.context);
			final SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String newMsgCountSql = "select newMsgCount from session where userId=? and friendid=?  and appid=? order by sj desc";
				Cursor newMsgCursor = db.rawQuery(newMsgCountSql,
						new String[] { userId, friendId, appId });
				if (newMsgCursor.getCount() != 0) {
					newMsgCursor.moveToPosition(0);
					int newMsgNum = newMsgCursor.getInt(0);
					values.put("newMsgCount", newMsgNum + 1);
				} else {
					values.put("newMsgCount", 1);
				}
				// A message from the current user sets the count to 0 instead of adding 1. For
				// example, a stored 3 becomes 4 for an incoming message and 0 for an outgoing one.
				if(userId.equals(senderid)){
					values.put("newMsgCount", 0);
				}
				// Delete and insert share one transaction, leaving one row per user and friend. On
				// any exception the error is logged, setTransactionSuccessful is skipped and
				// endTransaction rolls both back.
				String deleteSql = "delete from session where userId=? and friendid=?";
				db.execSQL(deleteSql, new Object[] { userId, friendId });
				db.insert("session", null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("ZnpcApplication", "更新会话数据表出错", e);
			} finally {
				db.endTransaction();
			}
		}
	}
}
