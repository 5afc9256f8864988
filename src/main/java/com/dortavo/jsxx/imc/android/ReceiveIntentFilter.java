package com.dortavo.jsxx.imc.android;

import android.content.IntentFilter;

/** Matches the message broadcasts of IMService for the app package. */
public class ReceiveIntentFilter extends IntentFilter {
	public ReceiveIntentFilter(String packageName) {
		super(MsgReceiveHandlers.getBroadcastAction(packageName));
	}
}
