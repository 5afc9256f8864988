package com.dortavo.payandshare.share;

/**
 * 分享、支付用到的第三方 app id（进程内唯一一份）
 */
public class Constants {

	private static final Constants INSTANCE = new Constants();

	/** QQ 的 app id */
	public String APP_ID;

	/** 微博的 app key */
	public String APP_KEY;

	/** 微信的 app id */
	public String WX_APP_ID;

	private Constants() {
	}

	public static Constants getInstance() {
		return INSTANCE;
	}

	public void setWX_APP_ID(String wxAppId) {
		WX_APP_ID = wxAppId;
	}
}
