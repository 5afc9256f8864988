/*
 * Shares a page link to Weibo using the ShareEntity passed in the launching intent. onCreate
 * registers the app with the Weibo SDK and records whether the client is installed, then calls
 * sendMultiMessage. sendMultiMessage builds a WebpageObject and hands it to DownImageByWeibo,
 * which loads a thumbnail in the background and, back on the main thread, wraps the object in a
 * request and sends it. If the client is installed the request goes straight to it; otherwise it
 * goes through the authorization overload using authInfo and token. The client's answer comes back
 * through onNewIntent to onResponse, which shows a toast and closes the screen.
 */
package com.dortavo.payandshare.share.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.common.BitmapUtil;
import com.dortavo.payandshare.common.Utils;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.payandshare.share.ShareEntity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.net.URL;

/**
 * 分享到微博类
 */
@SuppressLint("ShowToast")
public class WeiboShareActivity extends Activity implements
		IWeiboHandler.Response {

	/**
	 * Assigned in onPostExecute; kept as a field so AuthListener can resend the same request after
	 * authorization succeeds.
	 */
	private SendMultiMessageToWeiboRequest request;

	private IWeiboShareAPI mWeiboShareAPI = null;

	private AuthInfo authInfo;

	public static SsoHandler mSsoHandler;

	/**
	 * Fixed once in onCreate; onPostExecute reads it to choose between a direct send and
	 * authorize-then-send.
	 */
	private boolean isInstalledWeibo = false;
	
	private String token = "";

	private ShareEntity shareEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);

		// The launching intent must carry a ShareEntity under "shareEntity"; an intent without
		// extras throws here.
		shareEntity = (ShareEntity) getIntent().getExtras().getSerializable(
				"shareEntity");

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				shareEntity.getWbAppId());
		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
		mWeiboShareAPI.registerApp();
		// Must be set before sendMultiMessage starts the image task, because that task's
		// completion branches on it.
		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		// Built before the share starts so that the authorization path in onPostExecute has it
		// ready.
		authInfo = new AuthInfo(this, Constants.getInstance().APP_KEY,
				"http://sns.whalecloud.com",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,invitation_write");
		// Only starts the image task; nothing is sent to Weibo until that task completes.
		sendMultiMessage();
	}

	/**
	 * Returns nothing: it fills title and description, then lets the image task finish the object
	 * and send it.
	 */
	private void getWebpageObj(String title, String description, String url) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;

		DownImageByWeibo imgWeibo = new DownImageByWeibo(url, mediaObject);
		// The thumbnail source is the entity's type_img, while the url argument later becomes the
		// page's actionUrl.
		String imgUrl = shareEntity.getType_img();
		imgWeibo.execute(imgUrl);

	}

	/**
	 * @see 分享微博
	 * 
	 */
	public void sendMultiMessage() {
		// With no entity or an empty title, no request is built or sent.
		if (shareEntity != null && !Utils.isEmpty(shareEntity.getTitle())) {
			getWebpageObj(shareEntity.getTitle(),
					shareEntity.getShort_title(), shareEntity.getUrl());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns here with a new intent; handleWeiboResponse parses it and calls
		// back onResponse on this activity.
		mWeiboShareAPI.handleWeiboResponse(intent, this); // 当前应用唤起微博分享后，返回当前应用
	}

	/**
	 * 接收微博客户端返回的分享结果。
	 * 
	 * @param baseResp 微博返回数据对象
	 * @see {@link IWeiboHandler.Response}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than these three show no toast but still reach finish.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
			break;
		}

		finish();
	}

	@SuppressLint("ShowToast")
	class DownImageByWeibo extends AsyncTask<String, String, Bitmap> {

		private String urls;
		private WebpageObject mediaObject;

		public DownImageByWeibo(String urls, WebpageObject mediaObject) {
			this.urls = urls;
			this.mediaObject = mediaObject;
		}

		/**
		 * An empty image URL falls back to the entity's logo drawable; otherwise the image is
		 * downloaded at 65 by 65. Any exception leaves the bitmap null, and null is then set as
		 * the thumbnail.
		 */
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String imgurl = params[0];
			if (Utils.isEmpty(imgurl)) {
				BitmapDrawable bd = (BitmapDrawable) getResources()
						.getDrawable(shareEntity.getDrawableLogo());
				bitmap = bd.getBitmap();
			} else {
				try {
					URL url = new URL(imgurl);
					bitmap = BitmapUtil.getBitmapFromStream(url.openStream(),
							65, 65);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread, so the send below is made from the UI thread.
			mediaObject.setThumbImage(bitmap);
			mediaObject.actionUrl = urls;
			mediaObject.defaultText = "资讯分享：";

			// 3. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = mediaObject;

			// 4. 直接分享:微博客户端不存在时，
			// 会调用授权，成功后则自动分享，否则分享失败。
			request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id, for example
			// "1700000000000".
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			if (isInstalledWeibo) {
				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
			} else {
				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request,
						authInfo, token, new WeiboAuthListener() {

							@Override
							public void onWeiboException(WeiboException arg0) {

							}

							@Override
							public void onComplete(Bundle bundle) {
								// The new token is stored through AccessTokenKeeper; the exception
								// and cancel callbacks below do nothing, so those outcomes show no
								// message.
								Oauth2AccessToken newToken = Oauth2AccessToken
										.parseAccessToken(bundle);
								AccessTokenKeeper.writeAccessToken(
										WeiboShareActivity.this, newToken);
								Toast.makeText(WeiboShareActivity.this, "分享成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCancel() {
							}
						});
			}
		}

	}

	/**
	 * Saves a valid token and resends the stored request; it relies on onPostExecute having set
	 * request first. An invalid session does nothing.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onWeiboException(WeiboException arg0) {
			Log.i("push", "微博异常:" + arg0.getLocalizedMessage());
		}

		@Override
		public void onComplete(Bundle bundle) {
			Oauth2AccessToken newToken = Oauth2AccessToken
					.parseAccessToken(bundle);
			if (newToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this,
						newToken);

				mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
				Toast.makeText(WeiboShareActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Log.i("push", "微博取消:");
		}
	}
}
