// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (not served by any registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public WebpageObject mediaObject;
}
