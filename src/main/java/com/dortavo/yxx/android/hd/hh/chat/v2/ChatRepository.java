/*
 * Keeps an in-memory, ordered cache of one conversation's chat messages and drives how they are
 * loaded, sent and downloaded. initParams fixes the user, friend and conversation type. Pages come
 * from the local database, and the IM server is queried only when a local page comes back short.
 * Text sends go straight to the IM service. Image, voice and file sends request an objid, upload
 * the file and then send the body, storing each stage in the send status so a resend resumes where
 * it stopped. In-flight sends are tracked by message id and downloads by objid, so a returning
 * screen can reattach its listener. Network work runs on new threads and results come back through
 * Handlers.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sender and download classes below are inner classes, so they write straight to this
 * instance's database helper, message cache and in-flight maps.
 */
public class ChatRepository {
	/**
	 * Rows requested per local or remote query. A local page that returns exactly this many rows
	 * is treated as complete, and loadData then skips the server.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * Style values for getBitMap: CONERSTYLE gives a corner radius of 180 (20 * 9) and SQUARE a
	 * radius of 17.
	 */
	public static final int CONERSTYLE = 0;
	public static final int SQUARE = 1;
	private static final String TAG = ChatRepository.class.getName();
	/**
	 * Keyed by database row id. The LinkedHashMap keeps insertion order, so getEntitys lists
	 * messages in the order they were added. Putting an id that is already present replaces the
	 * entity but keeps its old position.
	 */
	private Map<Integer, ChatMsgEntity> mChatMsgEntitysCache = new LinkedHashMap<Integer, ChatMsgEntity>();
	/**
	 * Holds every in-flight send of any kind (text, image, voice, file), keyed by message id. An
	 * entry is removed when its send succeeds or fails, and its presence is what isSendingMessage
	 * reports.
	 */
	private Map<Integer, SendingTextMessage> mSendingTextMessages = new HashMap<Integer, SendingTextMessage>();
	/**
	 * Bitmaps keyed by objid, filled by loadLocalImage and read first by getChatContentImage.
	 */
	private MemoryCache mBitMapMemoryCache = new MemoryCache();
	private Handler mHandler = new Handler();
	/**
	 * In-flight downloads keyed by objid, so repeated requests for the same object join one
	 * download instead of starting another.
	 */
	private Map<String, DownloadingObject> mDownloadingObjects = new HashMap<>();
	private Context mContext;
	private static ChatRepository sInstance;
	private DBHelperChat mChatDBHelper;
	/**
	 * 0 selects the friend IM calls and 1 the qun or discuss calls. Other values match neither
	 * branch in the send and query code.
	 */
	private int mHhType;
	private String mFriendId;
	private String mUserId;
	private String mAppId;

	private ChatRepository(DBHelperChat chatDBHelper) {
		mChatDBHelper = chatDBHelper;
	}

	/**
	 * Created on the first call only. The helper passed on any later call is ignored.
	 */
	public static ChatRepository getInstance(DBHelperChat chatDBHelper) {
		if (sInstance == null) {
			sInstance = new ChatRepository(chatDBHelper);
		}
		return sInstance;
	}

	public String getFriendId() {
		return mFriendId;
	}

	/**
	 * Blanks only the two ids. The message cache and mHhType are left as they are.
	 */
	public void clearChatInfo() {
		mUserId = "";
		mFriendId = "";
	}

	/**
	 * Must run before any load or send, because every query and every new ChatMsgEntity reads
	 * these fields. The message cache is emptied so the new conversation does not show the
	 * previous one's messages.
	 */
	public void initParams(String userId, String friendId, int hhType) {
		mUserId = userId;
		mFriendId = friendId;
		mHhType = hhType;
		mAppId = ParamProviderFactory.getParamProvider().getAppURL();
		clearAllCache();
	}

	public void loadChatMessage() {

	}

	/**
	 * Returns the smallest servertime among cached messages whose receive flag is 0, or 0 if there
	 * are none. Example: cached times 500 and 300 with flag 0 and 100 with flag 1 give 300.
	 */
	public long getFirstChatServerTime() {
		long ctime = Long.MAX_VALUE;
		Collection<ChatMsgEntity> entitys = mChatMsgEntitysCache.values();
		for (ChatMsgEntity entity : entitys) {
			if (entity.getIsReceiveMsg() == 0 && entity.getServertime() < ctime) {
				ctime = entity.getServertime();
			}
		}
		// The Long.MAX_VALUE sentinel becomes 0, so an empty result looks the same as it does from
		// getLastChatServerTime.
		if (ctime == Long.MAX_VALUE) {
			ctime = 0;
		}
		return ctime;
	}

	/**
	 * Returns the largest servertime among cached messages with receive flag 0, starting from 0,
	 * so an empty cache gives 0.
	 */
	public long getLastChatServerTime() {
		long ctime = 0;
		Collection<ChatMsgEntity> entitys = mChatMsgEntitysCache.values();
		for (ChatMsgEntity entity : entitys) {
			if (entity.getIsReceiveMsg() == 0 && entity.getServertime() > ctime) {
				ctime = entity.getServertime();
			}
		}
		return ctime;
	}

	/**
	 * Copies into a new list, so callers can reorder or trim the result without touching the
	 * cache.
	 */
	public List<ChatMsgEntity> getEntitys() {
		List<ChatMsgEntity> result = new ArrayList<>();
		result.addAll(mChatMsgEntitysCache.values());
		return result;
	}

	public ChatMsgEntity getEnity(Integer id) {
		return mChatMsgEntitysCache.get(id);
	}

	/**
	 * Queries the database with start time 0, merges the rows into the cache and reports the whole
	 * cache synchronously on the caller's thread.
	 */
	public void loadLocalData(int pageSize, final DataSourceCallBack<List<ChatMsgEntity>> callBack) {
		List<ChatMsgEntity> queryResult = _loadLocalData(0, pageSize);
		addEntitysCache(queryResult);
		List<ChatMsgEntity> result = getEntitys();
		callBack.onSuccess(result);
	}

