/*
 * Reports the outcome of a QQ share as a short toast: success, failure with the SDK error message,
 * or cancellation.
 */
package com.dortavo.payandshare.share.qq;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ / QQ空间分享结果：提示给用户
 */
public class BaseUIListener implements IUiListener {

	private final Activity activity;

	public BaseUIListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		show("分享成功");
	}

	@Override
	public void onError(UiError e) {
		// A null error still produces the failure text, just without a message.
		show("分享失败：" + (e == null ? "" : e.errorMessage));
	}

	@Override
	public void onCancel() {
		show("取消分享");
	}

	private void show(String msg) {
		// Uses the application context, so the toast does not depend on the activity still being
		// shown.
		Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
