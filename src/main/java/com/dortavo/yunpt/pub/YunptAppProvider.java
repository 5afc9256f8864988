/*
 * Opens "xx" push messages as an H5 detail page through an SSO URL and leaves every other message
 * to AppProvider. For "xx", a background task builds the detail URL from the app URL and xxid and
 * converts it with ClientFactory.genSsoUrl. It then broadcasts com.yunpt.main.html within this
 * package with url, token and title.
 */
package com.dortavo.yunpt.pub;

import android.app.Activity;
import android.content.Intent;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yunpt.im.IMCYunptQunService;
import com.dortavo.yunpt.im.IMCYunptService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.Map;

public class YunptAppProvider extends AppProvider{

	@Override
	public IMCQunService createIMCQunService() {
		return ClientFactory.createService(IMCYunptQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCYunptService.class);
	}

	@Override
	public boolean supportOA() {
		return true;
	}
	
	@Override
	public Map<String, Object> getPushAction (final Activity con, PushMsg pm) {
		// fromPushMsg copies only the body, which is what isXx and getXxid read the params from
		// here.
		final IMCYunptService.YunptPushMsh pm0 = IMCYunptService.YunptPushMsh.fromPushMsg(pm);
		pm0.setBody(pm.getBody());
		// For "xx" the page opens later through a broadcast, so the map holds no intent.
		if(pm0.isXx()) {
			
			new ProgressExecutor<String>(con){

				@Override
				public String execute() throws Exception {
					String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
					// For xxid 7, this appends /h5/detail.jsp?xxid=7 to the app URL before it is
					// turned into an SSO URL.
					appUrl = appUrl + "/h5/detail.jsp?xxid="+pm0.getXxid();
					return ClientFactory.genSsoUrl(appUrl, null, null);
				}

				@Override
				public void doException(Exception ex) {
					// Any failure while building the URL is shown as a toast with the exception
					// message.
					DialogUtils.showShortToast(con, ex.getMessage());
				}

				@Override
				public void doResult(String t) {
					String title = pm0.getTitle();
					String url = t;
					Intent intent = new Intent("com.yunpt.main.html");
					// Limiting the broadcast to this package keeps other apps from receiving the
					// URL and token.
					intent.setPackage(con.getPackageName());
					intent.putExtra("url", url);
					String token = LoginUser.user.getUser().getToken();
					intent.putExtra("token", token);
					intent.putExtra("title", title+"");
					// An empty SSO URL shows a toast instead of sending the broadcast.
					if(url.isEmpty()) {
						DialogUtils.showShortToast(con, "没有可以打开的相关页面");
					}else {
						con.sendBroadcast(intent);
					}
				}
			}.start();
			Map<String, Object> map = new java.util.HashMap<String, Object>();
			map.put(INTENT, null);
			map.put(BUNDLE, new android.os.Bundle());
			return map;
		} else {
			// Every other message, including "hb", uses the base routing.
			return super.getPushAction(con, pm);
		}
	}
}
