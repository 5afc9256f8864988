package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts KeepAliveService (which binds IMService and reconnects it) on the broadcast it is
 * registered for, e.g. BOOT_COMPLETED or USER_PRESENT.
 */
public class KeepAliveReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, KeepAliveService.class));
	}
}
