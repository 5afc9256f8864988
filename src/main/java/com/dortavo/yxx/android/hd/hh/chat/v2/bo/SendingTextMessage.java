/*
 * Sends the text of mEntity to a friend or a group on a new background thread, then reports the
 * packet id or the failure through a DataSourceHandler to the listener. mEntity must be set before
 * sendMessage, because the thread reads it directly.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.bo;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

public class SendingTextMessage {
	/**
	 * Both callbacks skip a null listener, so any result that arrives while no listener is set is
	 * dropped.
	 */
	private DataSourceHandler<String> mHandler = new DataSourceHandler<String>(new DataSourceCallBack<String>() {
		@Override
		public void onSuccess(String data) {
			if (mListener != null) {
				mListener.sendMessageSuccess(data);
			}
		}

		@Override
		public void onFail(Exception e) {
			if (mListener != null) {
				mListener.sendMessageFail();
			}
		}
	});
	public ChatMsgEntity mEntity;

	private sendMessageListener mListener;

	public static interface sendMessageListener {
		public void sendMessageSuccess(String packetId);

		public void sendMessageFail();
	}

	public void sendMessage() {

		new Thread() {
			@Override
			public void run() {
				int hhType = mEntity.getHhType();// 1群聊 0单聊

				String friendId = mEntity.getFriendid();
				String sendContext = mEntity.getContent();
				String packedId = null;
				try {
					// hhType 0 sends to the friend address and 1 to the group or discussion
					// address; any other value sends nothing and still reports success with a null
					// packet id.
					if (hhType == 0) {
						String userAddress = IMManager.getImUrl(friendId);
						packedId = IMManager.sendFriendMessage(userAddress, sendContext);

					} else if (hhType == 1) {

						String qunAddress = IMManager.getImQunOrDiscussUrl(friendId);
						packedId = IMManager.sendQunOrDiscusMessage(qunAddress, sendContext);
					}
					mHandler.postSuccessRunnable(packedId);
				} catch (Exception e) {
					mHandler.postFailRunnable(e);
				}
			}
		}.start();

	}
}
