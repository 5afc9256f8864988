/*
 * Drives the session list. Each load asks the repository for the current user's sessions, sums
 * their unread counts, and pushes list and totals to the view. As a MsgReceiveHandler it claims
 * chat pushes, muting their notification while the list is on screen, and reloads once they
 * arrive.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.event.ChatSessionDataChangeEventData;
import com.squareup.otto.Subscribe;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：从 HuDongHuiHuaRepository（本地 session 表 + 服务器）取会话，统计未读数；
 * 收到聊天消息或会话未读数被清零（AppBus 事件）时重新加载。
 */
public class HuDongHuiHuaPresenter implements HuDongHuiHuaContract.Presenter, MsgReceiveHandler {

	private final HuDongHuiHuaContract.View mView;
	private final HuDongHuiHuaRepository mRepository;

	public HuDongHuiHuaPresenter(HuDongHuiHuaContract.View view, HuDongHuiHuaRepository repository) {
		mView = view;
		mRepository = repository;
		// The presenter hands itself to the view here, so the view can call loadData and
		// openDetailSession.
		mView.setPresenter(this);
	}

	@Override
	public void start() {
		// The first load reads local data only.
		loadData(false);
	}

	@Override
	public void loadData(boolean loadRemote) {
		// User and app ids are read on every load, so each load follows the current login.
		String userId = LoginUser.getUserid();
		String appId = ParamProviderFactory.getParamProvider().getAppURL();
		mRepository.loadData(userId, appId, loadRemote, new DataSourceCallBack<List<ChatSessionEntity>>() {
			@Override
			public void onSuccess(List<ChatSessionEntity> data) {
				List<ChatSessionEntity> list = data == null ? new ArrayList<ChatSessionEntity>() : data;
				// The unread total is the sum over all sessions. For example, counts 2, 0 and 5
				// give 7 for both the tab and the broadcast.
				int total = 0;
				for (ChatSessionEntity s : list) {
					total += s.getNewMsgCount();
				}
				mView.setHuiHuaData(list);
				mView.setRefreshView(false);
				mView.setTotalNewMsgNumText(total);
				mView.sendNewMsgBroadCast(total);
			}

			@Override
			public void onFail(Exception e) {
				// On failure the list and counts keep their previous values; only the refresh
				// indicator stops and the error is shown.
				mView.setRefreshView(false);
				mView.showExceptionToast(e);
			}
		});
	}

	@Override
	public void setRefresh() {
		mRepository.setRefresh();
	}

	@Override
	public void openDetailSession(ChatSessionEntity entity) {
		mView.showDetailSessionUi(entity);
	}

	/** 聊天消息（含发送回执）都会改变会话列表；列表正显示时不再弹通知 */
	@Override
	public boolean acceptMsg(List<PushMessage> msgs) {
		// Returns true when at least one push is a chat message. Other pushes are left untouched
		// and do not count.
		boolean accept = false;
		for (PushMessage msg : msgs) {
			if (msg.isMessage()) {
				accept = true;
				if (mView.isWindowVisible()) {
					msg.setNeedNotify(false);
				}
			}
		}
		return accept;
	}

	@Override
	public void onMessageReceived(List<PushMessage> msgs) {
		// setRefresh must come first so that this loadData rereads the session table rather than
		// returning earlier data.
		setRefresh();
		loadData(false);
	}

	@Subscribe
	public void onSessionChanged(ChatSessionDataChangeEventData event) {
		// Otto delivers this event only while the presenter is registered on the bus.
		loadData(false);
	}
}
