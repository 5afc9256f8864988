/*
 * Persists a Weibo OAuth token into private shared preferences.
 */
package com.dortavo.payandshare.share.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权 token（SharedPreferences）
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token is ignored; stored values are left as they were.
		if (context == null || token == null)
			return;
		// apply() writes asynchronously; each call overwrites all three keys.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime())
				.apply();
	}
}
