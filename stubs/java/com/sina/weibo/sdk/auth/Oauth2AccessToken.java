// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (not served by any registry).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	/** Reads uid, access_token and expires_in (seconds from now) as the SDK's auth bundle carries them. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (bundle != null) {
			t.uid = bundle.getString("uid", "");
			t.token = bundle.getString("access_token", "");
			String expires = bundle.getString("expires_in");
			if (expires != null && expires.length() > 0)
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
		}
		return t;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
