/*
 * Exercises the web-page activity through its script bridge. Bridge methods are called by
 * reflection the way page script would call them, and their effects are checked on the activity,
 * on the WebView shadow and in the stub server's state. The page is reached by signing in and
 * tapping the first home tile. Identity getters, title and button control, child pages, file
 * download, video play statistics and the hand-over to the live class are covered in turn. The
 * host's pump and Robolectric's main looper run the asynchronous work until each condition holds.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatFragment;
import com.dortavo.yxx.android.zb.ZhiboActivity;

import eb.client.LoginUser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import stub.PlatformServer;
import stub.State;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** The page bridge "AndroidWebView", video with play statistics, live class. */
public class HtmlMainActivityTest extends AppTestBase {

	/** Signs in and opens the first home tile (the news web app) as the user does. */
	private HtmlMainActivity openWebApp() {
		MainActivity main = signIn("t001", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gv_main_tab);
		// The grid fills asynchronously from the server; all three seeded apps must be there
		// before position 0 is clicked.
		host.pump(5000, () -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 0, 0);
		return host.await(HtmlMainActivity.class, 5000);
	}

	/**
	 * Returns the Robolectric shadow, which exposes the registered script interfaces and the last
	 * loaded URL.
	 */
	private static ShadowWebView web(HtmlMainActivity page) {
		return Shadow.extract((WebView) page.findViewById(R.id.webview_html));
	}

	/** Calls a bridge method as the page's script does: window.AndroidWebView.name(args). */
	private static Object js(HtmlMainActivity page, String name, Object... args) throws Exception {
		// Methods are matched by name and argument count only, and the first match among the
		// public methods is invoked; its result is returned, or null for a void method. Boxed
		// arguments such as true are unboxed by reflection for primitive parameters.
		Object bridge = web(page).getJavascriptInterface("AndroidWebView");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Needed when the bridge's class itself is not public, because reflective calls
				// through such a class are otherwise refused.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void pageGetsIdentitySetsTitleOpensAndClosesPagesAndDownloads() throws Exception {
		HtmlMainActivity page = openWebApp();
		// The token, id and name must match the signed-in seed user t001.
		assertEquals(LoginUser.user.getUser().getToken(), js(page, "getToken"));
		assertEquals("t001", js(page, "getUserId"));
		assertEquals("王老师", js(page, "getUserName"));
		JSONObject info = new JSONObject((String) js(page, "getUserInfo"));
		assertEquals("王老师", info.getString("name"));
		assertEquals("1", info.getString("uty"));

		js(page, "setTitle", "成绩查询");
		// Passes the button's visibility, its label and the script to run; clicking the button
		// must then load "javascript:save()" into the WebView.
		js(page, "setButonVisible", true, "保存", "save()");
		// The pump lets UI changes posted by the bridge run before the title and the button are
		// read.
		host.pump(1000);
		assertEquals("成绩查询", page.tvTitle.getText().toString());
		assertEquals(View.VISIBLE, page.btnOk.getVisibility());
		page.btnOk.performClick();
		assertEquals("javascript:save()", web(page).getLastLoadedUrl());

		String second = PlatformServer.baseUrl() + "/h5/detail.jsp?xxid=n1";
		// goNewWebView must open a new HtmlMainActivity loading the given URL, distinct from the
		// page that asked for it.
		js(page, "goNewWebView", second);
		HtmlMainActivity child = host.await(HtmlMainActivity.class, 5000);
		assertTrue(child != page);
		assertEquals(second, web(child).getLastLoadedUrl());
		js(child, "goBackWebView");
		// Going back from the child must finish it and make the parent run refreshPyq, which shows
		// up as the parent's last loaded URL.
		host.pump(5000, () -> "javascript:refreshPyq()".equals(web(page).getLastLoadedUrl()));
		assertTrue(child.isFinishing());
		assertEquals("javascript:refreshPyq()", web(page).getLastLoadedUrl());

		// The name parameter gives the saved file's name, here intro.txt, which is then looked up
		// under the download path for "downloadFile"; "txt" is the type passed along with it.
		js(page, "getURLIntent", second + "&name=intro.txt", "txt");
		File file = new File(com.dortavo.yxx.android.utils.AppMethod.getDownloadFilePath(page, "downloadFile") + "intro.txt");
		Intent opened = null;
		// Polls every 40 ms for up to 10 s, idling the main looper each round, until the page
		// starts the viewer intent; if none comes, opened stays null and the next line throws.
		for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; Thread.sleep(40)) {
			shadowOf(Looper.getMainLooper()).idle(); // the viewer is outside the app: no host pump, read the start
			opened = shadowOf(page).getNextStartedActivity();
		}
		assertEquals("text/plain", opened.getType());
		// The stub detail page contains this sentence, so the file must hold the downloaded body
		// and not just exist.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("实验小学创办于1952年"));

