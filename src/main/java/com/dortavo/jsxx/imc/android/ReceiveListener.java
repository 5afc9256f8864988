package com.dortavo.jsxx.imc.android;

/** Per-screen listener of IMReceiver (deprecated way of receiving). */
public interface ReceiveListener {
	/** true = the message was taken (the service is told it was received). */
	boolean onMessageReceive(IMMsg msg);

	boolean isDestroy();

	boolean isStop();
}
