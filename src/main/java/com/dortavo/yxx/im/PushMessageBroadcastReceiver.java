package com.dortavo.yxx.im;

import android.content.ContentValues;
import android.util.Log;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandlers;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatMessageRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.injection.Injection;

import eb.android.EBApplication;
import eb.client.LoginUser;

/**
 * Handles incoming IM pushes through the MsgReceiveHandlers hooks. Chat messages are written as a
 * session row and a chat-message row, and then raise unread counters in the friend and group
 * caches. Presence messages set a friend's online flag. Other pushes are either IM system notices,
 * which reload the group and friend caches, or notifications stored in a local table. Messages
 * where isSendStatusMessage is true find the stored original by packet id instead of adding new
 * rows.
 */
public class PushMessageBroadcastReceiver extends MsgReceiveHandlers {
	@Override
	protected void handleUserChatMessage(PushMessage msg) {
		// The session goes first. For a send-status message, both saveSession and saveChatMessage
		// look up the same stored original by packet id; saveChatMessage then updates that
		// original in place.
		saveSession(msg);
		saveChatMessage(msg);
		updateImFriendCacheNewMsgCount(msg);

	}

	/**
	 * No count is added for the conversation currently open (ChatRepository.getFriendId), for
	 * messages sent by the logged-in user, or for send-status messages. A group message counts on
	 * the IM_Qun keyed by getFriendId, and a personal message on the IM_Friend keyed by the sender
	 * id.
	 */
	private void updateImFriendCacheNewMsgCount(PushMessage chatMsg) {
		if (chatMsg.isGrMessage() || chatMsg.isQunMessage()) {
			ChatRepository chatRepository = Injection
					.provideChatRepository(EBApplication.app);
			String chatFriendId = chatRepository.getFriendId();
			String userId = LoginUser.getUserid();
			String senderUserId = chatMsg.getSender();
			// An empty branch means the message is not counted as new.
			if (chatMsg.getFriendId().equalsIgnoreCase(chatFriendId)
					|| senderUserId.equals(userId)) {

			} else {
				if (null != LoginUser.getUserid()) {
					if (chatMsg.isQunMessage()) {
						String receiverId = chatMsg.getFriendId();
						IM_Qun im_Qun = IMQunAndDiscusCache.cache
								.getQun(receiverId);
						// If the group is not in the cache, the count is silently dropped.
						if (im_Qun != null
								&& !LoginUser.getUserid().equals(senderUserId)
								&& !chatMsg.isSendStatusMessage()) {
							im_Qun.setNewMsgNum(im_Qun.getNewMsgNum() + 1);
						}
					} else if (chatMsg.isGrMessage()) {
						// For a personal message, the sender's id is the friend key.
						String friendId = senderUserId;
						IM_Friend im_f = IMFriendCache.cache
								.getFriend(friendId);
						if (im_f != null
								&& !LoginUser.getUserid().equals(senderUserId)
								&& !chatMsg.isSendStatusMessage()) {
							im_f.setNewMsgNum(im_f.getNewMsgNum() + 1);
						}
					}
				}
			}
		}

	}

	/**
	 * 保存未读消息到会话表
	 * 
	 * @param msg
	 */
	private void saveSession(PushMessage msg) {
		HuDongHuiHuaRepository huDongHuiHuaRepository = Injection
				.provideHuDongHuiHuaRepository(EBApplication.app);
		// 如果是消息发送方状态，则根据packetId取到原消息
		if (msg.isSendStatusMessage()) {
			ChatMessageRepository chatMessageRepository = Injection
					.provideChatMessageRepository(EBApplication.app);
			String packetId = msg.getPacketId();
			// 根据packetId取到原消息
			ChatMsgEntity chatMsgEntity = chatMessageRepository
					.getChatMsgEntityByPacketId(packetId);
			// If no stored message matches the packet id, no session is written.
			if (chatMsgEntity != null) {
				String content = chatMsgEntity.getContent();
				short sessionType = (short) chatMsgEntity.getSessionType();
				ChatSessionEntity chatSessionEntity = new ChatSessionEntity(
						msg, content, sessionType);
				// In both branches, setSessionIsDelete runs on the friend id before saveSession.
				huDongHuiHuaRepository.setSessionIsDelete(chatSessionEntity
						.getFriendId());
				huDongHuiHuaRepository.saveSession(chatSessionEntity, 0);
			}
		} else {
			ChatSessionEntity chatSessionEntity = new ChatSessionEntity(msg);
			// 如果是聊天界面时收到数据，则不保存未读消息
			ChatRepository chatRepository = Injection
					.provideChatRepository(EBApplication.app);
			String chatFriendId = chatRepository.getFriendId();
			String loginUserId = LoginUser.getUserid();
			huDongHuiHuaRepository.setSessionIsDelete(chatSessionEntity
					.getFriendId());
			// The second argument of saveSession is 0 when this chat is open or the sender is the
			// logged-in user (compared ignoring case), and 1 otherwise. For example, a message
			// from friend A while A's chat is open gives 0, and one from B gives 1.
			if (msg.getFriendId().equalsIgnoreCase(chatFriendId)
					|| msg.getSender().equalsIgnoreCase(loginUserId)) {
				huDongHuiHuaRepository.saveSession(chatSessionEntity, 0);
			} else {
				huDongHuiHuaRepository.saveSession(chatSessionEntity, 1);
			}

		}
	}

