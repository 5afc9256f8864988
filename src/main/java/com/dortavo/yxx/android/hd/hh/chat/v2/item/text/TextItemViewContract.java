/*
 * Groups the text-bubble contracts: the presenter adds a resend action, the view adds text
 * display, and only the right-hand view adds control of the resend button.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewContract;

public interface TextItemViewContract
{

	public interface Presenter extends ItemChatViewContract.Presenter
	{
		//按下重发按钮
		public void resendMessage();
	}

	public interface View extends ItemChatViewContract.View
	{
		public void showChatTextMessage(String desc);
	}

	public interface LeftView extends View
	{
	}

	public interface RightView extends View
	{
		public void showResendButton();
		public void hiddenResendButton();
	}


}
