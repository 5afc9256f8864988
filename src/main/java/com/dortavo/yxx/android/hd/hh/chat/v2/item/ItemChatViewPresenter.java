/*
 * Base presenter for a chat row. refreshView prefers the repository's copy of the row's data,
 * drives the view's time, avatar and name, and then hands the entity to refreshLeftView or
 * refreshRightView according to the side flag. At most one avatar listener is registered with the
 * UserAvatorManager, and the previous one is removed before each new request. Two send-status
 * tables move an entity between status values on failure and on success, and openUserInfoPage
 * shows the sender from the friend cache.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

import android.graphics.Bitmap;

import com.android.controls.allutils.DateUtils;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;

import java.text.ParseException;

public abstract class ItemChatViewPresenter extends ItemViewPresenter implements ItemChatViewContract.Presenter {
	private ItemChatViewContract.View mView;
	private boolean mLeftFlag;
	private UserAvatorManager mUserAvatorManager;
	private UserAvatorManager.LoadImageListener mUserAvaotrListner = null;
	private String mUserAvaotrListnerUserId = null;
	private ChatRepository mChatMessageRepository;
	private ChatMsgEntityVO mEntity;

	public ItemChatViewPresenter(ItemViewContract.View view, boolean leftFlag, UserAvatorManager userAvatorManager, ChatRepository messageRepository) {
		super(view);
		mView = (ItemChatViewContract.View) view;
		// Registers itself as the view's presenter, which is how the view's avatar tap reaches
		// openUserInfoPage.
		mView.setPresenter(this);
		mLeftFlag = leftFlag;
		mUserAvatorManager = userAvatorManager;
		mChatMessageRepository = messageRepository;
	}

	@Override
	public void start() {

	}

	@Override
	public void refreshView(ChatMsgEntityVO entityVO) {
		// The row's data is reloaded from the repository; a row of a conversation another chat screen has
		// since switched the repository away from keeps the data it was given.
		ChatMsgEntity cached = mChatMessageRepository.getEnity(entityVO.id);
		// The repository copy wins when one exists for the id; otherwise the passed entity is used
		// as it is.
		ChatMsgEntityVO nowEntity = cached == null ? entityVO : ChatMsgEntityVO.convertToChatMsgEntityVO(cached);
		ChatMsgEntityVO oldEntity = mEntity;
		mEntity = nowEntity;

		// 刷新发送时间
		if (mEntity.isShowSendTime()) {
			String timeStr = "";
			try {
				// A ParseException leaves timeStr empty, so the time view is shown with no text.
				timeStr = DateUtils.longToString(mEntity.getServertime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mView.showChatTime(timeStr);
		} else {
			mView.hiddenChatTime();
		}
		// Null ids become empty strings so that the equals check below cannot throw.
		String senderId = mEntity.getSenderid() == null ? "" : mEntity.getSenderid();
		String userId = mEntity.getUserId() == null ? "" : mEntity.getUserId();
		int hhType = mEntity.getHhType();

		// 刷新用户头像
		loadUserAvator(senderId);
		// 刷新用户名
		if (!senderId.equals(userId) && hhType == 1) {
			String senderName = mEntity.getSenderName();
			if (senderName.length() == 0) {// 如果名称为空，则从缓存中取
				// The cached name is written into mEntity; with no cache hit, the empty name is
				// shown.
				IM_Friend friend = IMFriendCache.cache.getFriend(nowEntity.getSenderid());
				if (friend != null) {
					String friendName = friend.getXm() == null ? "" : friend.getXm();
					mEntity.setSenderName(friendName);
				}
			}
			mView.showUserName(mEntity.getSenderName());
		} else {
			mView.hiddenUserName();
		}

		if (mLeftFlag) {
			refreshLeftView(mEntity);
		} else {
			refreshRightView(mEntity);
		}
	}

	@Override
	public void loadUserAvator(final String userId) {
		// The same style 1 is used for getIcon and for the removal, so the two must stay equal.
		final int userStyle = 1;
		// Only one listener is kept: the earlier one is removed under the userId it was registered
		// with and style 1 before the new one is registered.
		if (mUserAvaotrListner != null) {
			mUserAvatorManager.removeLoadImageListener(mUserAvaotrListnerUserId, userStyle, mUserAvaotrListner);
		}

		mUserAvaotrListner = new UserAvatorManager.LoadImageListener() {
			@Override
			public void loadSucess(Bitmap bitmap) {
				mView.setUserAvator(bitmap);
			}

			@Override
			public void loadFail() {
				mView.setUserAvator(null);
			}
		};
		// The userId is stored with the listener so that the next call removes it under the same
		// key.
		mUserAvaotrListnerUserId = userId;
		mUserAvatorManager.getIcon(userId, userStyle, mUserAvaotrListner);
	}

	/**
	 * Maps a status after a send failure: 0 becomes 3, 4 becomes 5 and 7 becomes 1, each with
	 * isUpload set to 1, while 6 becomes 1 with isUpload left unchanged; other statuses stay as
	 * they are.
	 */
	public void resetChatMsgEntityFailSendStatus(ChatMsgEntity chatMsgEntity) {
		int failSendStatus = chatMsgEntity.getSendStatus();
		switch (failSendStatus) {
		case 0:
			chatMsgEntity.setSendStatus((short) 3);
			chatMsgEntity.setIsUpload(1);
			break;

		case 4:
			chatMsgEntity.setSendStatus((short) 5);
			chatMsgEntity.setIsUpload(1);
			break;

		case 6:
			chatMsgEntity.setSendStatus((short) 1);
			break;

		case 7:
			chatMsgEntity.setSendStatus((short) 1);
			chatMsgEntity.setIsUpload(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Maps a status after a send success: 1 becomes 6 with isUpload 2, and 3 goes back to 0 and 5
	 * back to 4, both with isUpload 1; other statuses stay as they are. For example, status 4
	 * fails to 5 and then succeeds back to 4.
	 */
	public void resetChatMsgEntitySuccessSendStatus(ChatMsgEntity entity) {
		int successSendStatus = entity.getSendStatus();
		switch (successSendStatus) {
		case 1:
			entity.setSendStatus((short) 6);
			entity.setIsUpload(2);
			break;

		case 3:
			entity.setSendStatus((short) 0);
			entity.setIsUpload(1);
			break;

		case 5:
			entity.setSendStatus((short) 4);
			entity.setIsUpload(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void openUserInfoPage() {
		// refreshView must have run first, since mEntity is read here; a cache miss passes null on
		// to the view.
		String senderId = mEntity.getSenderid();
		IM_Friend user = IMFriendCache.cache.getFriend(senderId);
		mView.showUserInfo(user);
	}
}
