/*
 * Contract pairing a chat row presenter with its view. The presenter loads avatars, refreshes a
 * left or right row and opens the sender's page; the view shows or hides the avatar, the name and
 * the time.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

import android.graphics.Bitmap;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

public class ItemChatViewContract {

	public interface Presenter extends ItemViewContract.Presenter {
		/**
		 * 加载用户头像
		 * 
		 * @param userId
		 */
		void loadUserAvator(String userId);

		/**
		 * ItemChatViewPresenter.refreshView calls this for rows built with the left flag off, and
		 * refreshLeftView for rows with it on.
		 */
		public void refreshRightView(ChatMsgEntityVO entityVO);

		public void refreshLeftView(ChatMsgEntityVO entityVO);
		
		public void openUserInfoPage();
	}

	public interface View extends ItemViewContract.View {
		/**
		 * 显示用户头像
		 * 
		 * @param bitmap
		 */
		void setUserAvator(Bitmap bitmap);

		/**
		 * 显示用户名称
		 * 
		 * @param name
		 */
		void showUserName(String name);

		/**
		 * 隐藏用户名
		 */
		void hiddenUserName();

		/**
		 * 显示聊天时间
		 * 
		 * @param time
		 */
		void showChatTime(String time);

		/**
		 * 隐藏聊天时间
		 */
		void hiddenChatTime();
		
		/**
		 * Receives the sender found in the friend cache, which can be null.
		 */
		void showUserInfo(IM_Friend friend);
	}
}