	/**
	 * 保存聊天消息
	 * 
	 * @param msg
	 */
	private void saveChatMessage(PushMessage msg) {
		ChatMessageRepository chatMessageRepository = Injection
				.provideChatMessageRepository(EBApplication.app);
		// 如果是消息发送方状态，则根据packetId取到原消息，然后修改时间
		if (msg.isSendStatusMessage()) {
			String packetId = msg.getPacketId();
			// 根据packetId取到原消息
			ChatMsgEntity chatMsgEntity = chatMessageRepository
					.getChatMsgEntityByPacketId(packetId);
			if (chatMsgEntity != null) {
				// The original's server time is replaced with the device's current clock.
				chatMsgEntity.setServertime(System.currentTimeMillis());
				chatMessageRepository.updateChatMsgEntity(chatMsgEntity);
			}
		} else {
			ChatMsgEntity chatMsgEntity = ChatMsgEntity
					.covertChatMsgToChatMsgEntity(msg);
			chatMessageRepository.saveChatMsgEntity(chatMsgEntity);
		}
	}

	@Override
	protected void handlePresenceMessage(PushMessage msg) {
		// A presence message with no sender changes nothing.
		String senderId = msg.getSender();
		if (null != senderId) {
			IMFriendCache.cache.setFriendOnline(senderId,
					msg.isPresenceOnline());
		}
	}

	@Override
	protected void handlePushMessage(PushMessage msg) {

		// 得到通知消息的content
		PushMsg pm = new PushMsg();
		// The packet id and content are wrapped in a PushMsg so that isSysMessage can choose the
		// route.
		pm.setId(msg.getPacketId());
		pm.setBody(msg.getContent());
		if (pm.isSysMessage()) {
			handleIMTongZhiMessage(msg);
		} else {
			String userId = msg.getUserId();
			String appId = msg.getAppId();
			handleTongZhiMessage(pm, userId, appId);
		}
	}

	/**
	 * Writes one notification row with status 6. An extra row goes to tstable only for
	 * target-activity pushes where getTy is 21 and zy_type is "zysj".
	 */
	private void handleTongZhiMessage(PushMsg pm, String userId, String appId) {
		ContentValues values = new ContentValues();
		values.put("id", pm.getId());
		if (pm.getPushTime() == null) {
			// A missing push time is stored as 1.
			values.put("pushtime", 1);
		} else {
			values.put("pushtime", pm.getPushTime().getTime());
		}
		values.put("msgcenter", pm.getBody());
		values.put("userId", userId);
		values.put("appid", appId);
		values.put("msgtype", pm.getTy());
		values.put("status", Short.valueOf((short) 6));
		TongZhiDBHelper tongZhiDBHelper = new TongZhiDBHelper(EBApplication.app);
		tongZhiDBHelper.insert(values);
		if (pm.isTargetActivity()) {
			String zy_type = pm.getParam("zy_type");
			// Turning null into an empty string makes the "zysj" comparison simply fail instead of
			// throwing.
			if (zy_type == null) {
				zy_type = "";
			}
			if (pm.getTy() == 21 && zy_type != null && zy_type.equals("zysj")) {
				DBHelperTiSheng helpers = new DBHelperTiSheng(EBApplication.app);
				String key = pm.getParam("zy_key");
				// 检查是否已有相同key的记录，有的话不重复插入
				boolean flag = helpers.isRepeate(LoginUser.user.getUserid(),
						key);
				// isRepeate is checked with the user id and zy_key, so each key is inserted at
				// most once per user.
				if (!flag) {
					String bt = pm.getParam("zy_bt");
					ContentValues cv = new ContentValues();
					cv.put("key", key);
					cv.put("bt", bt);
					cv.put("userid", LoginUser.user.getUserid());
					helpers.insert(cv, "tstable");

				}
			}
		}

	}

	/**
	 * 处理IM系统通知消息
	 * 
	 * @param msg
	 */
	private void handleIMTongZhiMessage(PushMessage msg) {
		// The PushMsg is rebuilt from the same packet, so isSysMessage is checked again here.
		PushMsg pm = new PushMsg();
		pm.setId(msg.getPacketId());
		pm.setBody(msg.getContent());

		if (pm.isSysMessage()) {
			// The flag is set on the incoming PushMessage itself, before the type is read.
			msg.setImNoticeFlag(true);
			SysMsg sm = SysMsg.init(pm);
			String ty = sm.getType();
			if (ty != null) {
				// Each branch calls refresh before initCache on the cache it reloads.
				if (ty.equals("qun_remove") || ty.equals("qun_modify")) {
					IMQunAndDiscusCache.cache.refresh();
					IMQunAndDiscusCache.cache.initCache();
					IMManager.resetQunName();
				} else if (ty.equals("qun_create") || ty.equals("discus_join")) {
					IMQunAndDiscusCache.cache.refresh();
					IMQunAndDiscusCache.cache.initCache();
					IMManager.resetQunName();
					// The group is joined only if its qid is found in the group cache after the
					// reload.
					String qid = sm.getQid();
					IM_Qun qun = IMQunAndDiscusCache.cache.get(qid);
					if (qun != null) {
						try {
							IMManager.joinQun(EBApplication.app, qid);
						} catch (Exception e) {
							// A failed join is logged and not rethrown, so the handler still
							// returns normally.
							Log.d("群系统消息通知", e.getMessage(), e);
						}
					}
				} else if (ty.equals("qun_member_invite_pass")) {
					IMQunAndDiscusCache.cache.refresh();
					IMQunAndDiscusCache.cache.initCache();
				} else if (ty.equals("friend_pass")) {
					// friend_pass refreshes the friend cache and then calls initCache on the group
					// cache.
					IMFriendCache.cache.refresh();
					IMQunAndDiscusCache.cache.initCache();
				}
			}
		}
	}

}