		js(page, "closeWebView");
		// closeWebView finishes the activity at once, so no pump is needed before the check.
		assertTrue(page.isFinishing());
	}

	@Test
	public void childPageKeepsTheHiddenTitleBar() throws Exception {
		HtmlMainActivity page = openWebApp();
		// The tile-opened page is finished so that only the no-title page and its child take part
		// in the rest of the test.
		page.finish();
		// Opens the page with isNoTitle set; its title frame must be GONE, and a child opened from
		// it must keep the title frame hidden too.
		Intent it = new Intent().putExtra("url", PlatformServer.baseUrl() + "/h5/detail.jsp?xxid=n2")
				.putExtra("title", "新闻").putExtra("token", LoginUser.user.getUser().getToken()).putExtra("isNoTitle", true);
		HtmlMainActivity noTitle = host.launch(HtmlMainActivity.class, it);
		assertEquals(View.GONE, noTitle.flTitle.getVisibility());
		js(noTitle, "goNewWebView", PlatformServer.baseUrl() + "/h5/detail.jsp?xxid=n1");
		HtmlMainActivity child = host.await(HtmlMainActivity.class, 5000);
		assertTrue(child != noTitle);
		assertEquals(View.GONE, child.flTitle.getVisibility());
	}

	@Test
	public void videoPlaysAndItsPlayCountAndTimeReachTheServer() throws Exception {
		HtmlMainActivity page = openWebApp();
		State st = PlatformServer.current().getState();
		// The second argument is the video's id; starting playback must record one play for that
		// id on the server straight away.
		js(page, "showVideo", "http://127.0.0.1/video/lesson1.mp4", "pd-w4");
		IjkVideoView video = (IjkVideoView) page.findViewById(R.id.video_view);
		View frame = page.findViewById(R.id.framelayout_video);
		host.pump(5000, () -> frame.getVisibility() == View.VISIBLE && video.isPlaying());
		assertTrue(video.isPlaying());
		// Server state is read under its own lock, the same lock the test takes whenever it
		// touches this state.
		synchronized (st) {
			assertEquals(Integer.valueOf(1), st.playCounts.get("pd-w4"));
		}
		// Advances the looper clock by 65 s so the play time reported on close is 65 without any
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		js(page, "closeVideo");
		String[] play = new String[1];
		// Looks for a recorded play of this video with a nonzero time, where index 1 holds the id
		// and index 2 the seconds; the one-element array carries the value out of the lambda.
		host.pump(5000, () -> {
			synchronized (st) {
				for (String[] p : st.plays.values())
					if (p[1].equals("pd-w4") && !p[2].equals("0"))
						play[0] = p[2];
			}
			return play[0] != null;
		});
		assertEquals("65", play[0]);
		assertTrue(!video.isPlaying());
		assertEquals(View.GONE, frame.getVisibility());
	}

	@Test
	public void liveClassOpensWithItsGroupChat() throws Exception {
		HtmlMainActivity page = openWebApp();
		// Passes the stream URL and two ids; the web page must finish and the live activity must
		// receive the URL as "zbUrl".
		js(page, "goZhiboActivity", "rtmp://127.0.0.1/live/k1", "q1", "k1");
		ZhiboActivity live = host.await(ZhiboActivity.class, 5000);
		assertTrue(page.isFinishing());
		assertEquals("rtmp://127.0.0.1/live/k1", live.getIntent().getStringExtra("zbUrl"));
		// Gives the live activity time to attach its chat fragment and show the group name before
		// they are checked.
		host.pump(3000);
		ChatFragment chat = null;
		// Keeps the last ChatFragment found; if there is none, chat stays null and the assertion
		// below fails.
		for (android.support.v4.app.Fragment f : live.getSupportFragmentManager().getFragments())
			if (f instanceof ChatFragment)
				chat = (ChatFragment) f;
		assertNotNull(chat);
		assertTrue(chat.isAdded());
		String shown = stub.AppHost.describe(live);
		assertTrue(shown, shown.contains("三年级一班家校群"));
	}
}
