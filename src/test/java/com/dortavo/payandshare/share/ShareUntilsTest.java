package com.dortavo.payandshare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dortavo.payandshare.R;
import com.dortavo.yxx.android.AppTestBase;

import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

/** A caller opens the share sheet with a link; each target answers through its stand-in or the WeChat SDK. */
public class ShareUntilsTest extends AppTestBase {

	private GridView openSheet(Activity caller) {
		ShareEntity link = new ShareEntity();
		link.setQqAppId("1100000000");
		link.setWbAppId("2000000000");
		link.setWxAppId("wx00000000000000");
		link.setTitle("秋季开学通知");
		link.setShort_title("本学期9月1日正式开学");
		link.setUrl(ParamProviderFactory.getParamProvider().getAppURL() + "/h5/detail.jsp?xxid=n2");
		link.setDrawableLogo(R.drawable.app_logo);
		new ShareUntils(caller, caller.getWindow().getDecorView(), link);
		PopupWindow sheet = shadowOf(host.app).getLatestPopupWindow();
		return (GridView) sheet.getContentView().findViewById(R.id.gridView);
	}

	/** Opens the sheet, taps one target and waits for its answer (a toast, or the WeChat SDK's refusal). */
	private void share(Activity caller, int target, String toast) {
		GridView grid = openSheet(caller);
		ShadowToast.reset();
		ShadowLog.clear();
		grid.performItemClick(null, target, target);
		host.pump(5000, () -> toast == null ? !wechatSends().isEmpty() : toast.equals(ShadowToast.getTextOfLatestToast()));
		if (toast == null)
			assertTrue(wechatSends().get(0).msg.startsWith("sendReq failed"));
		else
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(host.app).getLatestPopupWindow().isShowing());
	}

	private static List<LogItem> wechatSends() {
		List<LogItem> sends = new ArrayList<>();
		for (LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10"))
			if (l.msg.startsWith("sendReq"))
				sends.add(l);
		return sends;
	}

	@Test
	public void shareSheetSendsTheLinkToEachTarget() {
		Activity main = signIn("s001", "123456");
		GridView grid = openSheet(main);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name").toString());
		assertEquals(Arrays.asList("QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博"), names);
		shadowOf(host.app).getLatestPopupWindow().dismiss();

		share(main, 0, "分享失败：未安装QQ");
		share(main, 1, "分享失败：未安装QQ");
		share(main, 2, null); // WeChat friend: the served SDK refuses (no WeChat here)
		share(main, 3, null); // Moments
		share(main, 4, "取消分享"); // WeiboShareActivity: the Weibo stand-in answers cancelled
		assertSame(main, host.top()); // the Weibo screen closed itself
	}
}