	/**
	 * moreFlag anchors the query at the newest cached time, otherwise at the oldest. A full local
	 * page is answered at once from the cache. A shorter page, say 12 of 20 rows, falls through to
	 * loadRemoteData, and the callback then arrives later through its handler.
	 */
	public void loadData(boolean moreFlag, final DataSourceCallBack<List<ChatMsgEntity>> callBack) {
		long chatServerTime;
		if (moreFlag) {
			chatServerTime = getLastChatServerTime();
		} else {
			chatServerTime = getFirstChatServerTime();
		}
		List<ChatMsgEntity> queryResult = _loadLocalData(chatServerTime, PAGE_SIZE);
		// Local rows are merged before any remote fetch, so _loadRemoteData computes its anchor
		// time from them.
		if (queryResult.size() > 0) {
			addEntitysCache(queryResult);
		}
		if (queryResult.size() == PAGE_SIZE) {
			List<ChatMsgEntity> result = getEntitys();
			callBack.onSuccess(result);
		} else {
			loadRemoteData(moreFlag, callBack);
		}
	}

	/**
	 * Only entities whose friend id matches the current friend, ignoring case, are cached; others
	 * are dropped. Storing a new instance also repoints any in-flight send or download for it, so
	 * their later status writes land on the cached object the screen reads.
	 */
	public void addEntityCache(ChatMsgEntity entity) {
		if (entity.getFriendid().equalsIgnoreCase(mFriendId)) {
			mChatMsgEntitysCache.put(entity.getId(), entity);
			SendingTextMessage sendingTextMessage = mSendingTextMessages.get(entity.getId());
			if (sendingTextMessage != null) {
				sendingTextMessage.mEntity = entity;
			}
			String objId = entity.getObjid();
			if (!TextUtils.isEmpty(objId)) {
				DownloadingObject downloadingObject = mDownloadingObjects.get(objId);
				if (downloadingObject != null) {
					downloadingObject.mChatMsgEntity = entity;
				}
			}
		}
	}

	public void addEntitysCache(List<ChatMsgEntity> entitys) {
		for (ChatMsgEntity entity : entitys) {
			addEntityCache(entity);
		}
	}

	/**
	 * Runs the database query for the current user, app and friend, and converts each row map into
	 * a ChatMsgEntity in the order the helper returns them.
	 */
	public List<ChatMsgEntity> _loadLocalData(long startTime, int pageSize) {
		List<Map<String, Object>> resultList = mChatDBHelper.queryChat(mUserId, mAppId, mFriendId, startTime, pageSize);
		List<ChatMsgEntity> entitys = new ArrayList<>();
		int num = resultList.size();
		for (int i = 0; i < num; i++) {
			Map<String, Object> map = resultList.get(i);
			ChatMsgEntity entity = ChatMsgEntity.convertMapToEntity(map);
			entitys.add(entity);
		}
		return entitys;
	}

	/**
	 * On a worker thread: fetch from the server, save, then reload from the database, sized to the
	 * current cache plus the rows inserted. Example: 20 cached and 15 inserted reloads 35 rows
	 * from start time 0. The cache is then cleared and refilled, so its order follows the database
	 * query. Any exception goes to the fail callback.
	 */
	public void loadRemoteData(final boolean loadMoreFlag, DataSourceCallBack<List<ChatMsgEntity>> callBack) {
		// The DataSourceHandler is built here on the calling thread, before the worker starts.
		final DataSourceHandler<List<ChatMsgEntity>> handler = new DataSourceHandler<>(callBack);
		Thread thread = new Thread() {
			public void run() {
				try {
					List<ChatMsgEntity> entitys = _loadRemoteData(loadMoreFlag);
					int insertCount = mChatDBHelper.saveChatMsgs(entitys);
					int loadSize = mChatMsgEntitysCache.size() + insertCount;
					List<ChatMsgEntity> queryEntitys = _loadLocalData(0, loadSize);
					clearAllCache();
					addEntitysCache(queryEntitys);
					final List<ChatMsgEntity> result = getEntitys();
					handler.postSuccessRunnable(result);
				} catch (Exception e) {
					handler.postFailRunnable(e);
				}
			};
		};
		thread.start();
	}

