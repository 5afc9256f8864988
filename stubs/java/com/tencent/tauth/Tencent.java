// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent (not served by any registry): createInstance, shareToQQ, shareToQzone.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * No QQ client can be reached here: every share is answered through the caller's listener with
 * onError "未安装QQ" on the main thread, as the SDK does.
 */
public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(activity, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(activity, listener);
	}

	private void notInstalled(Activity activity, final IUiListener listener) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-6, "未安装QQ", "appId=" + appId));
			}
		});
	}
}
