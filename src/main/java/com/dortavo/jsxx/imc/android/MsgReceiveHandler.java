package com.dortavo.jsxx.imc.android;

import java.util.List;

/** A screen part told about received messages (see MsgReceiveHandlers). */
public interface MsgReceiveHandler {
	/** Whether the handler wants these messages; it may set PushMessage.setNeedNotify. */
	boolean acceptMsg(List<PushMessage> msgs);

	void onMessageReceived(List<PushMessage> msgs);
}