	/**
	 * Repeats page requests of PAGE_SIZE until more than 20 entities are collected or a page
	 * shorter than PAGE_SIZE marks the end. Each request uses the friend or the qun history query
	 * according to mHhType.
	 */
	private List<ChatMsgEntity> _loadRemoteData(boolean loadMoreFlag1) {
		long servertime;
		if (loadMoreFlag1) {
			servertime = getLastChatServerTime();
		} else {
			servertime = getFirstChatServerTime();
		}
		PagingResultSetData prs = null;
		List<ChatMsgEntity> entitys = new ArrayList<>();
		try {
			BaseRowSet brs;
			boolean notMoreData = false;
			while (entitys.size() <= 20 && !notMoreData) {
				prs = null;
				if (mHhType == 0) {
					prs = IMManager.imAppProvider.createIMCService().queryHistoryMessage(
							IMManager.getImUserid(mUserId), IMManager.getImUserid(mFriendId), loadMoreFlag1, servertime,
							PAGE_SIZE);
				} else if (mHhType == 1) {
					prs = IMManager.imAppProvider.createIMCQunService().queryHistoryQunMessage(mFriendId, loadMoreFlag1,
							servertime, PAGE_SIZE);
				}
				if (prs != null) {
					brs = prs.getData().toBaseRowSet();
					ChatMsgEntity entity;
					int num = brs.getRowCount();
					// A short page ends the loop after this pass, and its rows no longer move the
					// anchor time.
					if (num < PAGE_SIZE) {
						notMoreData = true;
					}
					// Rows are walked from last to first. On a full page, the first row switches
					// the direction flag to false, so later requests page backwards. Each row's
					// send_time lowers the anchor. Example: anchor 1000 with rows at 900 and 950
					// ends at 900.
					for (int i = num - 1; i >= 0; i--) {
						brs.move(i);
						if (!notMoreData) {
							long _servertime = brs.getLong("send_time");
							if (loadMoreFlag1) {
								loadMoreFlag1 = false;
							}
							if (_servertime < servertime) {
								servertime = _servertime;
							}
							// An anchor of 0, as happens with an empty cache, can never be lowered
							// by the comparison above, so the first row's time seeds it.
							if (servertime == 0) {
								servertime = _servertime;
							}
						}
						// The conversion may return null, and such rows are skipped.
						entity = ChatMsgEntity.convertBaseRowSetToEntity(brs, mUserId, mFriendId, mHhType);
						if (entity != null) {
							entitys.add(entity);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure is only printed. Whatever was collected so far is returned, so the caller
			// sees a partial or empty list rather than an exception.
			e.printStackTrace();
		}
		return entitys;
	}

	/**
	 * Clears only the message cache. In-flight sends, downloads and cached bitmaps stay.
	 */
	public void clearAllCache() {
		mChatMsgEntitysCache.clear();
	}

	/**
	 * Copies the send, upload and download flags onto the cached instance and persists that
	 * instance. Does nothing if the id is not cached.
	 */
	public void updateChatMessageEntityStatus(ChatMsgEntity entity) {
		ChatMsgEntity chatMsgEntity = mChatMsgEntitysCache.get(entity.getId());
		if (chatMsgEntity != null) {
			chatMsgEntity.setSendStatus(entity.getSendStatus());
			chatMsgEntity.setIsUpload(entity.getIsUpload());
			chatMsgEntity.setIsDownload(entity.getIsDownload());
			mChatDBHelper.updateChatMessage(chatMsgEntity);
		}
	}

	/**
	 * 有个待发送的消息就不要发了,把监听贴过去
	 * 
	 * @param id
	 * @param listener
	 */
	public void setSendTextMessageListener(int id, SendMessageListener listener) {
		// With no live send for this id, the message is marked failed (status 1), stored, and the
		// listener is told at once, so it shows up as resendable instead of stuck.
		SendingTextMessage sendingTextMessage = mSendingTextMessages.get(id);
		if (sendingTextMessage != null) {
			sendingTextMessage.setTextMessageListener(listener);
		} else {
			ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			if (entity != null) {
				entity.setSendStatus((short) 1);
				mChatDBHelper.updateChatMessage(entity);
				listener.sendMessageFail(entity);
			}
		}
	}

	public void removeSendingMessage(int id) {
		mSendingTextMessages.remove(id);
	}

	/**
	 * 处理正在发送的消息的监听问题
	 * 
	 */
	public void observerSendMessageQueue(SendMessageListener sendMessageListener) {
		// Reattaches the listener to in-flight sends for the current friend. The match here is
		// case-sensitive, while addEntityCache ignores case.
		for (SendingTextMessage sendingTextMessage : mSendingTextMessages.values()) {
			if (sendingTextMessage.mEntity.getFriendid().equals(mFriendId)) {
				sendingTextMessage.setTextMessageListener(sendMessageListener);
			}
		}
	}

	/**
	 * Saves the message first to obtain its id. A negative id reports failure and nothing is sent.
	 */
	public void sendTextMessage(String content, SendMessageListener sendMessageListener) {
		final ChatMsgEntity entity = new ChatMsgEntity(mHhType, mAppId, mUserId, mFriendId, content, "", 0);
		final int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if (id < 0) {
			sendMessageListener.sendMessageFail(entity);
		} else {
			addEntityCache(entity);
			sendMessageListener.sendingMessage(entity);
			// The sender is registered before its thread starts, so the removal done on completion
			// always finds the entry, and a listener swap during the send reaches it.
			SendingTextMessage sendingTextMessage = new SendingTextMessage(entity, sendMessageListener);
			mSendingTextMessages.put(id, sendingTextMessage);
			sendingTextMessage.sendMessage();
		}
	}

	/**
	 * Does nothing if the id is not cached. A send already running just gets the new listener;
	 * otherwise the cached entity is sent again with its current content.
	 */
	public void resendTextMessage(final int id, SendMessageListener sendMessageListener) {
		final ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
		if (entity != null) {
			SendingTextMessage sendingMessage = mSendingTextMessages.get(id);
			if (sendingMessage != null) { // 如果正在发送中,什么都不踹..把监听换上就行了
				sendingMessage.setTextMessageListener(sendMessageListener);
			} else { // 真的要发
				sendingMessage = new SendingTextMessage(entity, sendMessageListener);
				mSendingTextMessages.put(id, sendingMessage);
				sendingMessage.sendMessage();
			}
		}
	}

	private void removeSendingUploadFileMessage(int id) {
		mSendingTextMessages.remove(id);
	}

	/**
	 * Only stops progress callbacks. The upload itself keeps running.
	 */
	public void removeSendMessageUploadListener(int id) {
		SendingUploadObjectMessage sendingUploadOjectMessage = (SendingUploadObjectMessage) mSendingTextMessages.get(id);
		if (sendingUploadOjectMessage != null) {
			sendingUploadOjectMessage.setUploadListener(null);
		}
	}

	public boolean isSendingMessage(int id) {
		boolean flag = false;
		if (mSendingTextMessages.get(id) != null) {
			flag = true;
		}
		return flag;
	}

	public void setSendMessageUploadListener(int id, UploadFileListener uploadImageListener) {
		SendingUploadObjectMessage sendingUploadingMessage = (SendingUploadObjectMessage) mSendingTextMessages.get(id);
		if (sendingUploadingMessage != null) {
			sendingUploadingMessage.setUploadListener(uploadImageListener);
		}
	}

	/**
	 * True when any in-flight entry exists for the id.
	 */
	public boolean isSendingUploadFileMessage(int id) {
		SendingUploadObjectMessage sendingUploadFileMessage = (SendingUploadObjectMessage) mSendingTextMessages.get(id);
		boolean isSending;
		if (sendingUploadFileMessage != null) {
			isSending = true;
		} else {
			isSending = false;
		}
		return isSending;
	}

	/**
	 * Bytes uploaded so far, as last reported to fireStreamProcess. 0 when there is no in-flight
	 * entry.
	 */
	public long getUploadFileProgess(int id) {
		SendingUploadObjectMessage sendingUploadFileMessage = (SendingUploadObjectMessage) mSendingTextMessages.get(id);
		long uploadedSize = 0;
		if (sendingUploadFileMessage != null) {
			uploadedSize = sendingUploadFileMessage.getUploadedSize();
		}
		return uploadedSize;
	}

	/**
	 * The first body names the local file path. Once an objid is obtained,
	 * SendingImageMessage.getContent replaces it. If the save returns a negative id, nothing
	 * further happens and no listener is called.
	 */
	public void sendImageMessage(final String filePath, SendMessageListener sendMessageListener, UploadFileListener uploadImageListener) {
		MsgParse msgParse = new MsgParse();
		NrImage nr = new NrImage(filePath);
		msgParse.add(nr);
		String content = msgParse.getBody();
		final ChatMsgEntity entity = new ChatMsgEntity(mHhType, mAppId, mUserId, mFriendId, content, filePath, 0);
		final int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if (id >= 0) {
			addEntityCache(entity);
			// 通知界面有个消息正在发送中
			sendMessageListener.sendingMessage(entity);
			// 开始上传了
			SendingImageMessage sendingImageMessage = new SendingImageMessage(entity, sendMessageListener,
					uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingImageMessage);
			// The status of a new entity selects the step in start(); a fresh message takes the
			// first step and begins with the objid request.
			sendingImageMessage.start();
		}
	}

	/**
	 * A running send gets both new listeners. Otherwise a new sender is built from the cached
	 * entity and resumes from its stored status.
	 */
	public void resendImageMessage(int id, SendMessageListener sendMessageListener, UploadFileListener uploadImageListener) {
		final SendingImageMessage sendingImageMessage = (SendingImageMessage) mSendingTextMessages.get(id);
		if (sendingImageMessage != null) {
			sendingImageMessage.setTextMessageListener(sendMessageListener);
			sendingImageMessage.setUploadListener(uploadImageListener);
		} else {
			final ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			SendingImageMessage sendingImageMessage1 = new SendingImageMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingImageMessage1);
			sendingImageMessage1.start();
		}
	}

	/**
	 * The play time is stored both as the NrSound size and as the entity's voice time.
	 * sendFirstStep later passes the entity's voice time to getFileObjId.
	 */
	public void sendVoiceMessage(final String voiceFilePath, int voicePlayTime, SendMessageListener sendMessageListener,
			UploadFileListener uploadImageListener) {
		MsgParse msgParse = new MsgParse();
		NrSound nr = new NrSound(voiceFilePath);
		nr.setDesc(voiceFilePath);
		nr.setSize(voicePlayTime);
		msgParse.add(nr);
		String content = msgParse.getBody();
		final ChatMsgEntity entity = new ChatMsgEntity(mHhType, mAppId, mUserId, mFriendId, content, voiceFilePath,
				voicePlayTime);
		final int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if (id >= 0) {
			addEntityCache(entity);
			// 通知界面有个消息正在发送中
			sendMessageListener.sendingMessage(entity);
			SendingVoiceMessage sendingMessage = new SendingVoiceMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage);
			sendingMessage.start();
		}
	}

	/**
	 * A newly built sender here has no upload listener, so upload progress is not reported for
	 * voice resends.
	 */
	public void resendVoiceMessage(final int id, SendMessageListener sendMessageListener) {
		final ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
		if (entity != null) {
			SendingVoiceMessage sendingMessage = (SendingVoiceMessage) mSendingTextMessages.get(id);
			if (sendingMessage != null) {
				sendingMessage.setTextMessageListener(sendMessageListener);
			} else {
				sendingMessage = new SendingVoiceMessage(entity, sendMessageListener, null);
				mSendingTextMessages.put(id, sendingMessage);
				sendingMessage.start();
			}
		}
	}

	/**
	 * Builds the file message body from the name and a size label. Examples: 512 bytes gives
	 * "(512B)", and 3000 bytes gives "(2KB)" by integer division. 5,500,000 bytes is 5.245 MB,
	 * rounded down to two places as "(5.24M)".
	 */
	private String getFileMessageContent(String objId, String filePath) {
		File f = new File(filePath);
		String fileName = f.getName();
		long fileSize = f.length();
		String desc = fileName;
		if (fileSize < 1024) {
			desc = desc + " (" + fileSize + "B)";
		} else if (fileSize < (1 * 1024 * 1024)) {
			desc = desc + " (" + fileSize / 1024 + "KB)";
		} else {
			BigDecimal bd = new BigDecimal(1.0 * fileSize / (1 * 1024 * 1024)).setScale(2, BigDecimal.ROUND_DOWN);
			desc = desc + " (" + bd.toString() + "M)";
		}
		NrFile nr = new NrFile(objId);
		nr.setDesc(desc);
		nr.setLength((int) fileSize);
		MsgParse msgParse = new MsgParse();
		msgParse.add(nr);
		String content = msgParse.getBody();
		return content;
	}

	/**
	 * An empty objid is used until step one returns the real one, and then
	 * SendingFileMessage.getContent rebuilds the body with it.
	 */
	public void sendFileMessage(final String filePath, SendMessageListener sendMessageListener,
			UploadFileListener uploadImageListener) {
		// 发送消息,消息内容由objid和文件名与大小构成
		String content = getFileMessageContent("", filePath);
		final ChatMsgEntity entity = new ChatMsgEntity(mHhType, mAppId, mUserId, mFriendId, content, filePath, 0);
		final int id = mChatDBHelper.saveChatMessage(entity);
		entity.setId(id);
		if (id >= 0) {
			addEntityCache(entity);
			sendMessageListener.sendingMessage(entity);
			SendingFileMessage sendingMessage = new SendingFileMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage);
			sendingMessage.start();
		}
	}

	public void resendFileMessage(int id, SendMessageListener sendMessageListener, UploadFileListener uploadImageListener) {
		SendingFileMessage sendingMessage = (SendingFileMessage) mSendingTextMessages.get(id);
		if (sendingMessage != null) {
			sendingMessage.setTextMessageListener(sendMessageListener);
			sendingMessage.setUploadListener(uploadImageListener);
		} else {
			ChatMsgEntity entity = mChatMsgEntitysCache.get(id);
			SendingFileMessage sendingMessage1 = new SendingFileMessage(entity, sendMessageListener, uploadImageListener);
			mSendingTextMessages.put(entity.getId(), sendingMessage1);
			sendingMessage1.start();
		}
	}

	public void resendFileHzMessage(int id, SendMessageListener sendMessageListener, UploadFileListener uploadImageListener) {
	}

	public interface LoadVoiceFileListener {
		public void loadSuccess(String localPath);

		public void loadFail();
	}

	/**
	 * An existing local file is reported at once. Otherwise an ongoing download for the objid gets
	 * the new listener, or a new download starts and is registered under the objid.
	 */
	public void getVoiceFile(final ChatMsgEntity entity, LoadVoiceFileListener loadVoiceListener) {
		String path = entity.getPath();
		String objId = entity.getObjid();
		String localVoiceFilePath = getLocalVoiceFile(path);
		if (localVoiceFilePath != null) { // 本地存在,直接通知界面播放吧
			loadVoiceListener.loadSuccess(localVoiceFilePath);
		} else {
			DownloadingObject downLoadingVoice = mDownloadingObjects.get(objId);
			if (downLoadingVoice != null) { // 如果之前就在下载,就说页面刚出来,重新注册过来看看下载情况吧
				downLoadingVoice.setDownloadListener(new DownloadVoiceFileListener(loadVoiceListener));
			} else { // 开始下载
				downLoadingVoice = new DownloadingObject(entity, new DownloadVoiceFileListener(loadVoiceListener));
				mDownloadingObjects.put(objId, downLoadingVoice);
				downLoadingVoice.startDownload();
			}
		}
	}

	/**
	 * Adapts download callbacks to LoadVoiceFileListener. A null inner listener makes it a silent
	 * placeholder, which removeLoadVoiceFileListener relies on.
	 */
	public class DownloadVoiceFileListener implements DownloadListener {
		private LoadVoiceFileListener mListener;

		public DownloadVoiceFileListener(LoadVoiceFileListener listener) {
			mListener = listener;
		}

		@Override
		public void loadSuccess(String objId, String localPath) {
			if (mListener != null) {
				mListener.loadSuccess(localPath);
			}
		}

		@Override
		public void loadFail() {
			if (mListener != null) {
				mListener.loadFail();
			}
		}

		@Override
		public void updateDownloadProgessValue(long value) {

		}

		@Override
		public void startDownload() {

		}

		@Override
		public void finishDownload() {

		}

	}

	/**
	 * Swaps in a wrapper around null, so the download continues but reports to nobody.
	 */
	public void removeLoadVoiceFileListener(String objId) {
		DownloadingObject downLoadingVoice = mDownloadingObjects.get(objId);
		if (downLoadingVoice != null) {
			downLoadingVoice.setDownloadListener(new DownloadVoiceFileListener(null));
		}
	}

	/**
	 * Returns the path only if it is non-empty and the file exists; otherwise returns null.
	 */
	private String getLocalVoiceFile(String path) {
		String localVoiceFilePath = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				localVoiceFilePath = path;
			}
		}
		return localVoiceFilePath;
	}

	/**
	 * Asks PictureUtils for a 120 by 120 version of the picture and rounds its corners by the
	 * radius the style selects. Any other style uses radius 0.
	 */
	public Bitmap getBitMap(String path, int style) {
		float w = 0;
		if (style == CONERSTYLE) {
			w = 20 * 9f;
		} else if (style == SQUARE) {
			w = 17f;
		}
		Bitmap bm = PictureUtils.getRoundedCornerBitmap(PictureUtils.getSmallBitmap(path, 120, 120), w);
		return bm;
	}

	/**
	 * Three-step send for messages that carry a file. Step one requests an objid, step two uploads
	 * under it, step three sends the body. Each step stores a send status that start() can resume
	 * from. The instance is also the StreamMonitor for its own upload.
	 */
	private abstract class SendingUploadObjectMessage extends SendingTextMessage implements StreamMonitor {
		/**
		 * Success is not posted to the handler; it stores status 6 and upload flag 2 and moves to
		 * step three, which starts its own thread. Failure is posted to the handler, stores status
		 * 5 and upload flag 1, drops the in-flight entry and notifies the listener.
		 */
		private Callback<String> mUploadCallback = new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				mEntity.setSendStatus((short) 6);
				// 上传完成
				mEntity.setIsUpload(2);
				mChatDBHelper.updateChatMessage(mEntity);
				sendThirdStep();
			}

			@Override
			public void onFailure(Throwable caught) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mEntity.setSendStatus((short) 5);
						// 上传失败
						mEntity.setIsUpload(1);
						mChatDBHelper.updateChatMessage(mEntity);
						removeSendingMessage(mEntity.getId());
						if (mSendMessageListener != null) {
							mSendMessageListener.sendMessageFail(mEntity);
						}
					}
				});
			}
		};
		/**
		 * On success the body is rebuilt around the objid by the subclass, status 4 is stored, and
		 * the upload starts. On failure status 3 is stored, so a resend repeats the objid request.
		 */
		private DataSourceHandler<String> mFirstStepHandler = new DataSourceHandler<>(new DataSourceCallBack<String>() {

			@Override
			public void onSuccess(final String objId) {
				String content = getContent(objId);
				mEntity.setSendStatus((short) 4);
				mEntity.setContent(content);
				mEntity.setObjid(objId);
				mChatDBHelper.updateChatMessage(mEntity);
				sendSecondStep();
			}

			@Override
			public void onFail(Exception e) {
				// 更新数据库状态
				mEntity.setSendStatus((short) 3);
				mChatDBHelper.updateChatMessage(mEntity);
				// 设置为消息发送失败
				removeSendingMessage(mEntity.getId());
				if (mSendMessageListener != null) {
					mSendMessageListener.sendMessageFail(mEntity);
				}
			}
		});
		/**
		 * Created with the sender, on that thread, and used to deliver upload progress there.
		 */
		private Handler mHandler = new Handler();
		private UploadFileListener mUploadListener;
		/**
		 * Written on the upload thread and read by getUploadFileProgess.
		 */
		private long mUploadedSize;

		public SendingUploadObjectMessage(ChatMsgEntity entity, SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener);
			mUploadListener = uploadImageListener;
		}

		public long getUploadedSize() {
			return mUploadedSize;
		}

		public void setUploadListener(UploadFileListener uploadListener) {
			mUploadListener = uploadListener;
		}

		/**
		 * Resumes the send from the stage recorded in the send status. 0 or 3 (objid request
		 * failed) start again from the objid request, 4 (objid stored) or 5 (upload failed) repeat
		 * the upload, and 6 (uploaded) or 1 (body send failed) only sends the message body. Any
		 * other status, such as 2, starts nothing.
		 */
		public void start() {
			int sendStatus = mEntity.getSendStatus();
			switch (sendStatus) {
			case 0:
			case 3:
				sendFirstStep();
				break;
			case 4:
			case 5:
				sendSecondStep();
				break;
			case 1:
			case 6:
				sendThirdStep();
				break;
			default:
				break;
			}
		}

		@Override
		public void fireStreamStart(String name) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mUploadListener != null) {
						mUploadListener.startUpload();
					}
				}
			});
		}

		@Override
		public void fireStreamProcess(String name, final long times, final long len) {
			// Set on the upload thread before posting. The runnable reads the field when it runs,
			// so it may report a newer value than this len.
			mUploadedSize = len;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mUploadListener != null) {
						mUploadListener.updateProgress(mUploadedSize);
					}
				}
			});
		}

		@Override
		public void fireStreamFinish(String name, long total) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mUploadListener != null) {
						mUploadListener.uploadSuccess();
					}
				}
			});
		}

		@Override
		public void fireInterruped(String name, long times, long len) {

		}

		/**
		 * For hhType 0 the objid is requested against the friend's IM url, for hhType 1 against
		 * the qun or discuss url with the last flag set to true. The entity's path and voice time
		 * are passed in both cases.
		 */
		public void sendFirstStep() {
			Thread thread = new Thread() {
				public void run() {
					int hhType = mEntity.getHhType();
					String path = mEntity.getPath();
					int playTime = mEntity.getVoiceTime();
					try {
						String objId = null;
						if (hhType == 0) {
							objId = IMManager.getFileObjId(IMManager.getImUrl(mFriendId), path, playTime, false);
						} else if (hhType == 1) {
							objId = IMManager.getFileObjId(IMManager.getImQunOrDiscussUrl(mFriendId), path, playTime, true);
						}
						mFirstStepHandler.postSuccessRunnable(objId);
					} catch (Exception e) {
						mFirstStepHandler.postFailRunnable(e);
					}
				};
			};
			thread.start();
		}

		/**
		 * Step two uploads the file under the stored objid. This object is the StreamMonitor, so
		 * progress arrives through the fire methods and the result through mUploadCallback. An
		 * exception here is printed and reported as an upload failure.
		 */
		public void sendSecondStep() {
			Thread thread = new Thread() {
				public void run() {
					try {
						String objId = mEntity.getObjid();
						IMManager.syncProcessUploadMessage(objId, mUploadCallback, SendingUploadObjectMessage.this);
					} catch (Exception e) {
						e.printStackTrace();
						mUploadCallback.onFailure(e);
					}
				};
			};
			thread.start();
		}

		/**
		 * Sends the body rewritten in step one through the text sender, so success stores status 2
		 * and failure status 1. start() maps status 1 back to this step.
		 */
		public void sendThirdStep() {
			sendMessage();
		}

		/**
		 * Returns the message body that refers to the uploaded object by objid.
		 */
		protected abstract String getContent(String objId);

	}

	/**
	 * The body is an NrImage with the objid and the entity's file size.
	 */
	private class SendingImageMessage extends SendingUploadObjectMessage {

		public SendingImageMessage(ChatMsgEntity entity, SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);
		}

		@Override
		protected String getContent(String objId) {
			MsgParse msgParse = new MsgParse();
			NrImage nr = new NrImage(objId);
			nr.setLength((int) mEntity.getFileSize());
			msgParse.add(nr);
			String content = msgParse.getBody();
			return content;
		}
	}

	/**
	 * The body is an NrSound with the objid and file size, the local path as its description and
	 * the voice time as its size.
	 */
	private class SendingVoiceMessage extends SendingUploadObjectMessage {

		public SendingVoiceMessage(ChatMsgEntity entity, SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);
		}

		@Override
		protected String getContent(String objId) {
			MsgParse msgParse = new MsgParse();
			NrSound nr = new NrSound(objId);
			nr.setLength((int) mEntity.getFileSize());
			nr.setDesc(mEntity.getPath());
			nr.setSize(mEntity.getVoiceTime());
			msgParse.add(nr);
			String content = msgParse.getBody();
			return content;
		}
	}

	/**
	 * The body is the same name and size label as the first send, now built with the real objid.
	 */
	private class SendingFileMessage extends SendingUploadObjectMessage {

		public SendingFileMessage(ChatMsgEntity entity, SendMessageListener sendMessageListener,
				UploadFileListener uploadImageListener) {
			super(entity, sendMessageListener, uploadImageListener);
		}

		@Override
		protected String getContent(String objId) {
			String content;
			content = getFileMessageContent(objId, mEntity.getPath());
			return content;
		}
	}

	/**
	 * Sends a message body on a worker thread. Its outcome is delivered through mHandler, which is
	 * created on the thread that builds the sender.
	 */
	private class SendingTextMessage {
		protected ChatMsgEntity mEntity;
		protected SendMessageListener mSendMessageListener;
		/**
		 * Success stores the packet id, status 2 and both transfer flags 2, and clears the
		 * in-flight entry. Failure stores status 1 and puts this instance back in the cache,
		 * replacing any copy reloaded meanwhile, so the screen shows the failed state.
		 */
		private DataSourceHandler<String> mHandler = new DataSourceHandler<>(new DataSourceCallBack<String>() {

			@Override
			public void onSuccess(String packetId) {
				mEntity.setPackedid(packetId);
				mEntity.setSendStatus((short) 2);
				mEntity.setIsDownload(2);
				mEntity.setIsUpload(2);
				mChatDBHelper.updateChatMessage(mEntity);
				removeSendingMessage(mEntity.getId());
				if (mSendMessageListener != null) {
					mSendMessageListener.sendMessageSucess(mEntity);
				}
			}

			@Override
			public void onFail(Exception e) {
				mEntity.setSendStatus((short) 1);
				mChatDBHelper.updateChatMessage(mEntity);
				addEntityCache(mEntity);
				removeSendingMessage(mEntity.getId());
				if (mSendMessageListener != null) {
					mSendMessageListener.sendMessageFail(mEntity);
				}
			}
		});

		public SendingTextMessage(ChatMsgEntity entity, SendMessageListener sendMessageListener) {
			this.mEntity = entity;
			this.mSendMessageListener = sendMessageListener;
		}

		public void setTextMessageListener(SendMessageListener sendMessageListener) {
			this.mSendMessageListener = sendMessageListener;
		}

		/**
		 * hhType 0 goes to the friend's IM url and 1 to the qun or discuss url. Any exception is
		 * reported as a failure.
		 */
		public void sendMessage() {
			Thread thread = new Thread() {
				public void run() {
					int hhType = mEntity.getHhType();
					String friendId = mEntity.getFriendid();
					String content = mEntity.getContent();
					try {
						String packedId = null;
						if (hhType == 0) {
							String to = IMManager.getImUrl(friendId);
							packedId = IMManager.sendFriendMessage(to, content);
						} else if (hhType == 1) {
							String to = IMManager.getImQunOrDiscussUrl(friendId);
							packedId = IMManager.sendQunOrDiscusMessage(to, content);
						}
						mHandler.postSuccessRunnable(packedId);
					} catch (Exception e) {
						mHandler.postFailRunnable(e);
					}
				};
			};
			thread.start();
		}
	}

	public interface SendMessageListener {
		public void sendMessageSucess(ChatMsgEntity entity);

		public void sendingMessage(ChatMsgEntity entity);

		public void sendMessageFail(ChatMsgEntity entity);
	}

	public interface UploadFileListener {
		public void updateProgress(long length);

		public void uploadSuccess();

		public void uploadFail();

		public void startUpload();
	}
	/**
	 * 下载文件
	 * 
	 * @param id
	 * @param downloadListener
	 */
	public void downloadFile(int id, DownloadListener downloadListener) {
		ChatMsgEntity entity = getEnity(id);
		String objId = entity.getObjid();
		DownloadingObject downloadingImage = mDownloadingObjects.get(objId);
		if (downloadingImage == null) { // 如果之前还没开始加载
			downloadingImage = new DownloadingObject(entity, downloadListener);
			mDownloadingObjects.put(objId, downloadingImage);
			downloadingImage.startDownload();
		} else {
			downloadingImage.setDownloadListener(downloadListener);
			long downloadedSize = downloadingImage.getDownloadedSize();
			downloadListener.updateDownloadProgessValue(downloadedSize);
		}
	}


	/**
	 * Lookup order: memory cache by objid, then the local file, then a download shared by objid. A
	 * bitmap that is found is rounded with radius 25 before delivery. When joining a running
	 * download, the listener gets the current progress at once.
	 */
	public void getChatContentImage(int id, LoadImageListener loadImagelistener) {
		ChatMsgEntity entity = getEnity(id);
		String path = entity.getPath();
		String objId = entity.getObjid();
		
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(objId)) {
			bitmap = mBitMapMemoryCache.get(objId);
		}
		if (bitmap == null && !TextUtils.isEmpty(path)) {
			bitmap = loadLocalImage(objId, path);
		}
		if (bitmap != null) {
			bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, 25f);
			loadImagelistener.loadSucess(bitmap);
		} else {
			DownloadingObject downloadingImage = mDownloadingObjects.get(objId);
			if (downloadingImage == null) { // 如果之前还没开始加载
				downloadingImage = new DownloadingObject(entity, new DownloadImageListenerWrapper(loadImagelistener));
				mDownloadingObjects.put(objId, downloadingImage);
				downloadingImage.startDownload();
			} else { // 把监听赋给下载过来
				downloadingImage.setDownloadListener(new DownloadImageListenerWrapper(loadImagelistener));
				long downloadedSize = downloadingImage.getDownloadedSize();
				loadImagelistener.updateDownLoadProgessValue(downloadedSize);
			}
		}
	}

	public interface DownloadListener {
		public void finishDownload();

		public void loadSuccess(String objId, String localPath);

		public void loadFail();

		public void updateDownloadProgessValue(long value);

		public void startDownload();
	}
	
	public interface LoadImageListener {
		public void loadSucess(Bitmap bitmap);

		public void loadFail();

		public void updateDownLoadProgessValue(long value);

		public void startDownLoadImage();

		public void finishDownLoadImage(String picPath);
	}

	/**
	 * Adapts download callbacks to LoadImageListener. On success the downloaded file is decoded
	 * and cached through loadLocalImage. The listener gets the path and then the bitmap, which may
	 * be null if decoding failed.
	 */
	public class DownloadImageListenerWrapper implements DownloadListener {
		private LoadImageListener mLoadImagelistener;

		public DownloadImageListenerWrapper(LoadImageListener listener) {
			mLoadImagelistener = listener;
		}

		@Override
		public void loadSuccess(String objId, String localPath) {
			if (mLoadImagelistener != null) {
				Bitmap bitmap = loadLocalImage(objId, localPath);
				if (mLoadImagelistener != null) {
					mLoadImagelistener.finishDownLoadImage(localPath);
					mLoadImagelistener.loadSucess(bitmap);
				}
			}
		}

		@Override
		public void loadFail() {
			if (mLoadImagelistener != null) {
				mLoadImagelistener.loadFail();
			}
		}

		@Override
		public void updateDownloadProgessValue(long value) {
			if (mLoadImagelistener != null) {
				mLoadImagelistener.updateDownLoadProgessValue(value);
			}

		}

		@Override
		public void startDownload() {

		}

		@Override
		public void finishDownload() {
		}
	}
	/**
	 * One running download. Stream callbacks and the final result are posted to mHandler, so
	 * listeners and status writes run on the thread that created this object.
	 */
	private class DownloadingObject implements StreamMonitor {
		private ChatMsgEntity mChatMsgEntity;
		private DownloadListener mLoadListener;
		private Handler mHandler = new Handler();
		private String mLocalPath;
		private long mDownloadedSize;
		private Runnable mDownloadImageSuccessRunnable = new Runnable() {

			@Override
			public void run() {
				loadSuccess(mLocalPath);
			}
		};
		private Runnable mDownloadImageFailRunnable = new Runnable() {
			@Override
			public void run() {
				loadFail();
			}
		};

		private DownloadingObject(ChatMsgEntity chatMsgEntity,
				DownloadListener loadListener) {
			mChatMsgEntity = chatMsgEntity;
			mLoadListener = loadListener;
		}

		public void setDownloadListener(DownloadListener listener) {
			mLoadListener = listener;
		}

		public long getDownloadedSize() {
			return mDownloadedSize;
		}

		/**
		 * Records download flag 2 and the path, and persists them by objid. If no database row
		 * matched, the download is treated as failed. The entry is removed before the listener is
		 * called, so isDownload already reports false inside it.
		 */
		public void loadSuccess(String filePath) {
			mChatMsgEntity.setIsDownload(2);
			mChatMsgEntity.setPath(filePath);
			boolean updateDbFlag = updateImageDownloadStatus(
					mChatMsgEntity.getObjid(), mChatMsgEntity.getIsDownload(),
					mChatMsgEntity.getPath());
			if (updateDbFlag) {
				addEntityCache(mChatMsgEntity);
				String objId = mChatMsgEntity.getObjid();
				removeDownloadingObject(objId);
				if (mLoadListener != null) {
					mLoadListener.loadSuccess(objId, filePath);
				}
			} else {
				loadFail();
			}
		}

		/**
		 * Stores download flag 1 and an empty path, refreshes the cache and drops the entry, so a
		 * later request starts a new download.
		 */
		public void loadFail() {
			mChatMsgEntity.setIsDownload(1);
			mChatMsgEntity.setPath("");
			mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(),
					mChatMsgEntity.getPath(),mChatMsgEntity.getObjid());
			addEntityCache(mChatMsgEntity);
			String objId = mChatMsgEntity.getObjid();
			removeDownloadingObject(objId);
			if (mLoadListener != null) {
				mLoadListener.loadFail();
			}
		}

		/**
		 * A null local path from the IM library counts as failure, the same as an exception. The
		 * file size is narrowed to int for the call.
		 */
		public void startDownload() {
			Thread thread = new Thread() {
				public void run() {
					try {
						String objId = mChatMsgEntity.getObjid();
						long fileSize = mChatMsgEntity.getFileSize();
						mLocalPath = IMManager.synProcessDownloadMessage(
								objId, (int) fileSize, DownloadingObject.this);
						if (mLocalPath == null) {
							mHandler.post(mDownloadImageFailRunnable);
						} else {
							mHandler.post(mDownloadImageSuccessRunnable);
						}
					} catch (Exception e) {
						mHandler.post(mDownloadImageFailRunnable);
					}
				};
			};
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}

		@Override
		public void fireStreamStart(String name) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mLoadListener != null) {
						mLoadListener.startDownload();
					}
				}
			});
		}

		@Override
		public void fireStreamProcess(String name, long times, final long len) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the upload side, the progress field is written on the handler's
					// thread here.
					mDownloadedSize = len;
					// Only logs when more bytes are reported than the expected size; the value is
					// still passed on.
					if (mChatMsgEntity.fileSize < mDownloadedSize) {
						Log.i(TAG, mChatMsgEntity.objid
								+ " process more than 100% fileSize:"
								+ mChatMsgEntity.fileSize);
					}
					if (mLoadListener != null) {
						mLoadListener.updateDownloadProgessValue(len);
					}
				}
			});
		}

		@Override
		public void fireInterruped(String name, long times, long len) {

		}

		@Override
		public void fireStreamFinish(String name, long total) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mLoadListener != null) {
						mLoadListener.finishDownload();
					}
				}
			});
		}
	}
	
	/**
	 * Reads the picture's rotation degree, then scales it to IMAGE_WIDTH by IMAGE_HEIGHT (80 by
	 * 134), rotates it, rounds it by 25 and caches it under the objid. If memory runs out, the
	 * error is swallowed: the result is null, or the unrounded bitmap if only the rounding failed,
	 * and nothing is cached.
	 */
	private Bitmap loadLocalImage(String objId, String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			int degree = PictureUtils.readPictureDegree(path);
			try {
				// 创建图片缩略图
				bitmap = PictureUtils.rotaingImageView(degree,
						PictureUtils.getSmallBitmap(path, IMAGE_WIDTH, IMAGE_HEIGHT));
				bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, IMAGE_CORNER_SIZE);
				mBitMapMemoryCache.put(objId, bitmap);
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	public void removeDownloadingObject(String objId) {
		mDownloadingObjects.remove(objId);
	}

	/**
	 * Leaves the download running with no listener; DownloadingObject checks for null before each
	 * callback.
	 */
	public void removeDownloadingListener(String objId) {
		DownloadingObject downloadingObject = mDownloadingObjects.get(objId);
		if (downloadingObject != null) {
			downloadingObject.setDownloadListener(null);
		}
	}

	/**
	 * True only while a download for the objid is in flight, not when the file has already been
	 * downloaded.
	 */
	public boolean isDownload(String objid) {
		DownloadingObject downloadingObject = mDownloadingObjects.get(objid);
		boolean downloadFlag;
		if (downloadingObject != null) {
			downloadFlag = true;
		} else {
			downloadFlag = false;
		}
		return downloadFlag;
	}

	public long getDownloadProgess(String objid) {
		DownloadingObject downloadingObject = mDownloadingObjects.get(objid);
		long downloadedSize = 0;
		if (downloadingObject != null) {
			downloadedSize = downloadingObject.getDownloadedSize();
		}
		return downloadedSize;
	}

	/**
	 * True when at least one row with this objid was updated.
	 */
	public boolean updateImageDownloadStatus(String objId, int downloadFlag,
			String filePath) {
		int updateCount = mChatDBHelper.updateDownloadStatus(downloadFlag,
				filePath, objId);
		return updateCount > 0;
	}

	private static final int IMAGE_HEIGHT = 134;
	private static final int IMAGE_WIDTH = 80;
	private static final int IMAGE_CORNER_SIZE = 25;

	/**
	 * Only runs for files sent by someone else. The notice goes to the sender in a friend chat
	 * (hhType 0) and to the group in a qun chat (hhType 1), where it names the current user. The
	 * send runs on the calling thread, and exceptions are printed and swallowed. If the user name
	 * lookup fails, the notice is still sent without its text.
	 */
	public void sendHasDownloadFileMessage(ChatMsgEntityVO entity) {
		if (!entity.getSenderid().equalsIgnoreCase(LoginUser.getUserid())) {
			String fileName = entity.getDesc();
			MsgParse msg = new MsgParse();
			NrSysFile nrSys = new NrSysFile();
			nrSys.setJsz(entity.getSenderid());
			if (entity.getHhType() == 0) {
				nrSys.setText("文件 \"" + fileName + "\"已被接收");
			} else if (entity.getHhType() == 1) {
				try {
					nrSys.setText(LoginUser.getClientUser().getUserName()
							+ "下载了文件" + "\"" + fileName + "\"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			msg.add(nrSys);
			Callback<MsgParse> callback = new Callback<MsgParse>() {
				@Override
				public void onSuccess(MsgParse result) {

				}

				@Override
				public void onFailure(Throwable caught) {

				}
			};
			try {
				if (entity.getHhType() == 0) {
					String to = IMManager.getImUrl(entity.getSenderid());
					IMManager.sendFriendMessage(to, msg.getBody());
				} else if (entity.getHhType() == 1) {
					String to = IMManager.getImQunOrDiscussUrl(entity
							.getFriendid());
					IMManager.sendQunOrDiscusMessage(to, msg.getBody());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the image paths the database holds for the current user and friend.
	 */
	public List<String> getAllImage() {
		return mChatDBHelper.getAllImgPath(mUserId, mFriendId);
	}
}
