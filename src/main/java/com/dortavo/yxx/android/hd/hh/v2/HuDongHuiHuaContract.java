/*
 * Defines the calls between the session list screen and its presenter. The presenter loads
 * sessions and pushes the list, the refresh state and the unread totals to the View, and asks the
 * View whether it is visible when deciding on notifications.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;

import java.util.List;

/**
 * 会话列表（互动 → 会话）的 View 与 Presenter 接口。
 */
public class HuDongHuiHuaContract {

	public interface View extends BaseView<Presenter> {

		void setHuiHuaData(List<ChatSessionEntity> result);

		/**
		 * HuDongHuiHuaPresenter only passes false, once a load succeeds or fails.
		 */
		void setRefreshView(boolean refreshing);

		/** 会话页签上的未读总数 */
		void setTotalNewMsgNumText(int newMsgCount);

		/** 保存未读总数并广播给主界面（底部红点） */
		void sendNewMsgBroadCast(int newMsgCount);

		void showDetailSessionUi(ChatSessionEntity entity);

		void showExceptionToast(Exception ex);

		boolean isWindowVisible();
	}

	public interface Presenter extends BasePresenter {

		/** @param loadRemote 是否再从服务器取会话（本地数据先回来，远程数据到后再回调一次） */
		void loadData(boolean loadRemote);

		/** 下次 loadData 时从数据库重读 */
		void setRefresh();

		void openDetailSession(ChatSessionEntity entity);
	}
}
