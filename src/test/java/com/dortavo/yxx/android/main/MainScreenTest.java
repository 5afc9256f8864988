/*
 * Checks the main screen after sign-in. The bottom tabs switch the view pager, and the red dot on
 * the second tab follows unread broadcasts and the stored count. Pressing back twice exits the
 * app, and a push request reopens the notices page. The home grid is built from the server's app
 * list, refreshed by pull-down, and its tiles open three kinds of target. Server state is changed
 * under its lock and restored in finally so other tests keep the seed apps.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yunpt.im.IMCYunptService;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.HdTabFrament;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuihuaFragment;
import com.dortavo.yxx.android.setting.GuanyuActivity;

import eb.sso.service.SsoApp;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** The main screen's tabs and red dot, the home portal's tiles from the server, and the page broadcast. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Fetches a URL from the stub server and decodes the body as UTF-8, used to see what an opened
	 * page actually serves.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.main_viewpager);
	}

	private static ChangeColorIconWithText tab(MainActivity main, int id) {
		return (ChangeColorIconWithText) main.findViewById(id);
	}

	/**
	 * Returns the tile names in grid order; the list is empty while the adapter is unset, so it
	 * can be polled.
	 */
	private static List<String> tiles(MainActivity main) {
		ListAdapter a = ((GridView) main.findViewById(R.id.gv_main_tab)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			names.add(((SsoApp) a.getItem(i)).getMc());
		return names;
	}

	@Test
	public void pagesSwitchUnreadShowsRedDotAndBackTwiceExits() {
		MainActivity main = signIn("t001", "123456");
		AppHost.click(main, R.id.ccit_indicator_three);
		// The third tab maps to pager index 2 and the second tab to index 1.
		assertEquals(2, pager(main).getCurrentItem());
		assertTrue(tab(main, R.id.ccit_indicator_three).isSelected());
		assertFalse(tab(main, R.id.ccit_indicator_one).isSelected());
		AppHost.click(main, R.id.ccit_indicator_two);
		assertEquals(1, pager(main).getCurrentItem());
		host.pump(2000);
		run(10000, () -> !running(HuDongHuiHuaRepository.class)); // the list's first loads are done and can't clear the count below
		host.pump(100); // and have shown theirs
		HuDongHuihuaFragment sessions = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof HuDongHuihuaFragment)
				sessions = (HuDongHuihuaFragment) f;
		sessions.sendNewMsgBroadCast(2); // the session list counted two unread messages
		host.pump(1000);
		// Two unread messages broadcast from the session list must draw the dot on the second tab,
		// and a count of zero must clear it again.
		assertTrue(redDotDrawn(tab(main, R.id.ccit_indicator_two)));
		sessions.sendNewMsgBroadCast(0);
		host.pump(1000);
		assertFalse(redDotDrawn(tab(main, R.id.ccit_indicator_two)));
		// With the stored count set to 1, calling initRedHot directly must draw the dot without
		// any broadcast.
		IMApplication.putNewMsgCount(1);
		main.initRedHot(); // as on resume
		assertTrue(redDotDrawn(tab(main, R.id.ccit_indicator_two)));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and keeps the activity. The second must finish
		// it, exit with status 0 and leave the stored unread count at 0.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出云平台", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
		assertTrue(main.isFinishing());
		assertEquals(0, IMApplication.getNewMsgCount());
	}

	@Test
	public void pushForTheNoticesTabOpensIt() {
		MainActivity main = signIn("t001", "123456");
		AppHost.click(main, R.id.ccit_indicator_two);
		host.pump(2000);
		ViewPager hd = (ViewPager) main.findViewById(R.id.hd_pager);
		// The interaction pager is moved to item 2 without animation before the push request
		// arrives.
		hd.setCurrentItem(2, false);
		// The request by itself is not checked; the fragments' onResume calls below stand in for
		// the screen coming back, and after them the notices page must be current.
		ZnpcApplication.getInstance().showTab(IMApplication.HUDONG, IMApplication.TONGZHI, true);
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof HdTabFrament)
				f.onResume(); // the main screen comes back to the front
		assertEquals(IMApplication.TONGZHI, hd.getCurrentItem());
	}

	@Test
	public void homeListsTheServersAppsAndRefreshes() throws Exception {
		MainActivity main = signIn("t001", "123456");
		host.pump(5000, () -> tiles(main).contains("关于"));
		assertEquals(List.of("校园新闻", "学校主页", "关于"), tiles(main));
		State st = PlatformServer.current().getState();
		synchronized (st) {
			// Adds a fourth app with sort number 4; it must show up only after a refresh, at the
			// end of the tile list.
			st.apps.put(new JSONObject().put("appid", "lib").put("sysid", "yunpt").put("lx", 7).put("mc", "图书馆")
					.put("dz", "http://127.0.0.1/lib").put("wz", "2").put("pxh", 4));
		}
		try {
			SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srl_maintab_refresh);
			// The refresh listener is a private field of SwipeRefreshLayout, so reflection reads
			// it and calls onRefresh as a pull-down would.
			java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
			l.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) l.get(srl)).onRefresh(); // the user pulls down
			host.pump(5000, () -> tiles(main).contains("图书馆"));
			assertEquals(List.of("校园新闻", "学校主页", "关于", "图书馆"), tiles(main));
		} finally {
			synchronized (st) {
				// Removes the last element of the apps array, which is the one added above as long
				// as nothing else appended meanwhile.
				st.apps.remove(st.apps.length() - 1);
			}
		}
	}

	@Test
	public void tilesOpenTheSsoPageAnExternalLinkAndALocalScreen() throws Exception {
		MainActivity main = signIn("t001", "123456");
		host.pump(5000, () -> tiles(main).contains("关于"));
		GridView grid = (GridView) main.findViewById(R.id.gv_main_tab);

		// Position 0 must open a page through ssologin.do on the stub server, and fetching that
		// URL must show the signed-in user and a link to detail n2.
		grid.performItemClick(null, 0, 0);
		HtmlMainActivity page = host.await(HtmlMainActivity.class, 5000);
		String url = page.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(PlatformServer.baseUrl() + "/ssologin.do?"));
		assertEquals(url, ((ShadowWebView) Shadow.extract(page.findViewById(R.id.webview_html))).getLastLoadedUrl());
		String html = get(url);
		assertTrue(html, html.contains("用户: 王老师 (t001)") && html.contains("h5/detail.jsp?xxid=n2"));
		page.finish();

		// Position 1 must start an ACTION_VIEW intent for the detail URL; any other intents
		// started first are skipped.
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()))
			view = shadowOf(main).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(PlatformServer.baseUrl() + "/h5/detail.jsp?xxid=n1", view.getDataString());

		// Position 2 must open the local about screen.
		grid.performItemClick(null, 2, 2);
		assertNotNull(host.await(GuanyuActivity.class, 5000));
	}

	@Test
	public void newsPushOpensItsPageThroughTheBroadcast() throws Exception {
		MainActivity main = signIn("t001", "123456");
		// Builds a push by hand with ids k1 and n2 and a title, then lets the IM app provider act
		// on it; the result must be a web page with the push's title whose URL serves detail n2.
		IMCYunptService.YunptPushMsh pm = new IMCYunptService.YunptPushMsh();
		pm.setXx("k1", "n2");
		pm.setTitle("秋季开学通知");
		IMManager.imAppProvider.getPushAction(main, pm);
		HtmlMainActivity page = host.await(HtmlMainActivity.class, 5000);
		assertEquals("秋季开学通知", page.tvTitle.getText().toString());
		assertTrue(get(page.getIntent().getStringExtra("url")).contains("h5/detail.jsp?xxid=n2"));
	}
}
