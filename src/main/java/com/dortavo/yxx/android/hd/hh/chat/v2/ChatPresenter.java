/*
 * Presenter for a chat screen with one friend id: it keeps an in-memory list of message view
 * objects sorted by server time, fills it from the repository and hands it to the view after each
 * change. start() runs the first local and remote load and the send-queue subscription only once,
 * but it resets the unread count and creates the sound meter on every call, and the voice
 * recording methods need that meter. Outgoing messages go through the repository with listeners
 * that add the row when sending begins and patch its status in place on success or failure.
 * Incoming pushes are filtered and counted in acceptMsg, and onMessageReceived schedules a reload
 * of the local store on this presenter's Handler. endChat stops playback, drops any pending reload
 * and closes the window.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.controls.allutils.FileUtils;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.at.AtUtils;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.VoiceItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.squareup.otto.Subscribe;

import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChatPresenter implements ChatContract.Presenter, MsgReceiveHandler {
	private final static String TAG = ChatPresenter.class.getName();
	private String mUserId;
	private String mAppId;
	private String mFriendId;
	private int mHhType;
	private ChatRepository mChatRepository;
	private HuDongHuiHuaRepository mHuDongHuiHuaRepository;

	private ChatContract.View mView;

	/**
	 * Each reload replaces this list rather than clearing it, so the view is given the new list
	 * every time. Rows added while sending are appended at the end.
	 */
	private List<ChatMsgEntityVO> mChatMsgEntitys = new ArrayList<ChatMsgEntityVO>();

	/**
	 * Guards the one-time loads and the send-queue subscription, so a second start() does not
	 * register the listener twice.
	 */
	private boolean mFirstLoadData = true;

	private long mStartRecordVoiceTime;
	private SoundMeter mSoundMeter;

	public ChatPresenter(ChatContract.View view, ChatRepository chatRepository,
						 HuDongHuiHuaRepository huDongHuiHuaReposity, String userId, String friendId, int hhType) {
		mView = view;
		mView.setPresenter(this);

		mChatRepository = chatRepository;
		mHuDongHuiHuaRepository = huDongHuiHuaReposity;
		mUserId = userId;
		mFriendId = friendId;
		mHhType = hhType;

		mAppId = ParamProviderFactory.getParamProvider().getAppURL();
	}

	/**
	 * Appends only when no row has the same id. Otherwise the existing row's status fields are
	 * patched, so a repeated sendingMessage for one id does not duplicate the row.
	 */
	public void addChatMsgEntityVO(ChatMsgEntityVO vo) {
		if (!updateChatEntityVO(vo)) {
			mChatMsgEntitys.add(vo);
		}
	}

	/**
	 * Linear search by id. It copies the packed id, send status and download and upload flags onto
	 * the first match and returns true, or returns false when no row has that id. Content and
	 * times stay as they were. The resend paths pass a ChatMsgEntityVO here directly.
	 */
	public boolean updateChatEntityVO(ChatMsgEntity entity) {
		boolean result = false;
		int id = entity.getId();
		for (ChatMsgEntityVO vo : mChatMsgEntitys) {
			if (vo.getId() != id) {
				continue;
			}

			vo.setPackedid(entity.getPackedid());
			vo.setSendStatus(entity.getSendStatus());
			vo.setIsDownload(entity.getIsDownload());
			vo.setIsUpload(entity.getIsUpload());
			result = true;
			break;
		}

		return result;
	}

	@Override
	public void start() {
		if (mFirstLoadData) {
			mFirstLoadData = false;

			// Both loads share this callback, so whichever result arrives later replaces the
			// earlier list wholesale.
			DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
				@Override
				public void onSuccess(List<ChatMsgEntity> result) {
					List<ChatMsgEntityVO> vos = ChatMsgEntityVO.conertChatMsgEntityList(result);
					Collections.sort(vos, new ComparatorTime());
					setIsShowSendTime(vos);
					mChatMsgEntitys = vos;

					mView.setChatMessages(mChatMsgEntitys);
					// Selecting position size, one past the last index, scrolls to the newest
					// message.
					mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
				}

				@Override
				public void onFail(Exception e) {
					Log.e("ChatPresenter", "loaddata fail", e);
				}
			};
			mChatRepository.loadLocalData(20, callBack);
			mChatRepository.loadRemoteData(true, callBack);

			mChatRepository.observerSendMessageQueue(new ChatRepository.SendMessageListener() {
				@Override
				public void sendingMessage(ChatMsgEntity entity) {
				}

				@Override
				public void sendMessageSucess(ChatMsgEntity entity) {
					updateChatEntityVO(entity);
					mView.setChatMessages(mChatMsgEntitys);
				}

				@Override
				public void sendMessageFail(ChatMsgEntity entity) {
					updateChatEntityVO(entity);
					mView.setChatMessages(mChatMsgEntitys);
				}
			});
		}

		// Runs on every start(), not only the first.
		mHuDongHuiHuaRepository.resetNewMsgCount(mUserId, mFriendId, mAppId);

		// startRecordVoiceContent and sendVoiceMessage call the meter without a null check, so
		// start() must run before recording.
		mSoundMeter = new SoundMeter();
	}

	@Override
	public void loadPrePage() {
		// Loads an earlier page and replaces the whole list. It then selects newSize - oldSize so
		// the row that was on top stays in view. For example, with 20 rows shown and 40 returned,
		// position 20 is selected, which is the former first row.
		DataSourceCallBack<List<ChatMsgEntity>> callBack = new DataSourceCallBack<List<ChatMsgEntity>>() {
			@Override
			public void onSuccess(List<ChatMsgEntity> result) {
                for (ChatMsgEntity chatMsgEntity : result) {
                    Log.i("Notification", "chatMsgEntity" + chatMsgEntity.getContent() + "////time="
                            + chatMsgEntity.getChattime() + "////" + chatMsgEntity.getServertime());
                }
                int oldSize = mChatMsgEntitys.size();
                Log.i("Notification", "oldSize" + oldSize);

                List<ChatMsgEntityVO> vos = ChatMsgEntityVO.conertChatMsgEntityList(result);
                Collections.sort(vos, new ComparatorTime());

                setIsShowSendTime(vos);
                mChatMsgEntitys = vos;
                int newSize = mChatMsgEntitys.size();
                Log.i("Notification", "newSize" + newSize);

                mView.setListViewRefreshComplete();
                mView.setChatMessages(mChatMsgEntitys);

                mView.setSelection4ChatMessageListView(newSize - oldSize);
			}

			@Override
			public void onFail(Exception e) {
				mView.setListViewRefreshComplete();
				Log.e("ChatPresenter", "loaddata fail", e);
			}
		};
		mChatRepository.loadData(false, callBack);
	}

	/**
	 * The first row always shows its time. Each later row shows it only when its server time is at
	 * least 180000 ms (3 minutes) after the row just before it, not after the last row that showed
	 * a time. Example: times 0, 120000, 300000 give true, false, true.
	 */
	private void setIsShowSendTime(List<ChatMsgEntityVO> entitys) {
		int size = entitys.size();
		if (size > 0) {
			ChatMsgEntityVO entity = entitys.get(0);
			entity.setShowSendTime(true);
			ChatMsgEntityVO lastEntity = entity;
			for (int i = 1; i < size; i++) {
				lastEntity = entity;
				entity = entitys.get(i);
				if (entity.getServertime() - lastEntity.getServertime() >= 3 * 60 * 1000) {
					entity.setShowSendTime(true);
				} else {
					entity.setShowSendTime(false);
				}
			}
		}
	}

	@Override
	public void sendTextMessage(String text, ArrayList<String> mListQunMember) {
		// Null or empty text sends nothing and leaves the input untouched.
		if (!TextUtils.isEmpty(text)) {
			mView.clearEditTextViewContent();

			// Only the body of the parsed result is sent. The member list is used only for this
			// parse.
			MsgParse msg = AtUtils.patternAt(text, mListQunMember);
			String content = msg.getBody();
			mChatRepository.sendTextMessage(content, new ChatRepository.SendMessageListener() {
				public void sendingMessage(ChatMsgEntity entity) {
					ChatMsgEntityVO vo = ChatMsgEntityVO.convertToChatMsgEntityVO(entity);
					addChatMsgEntityVO(vo);

					mView.setChatMessages(mChatMsgEntitys);
					mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
				}

				@Override
				public void sendMessageSucess(ChatMsgEntity entity) {
					updateChatEntityVO(entity);
					mView.setChatMessages(mChatMsgEntitys);
				}

				@Override
				public void sendMessageFail(ChatMsgEntity entity) {
					updateChatEntityVO(entity);
					mView.setChatMessages(mChatMsgEntitys);
				}
			});
		}
	}

	/**
	 * One shared listener for image, voice and file sends and for every resend.
	 */
	private ChatRepository.SendMessageListener mSendMessageListener = new ChatRepository.SendMessageListener() {

		@Override
		public void sendingMessage(ChatMsgEntity entity) {
			ChatMsgEntityVO vo = ChatMsgEntityVO.convertToChatMsgEntityVO(entity);
			addChatMsgEntityVO(vo);

			mView.setChatMessages(mChatMsgEntitys);
			mView.setSelection4ChatMessageListView(mChatMsgEntitys.size());
		}

		@Override
		public void sendMessageSucess(ChatMsgEntity entity) {
			updateChatEntityVO(entity);
			mView.setChatMessages(mChatMsgEntitys);
		}

		@Override
		public void sendMessageFail(ChatMsgEntity entity) {
			updateChatEntityVO(entity);
			mView.setChatMessages(mChatMsgEntitys);
		}
	};

	/**
	 * All upload callbacks are ignored, so no upload progress reaches the view.
	 */
	private ChatRepository.UploadFileListener mUploadListener = new ChatRepository.UploadFileListener() {
		@Override
		public void updateProgress(long count) {

		}

		@Override
		public void startUpload() {

		}

		@Override
		public void uploadSuccess() {

		}

		@Override
		public void uploadFail() {

		}
	};

	@Override
	public void sendImageMessage(String path) {
		if (!TextUtils.isEmpty(path)) {
			mChatRepository.sendImageMessage(path, mSendMessageListener, mUploadListener);
		}
	}

	/**
	 * Set by startRecordVoiceContent and null before the first recording. A cancel before then
	 * builds a path ending in "null".
	 */
	private String mVoiceFileName = null;

	@Override
	public void cacelSendVoiceMessage() {
		mView.removeHandlerFromSendVoiceMessage();
		if (mSoundMeter != null) {
			mSoundMeter.stop();
		}

		try {
			File file = new File(getVoiceFileDir() + File.separator + mVoiceFileName);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startRecordVoiceContent() {
		// The name has one-second resolution, so two recordings started in the same second share a
		// file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		mVoiceFileName = timeStamp + ".amr";

		try {
			mView.callHandlerToSendVoiceMessage(mSoundMeter);
			mSoundMeter.start(getVoiceFileDir(), mVoiceFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The start time is recorded even when starting the meter threw. In that case the file
		// check in sendVoiceMessage ends the attempt.
		mStartRecordVoiceTime = System.currentTimeMillis();
	}

	@Override
	public void sendVoiceMessage() {
		long endRecordVoiceTime = System.currentTimeMillis();
		// Whole seconds, truncated: 999 ms gives 0, which counts as too short, and 1999 ms gives
		// 1.
		long voicePlayTime = (endRecordVoiceTime - mStartRecordVoiceTime) / 1000;
		String voiceFilePath = getVoiceFileDir() + File.separator + mVoiceFileName;
		// A missing file, for example after the meter failed to start, is treated as a cancel.
		if (FileUtils.isFileExist(voiceFilePath)) {
			if (voicePlayTime < 1) {
				mView.showRecordVoiceTimeShort();
				cacelSendVoiceMessage();
			} else {
				mView.removeHandlerFromSendVoiceMessage();
				mSoundMeter.stop();
				try {
					mChatRepository.sendVoiceMessage(voiceFilePath, (int) voicePlayTime, mSendMessageListener,
							mUploadListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			cacelSendVoiceMessage();
		}
	}

	/**
	 * Returns "" when the lookup throws, so callers then build a path of just a separator and the
	 * file name.
	 */
	public static String getVoiceFileDir() {
		String path = "";
		try {
			path = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "voice");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	@Override
	public void sendFileMessage(String filePath) {
		mChatRepository.sendFileMessage(filePath, mSendMessageListener, mUploadListener);
	}

	/**
	 * Dispatches on the message type code: codes 1, 3, 5 and 8 are resent, and any other code is
	 * ignored.
	 */
	@Subscribe
	public void resendMessage(ResendMessageEventData eventData) {
		ChatMsgEntityVO entity = eventData.entity;
		int msgType = entity.getMsgType();
		switch (msgType) {
		case 1:
			resendTextMessage(entity);
			break;
		case 3:
			resendVoiceMessage(entity);
			break;
		case 5:
			resendImageMessage(entity);
			break;
		case 8:
			resendFileMessage(entity);
			break;
		default:
			break;
		}
	}

	private void resendTextMessage(ChatMsgEntityVO entity) {
		// Patches the local row first, then asks the repository to resend by id, with status
		// updates going through the shared listener.
		updateChatEntityVO(entity);
		int id = entity.getId();
		mChatRepository.resendTextMessage(id, mSendMessageListener);
	}

	private void resendImageMessage(ChatMsgEntityVO entity) {
		updateChatEntityVO(entity);
		int id = entity.getId();
		mChatRepository.resendImageMessage(id, mSendMessageListener, mUploadListener);
	}

	private void resendVoiceMessage(ChatMsgEntityVO entity) {
		updateChatEntityVO(entity);
		int id = entity.getId();
		mChatRepository.resendVoiceMessage(id, mSendMessageListener);
	}

	private void resendFileMessage(ChatMsgEntityVO entity) {
		updateChatEntityVO(entity);
		int id = entity.getId();
		mChatRepository.resendFileMessage(id, mSendMessageListener, mUploadListener);
	}

	private void resendFileHzMessage(ChatMsgEntityVO entity) {
		updateChatEntityVO(entity);
		int id = entity.getId();
		mChatRepository.resendFileHzMessage(id, mSendMessageListener, mUploadListener);
	}

	/**
	 * Orders by server time, ascending. Collections.sort is stable, so rows with equal times keep
	 * the repository's order.
	 */
	static class ComparatorTime implements Comparator<ChatMsgEntityVO> {
		@SuppressLint("UseValueOf")
		public int compare(ChatMsgEntityVO object1, ChatMsgEntityVO object2) {
			return new Long(object1.getServertime()).compareTo(object2.getServertime());
		}
	}

	/**
	 * Incremented for each accepted push message and reduced by the snapshot taken when a reload
	 * starts.
	 */
	private int mReceivedNewMessageCount = 0;
	private Handler mHandler = new Handler();
	/**
	 * Below this count, each new batch restarts a 100 ms delay so bursts merge into one reload. At
	 * 30 or more, the reload is posted at once.
	 */
	private static int MAX_RECEIVED_NEW_MESSAGE_NUM = 30;

	@Override
	public boolean acceptMsg(List<PushMessage> msgs) {
		boolean acceptMsgFlag = false;
		boolean windowVisibleFlag = mView.isWindowVisible();
		for (PushMessage msg : msgs) {
			boolean _acceptFlag = (msg.isGrMessage() || msg.isQunMessage())
					&& mFriendId.equalsIgnoreCase(msg.getFriendId());

			if (_acceptFlag) {
				acceptMsgFlag = true;
				mReceivedNewMessageCount++;
				if (!windowVisibleFlag) {
					msg.setNeedNotify(true);
				} else {
					msg.setNeedNotify(false);
				}
			} else {
				msg.setNeedNotify(true);
			}
		}
		return acceptMsgFlag;
	}

	@Override
	public void onMessageReceived(List<PushMessage> msgs) {
		if (mReceivedNewMessageCount < MAX_RECEIVED_NEW_MESSAGE_NUM) {
			mHandler.removeCallbacks(mReceiveMessageRunnble);
			mHandler.postDelayed(mReceiveMessageRunnble, 100);
		} else {
			mHandler.removeCallbacks(mReceiveMessageRunnble);
			mHandler.post(mReceiveMessageRunnble);
		}
	}

	private Runnable mReceiveMessageRunnble = new Runnable() {
		@Override
		public void run() {
			// The count is snapshotted so messages counted while this load runs are not lost. On
			// success only the snapshot is subtracted, and the runnable is posted again if more
			// arrived.
			int currentNewMessageCount = mReceivedNewMessageCount;
			// Asks for the shown rows plus the pending ones so older rows stay loaded. Example: 20
			// shown and 3 new requests 23.
			int loadSize = mChatMsgEntitys.size() + mReceivedNewMessageCount;
			mChatRepository.loadLocalData(loadSize, new DataSourceCallBack<List<ChatMsgEntity>>() {
				@Override
				public void onSuccess(List<ChatMsgEntity> result) {
					mReceivedNewMessageCount = mReceivedNewMessageCount - currentNewMessageCount;
					if (mReceivedNewMessageCount > 0) {
						mHandler.postDelayed(mReceiveMessageRunnble, 100);
					}

					int oldSize = mChatMsgEntitys.size();
					List<ChatMsgEntityVO> vos = ChatMsgEntityVO.conertChatMsgEntityList(result);
					Collections.sort(vos, new ComparatorTime());
					setIsShowSendTime(vos);
					mChatMsgEntitys = vos;
					int newSize = mChatMsgEntitys.size();

					mView.setChatMessages(mChatMsgEntitys);
					// Scrolls to the last index, the newest message.
					mView.setSelection4ChatMessageListView(newSize - 1);
				}

				@Override
				public void onFail(Exception e) {
					// On failure the count is not reduced, so the next received batch reloads with
					// the larger size.
					Log.e(TAG, "load recevie data fail", e);
				}
			});
		}
	};

	@Override
	public void endChat() {
		VoiceItemViewPresenter.stopPlaySound();
		mHandler.removeCallbacks(mReceiveMessageRunnble);
		mChatRepository.clearChatInfo();
		mView.closeWindow();
	}
}
