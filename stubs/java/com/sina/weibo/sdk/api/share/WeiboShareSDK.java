// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by any registry): createWeiboAPI only.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * No Weibo client is installed here and no web authorisation can run: a send is answered as
 * cancelled. The answer comes back the way the SDK returns it, as a result intent handed to the
 * activity's IWeiboHandler.Response through handleWeiboResponse; the auth listener gets onCancel.
 */
public class WeiboShareSDK {

	static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	static final String EXTRA_ERRMSG = "_weibo_resp_errstr";

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return appKey != null && appKey.length() > 0;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE))
					return false;
				handler.onResponse(new BaseResponse(intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL),
						intent.getStringExtra(EXTRA_ERRMSG)));
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				cancelled(activity);
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				if (listener != null)
					listener.onCancel();
				cancelled(activity);
				return false;
			}

			private void cancelled(final Activity activity) {
				if (!(activity instanceof IWeiboHandler.Response))
					return;
				final Intent result = new Intent().putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_CANCEL)
						.putExtra(EXTRA_ERRMSG, "未安装微博客户端");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleWeiboResponse(result, (IWeiboHandler.Response) activity);
					}
				});
			}
		};
	}
}
