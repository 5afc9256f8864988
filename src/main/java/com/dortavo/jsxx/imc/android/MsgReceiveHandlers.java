package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives IMService's ordered message broadcasts (extra "msg" = IMMsg.encode()): stores them
 * through the handle* methods, tells the registered MsgReceiveHandlers, acknowledges chat messages
 * to the service and answers with result extras "received_flag" = true and "notify" = whether the
 * service should still post a notification.
 */
public abstract class MsgReceiveHandlers extends BroadcastReceiver {
	private static final String TAG = "MsgReceiveHandlers";
	public static final String EXTRA_MSG = "msg";
	public static final String RESULT_RECEIVED = "received_flag";
	public static final String RESULT_NOTIFY = "notify";

	private final List<MsgReceiveHandler> handlers = new CopyOnWriteArrayList<MsgReceiveHandler>();

	/** Action of the message broadcasts for an app package. */
	public static String getBroadcastAction(String packageName) {
		return "com.dortavo.jsxx.imc.android.msg." + packageName;
	}

	public void addHandler(MsgReceiveHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(MsgReceiveHandler handler) {
		handlers.remove(handler);
	}

	public void clearHandler() {
		handlers.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String s = intent.getStringExtra(EXTRA_MSG);
		if (s == null) {
			return;
		}
		IMMsg msg = new IMMsg();
		PushMessage pm;
		try {
			msg.decode(s);
			pm = new PushMessage(msg);
			if (pm.isMessage()) {
				handleUserChatMessage(pm);
			} else if (pm.isPresenceMessage()) {
				handlePresenceMessage(pm);
			} else if (pm.isPushMessage()) {
				handlePushMessage(pm);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "保存消息失败", e);
			return;
		}
		List<PushMessage> list = new ArrayList<PushMessage>();
		list.add(pm);
		for (MsgReceiveHandler h : handlers) {
			try {
				if (h.acceptMsg(list)) {
					h.onMessageReceived(list);
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "处理消息失败", e);
			}
		}
		if (msg.isMessage() && !msg.isSendStatusMessage()) {
			try {
				IMManager.fireReceived(context, msg.getPacketId());
			} catch (Exception e) {
				Log.d(TAG, "通知消息已收到", e);
			}
		}
		if (isOrderedBroadcast()) {
			Bundle b = getResultExtras(true);
			b.putBoolean(RESULT_RECEIVED, true);
			b.putBoolean(RESULT_NOTIFY, pm.isNeedNotify());
			setResultExtras(b);
		}
	}

	/** A chat message (type 0, 1) or a send receipt (6). */
	protected void handleUserChatMessage(PushMessage msg) {
	}

	/** A friend went on- or offline. */
	protected void handlePresenceMessage(PushMessage msg) {
	}

	/** A push notice (its content is a PushMsg body). */
	protected void handlePushMessage(PushMessage msg) {
	}
}
