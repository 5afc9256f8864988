// Stand-in for the Tencent QQ SDK's com.tencent.connect.share.QQShare (not served by any registry): bundle keys only.
package com.tencent.connect.share;

public class QQShare {

	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
