/*
 * Presenter for a text bubble row: stores the bound message, pushes its text to the view and, for
 * right-hand rows, maps the send status to the resend button. While a message is sending, it
 * registers a listener with the chat repository keyed by message id. When the row is rebound, it
 * removes the previous message's listener. Resending marks the message as sending, persists that,
 * posts a resend event on the app bus and redraws the row.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;

public class TextItemViewPresenter extends ItemChatViewPresenter implements TextItemViewContract.Presenter
{

	/**
	 * @param view 文字消息的 TextMessageView
	 * @param leftFlag 为true表示这个Presenter用在左气泡
	 * @param userAvatorManager 头像管理
	 * @param chatMessageRepository 聊天消息仓库
	 */
	public TextItemViewPresenter(ItemViewContract.View view, boolean leftFlag, UserAvatorManager userAvatorManager, ChatRepository chatMessageRepository)
	{
		super(view, leftFlag,userAvatorManager, chatMessageRepository);
		this.mView = (TextItemViewContract.View) view;
		// Registers itself with the view so that taps in the view reach this presenter.
		this.mView.setPresenter(this);
		this.mChatMessageRepository = chatMessageRepository;
	}

	@Override
	public void start()
	{

	}
	
	
	@Override
	public void refreshLeftView(ChatMsgEntityVO chatMsg) 
	{
		//1 存下当前的对象
		this.mChatMsgEntity = chatMsg;
		//2 获取显示的文字消息
		String desc = this.mChatMsgEntity.getDesc();
		//3. refresh View
		this.mView.showChatTextMessage(desc);
	}
	
	@Override
	public void refreshRightView(ChatMsgEntityVO chatMsg) 
	{
		//1 预先定义 mRightView
		this.mRightView = (TextItemViewContract.RightView)this.mView;

		//2 取消前一个消息的 sendTextMessageListener
		ChatMsgEntityVO oldChatMsgEntityVO = mChatMsgEntity;
		// Rows are reused for other messages, and without clearing, callbacks for the earlier
		// message would still change this row's resend button. When the same message is rebound,
		// its listener is cleared here and added again below.
		if(null != oldChatMsgEntityVO  && mChatMessageRepository.isSendingMessage(oldChatMsgEntityVO.getId()))
		{
			mChatMessageRepository.setSendTextMessageListener(oldChatMsgEntityVO.getId(), null);
		}


		//3  存下当前的对象
		this.mChatMsgEntity = chatMsg;
		int id = this.mChatMsgEntity.getId();

		int status = this.mChatMsgEntity.getSendStatus();

		//如果发现数据库发送状态为正在发送，但是系统并没有发送这条信息，修改数据库状态
		if(status== 7 && !mChatMessageRepository.isSendingMessage(id)){

			// A stored sending status with no send in progress is treated as stale and persisted.
			// status is read again, so the switch below uses the reset value on this call.
			resetChatMsgEntityFailSendStatus(this.mChatMsgEntity);
			this.mChatMessageRepository.updateChatMessageEntityStatus(this.mChatMsgEntity);
			status = this.mChatMsgEntity.getSendStatus();
		}

		//4 获取显示的文字消息
		String desc = this.mChatMsgEntity.getDesc();
		//5 refresh View
		this.mView.showChatTextMessage(desc);

		//6 根据发送状态显示重发按钮
		switch (status)
		{
			// Statuses other than 1, 2 and 7 leave the resend button as it was.
			case 1://发送失败
				this.mRightView.showResendButton();
				break;
			case 2://发送成功
				this.mRightView.hiddenResendButton();
				break;
			case 7://正在发送
			{
				this.mRightView.hiddenResendButton();
				this.mChatMessageRepository.setSendTextMessageListener(this.mChatMsgEntity.getId(), new ChatRepository.SendMessageListener()
				{
					@Override
					public void sendingMessage(ChatMsgEntity chatMessageEntity)
					{
					}

					@Override
					public void sendMessageSucess(ChatMsgEntity chatMessageEntity)
					{
						// Only the in-memory message is updated; the button was already hidden
						// when the listener was attached.
						mChatMsgEntity.setSendStatus((short) 2);
					}

					@Override
					public void sendMessageFail(ChatMsgEntity chatMessageEntity)
					{
						mChatMsgEntity.setSendStatus((short) 1);
						mRightView.showResendButton();
					}
				});
				break;
			}
		}
	}
	
	@Override
	public void resendMessage()
	{
		// Requires an earlier refreshRightView, since mChatMsgEntity is null until a message has
		// been bound.
		this.mChatMsgEntity.setSendStatus((short) 7);
		this.mChatMessageRepository.updateChatMessageEntityStatus(this.mChatMsgEntity);
		AppBus.getInstance().post(new ResendMessageEventData(this.mChatMsgEntity));
		// Redrawing with status 7 hides the button and attaches a send listener, subject to the
		// stale-sending check in refreshRightView.
		this.refreshRightView(this.mChatMsgEntity);
	}

	private TextItemViewContract.View mView;
	boolean mLeftFlag;
	//消息对象
	private ChatMsgEntityVO mChatMsgEntity;

	private ChatRepository mChatMessageRepository;
	private TextItemViewContract.RightView mRightView;

}
