// Stand-in for the Tencent QQ SDK's com.tencent.open.utils.ThreadManager (not served by any registry): getMainHandler only.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}
}
