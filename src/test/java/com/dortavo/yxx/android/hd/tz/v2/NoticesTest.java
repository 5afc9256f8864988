/*
 * Tests the notice and push screens: the category list fragment, each category's child list,
 * detail screens, answering friend and group requests, push links, the OA page bridge, routing
 * from a notification tap, and the full-screen picture. The other side is played over RPC against
 * the stub server: fresh() registers accounts, notice() pushes messages as t001, and
 * serverNotices() reads a user's server history as text. Screen helpers navigate to a list and
 * render its rows as lines of text. pull() fakes touch gestures to refresh or load more, and
 * tap()/tapButtonRow() find a row by its text. Row lines leave out adapter position 0 of the
 * wrapped ListView, so row line i always maps back to position i + 1.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import stub.AppHost;

/** Notices and pushes: categories, paging, reading, requests answered, links, notification taps. */
public class NoticesTest extends AppTestBase {

	// ------------------------------------------------ the other side: a plain RPC client of the stub server

	private static final String IMC = "com.dortavo.jsxx.imc.service.IMCService";

	/** A new parent account (mobile and e-mail set, so sign-in goes straight to the main screen). */
	private static String fresh(String prefix) throws Exception {
		// Makes the id unique per call from the clock: nanoTime modulo 10^9 in base 36 is at most
		// six characters, for example 123456789 becomes "21i3v9". The mobile number is "139"
		// followed by up to eight digits, not zero-padded.
		String id = prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
		com.dortavo.znpc.main.shared.model.TRegister r = new com.dortavo.znpc.main.shared.model.TRegister();
		r.setAccount(id);
		r.setPwd("123456");
		r.setUsername("用户" + id);
		r.setMobile("139" + (System.nanoTime() % 100000000L));
		r.setEmail(id + "@home.example");
		// Registration is called with a null token, since the new account has no session yet.
		rpc(null, "com.dortavo.znpc.main.client.service.RegisterService", "doRegister", new String[] { r.getClass().getName() }, r);
		return id;
	}

	/** A notice of category ty (with params k, v, ...) sent by t001 to the user; returns its push id. */
	private static String notice(String to, int ty, String title, String nr, String... params) throws Exception {
		PushMsg pm = new PushMsg();
		pm.setTy(ty);
		pm.setTitle(title);
		pm.setNr(nr);
		// Reads params as key/value pairs, and a trailing odd key is ignored. "url" sets the link,
		// "target" sets the web-target flag whatever its value, and any other key becomes a push
		// parameter.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i].equals("url"))
				pm.setUrl(params[i + 1]);
			else if (params[i].equals("target"))
				pm.setTargetWeb(true);
			else
				pm.addParam(params[i], params[i + 1]);
		}
		// Pushes as t001 to a one-element recipient list and returns the id the server gives back.
		return (String) rpc(token("t001"), IMC, "pushMessage", new String[] { PushMsg.class.getName(), "java.util.List" }, pm,
				new java.util.ArrayList<>(Arrays.asList(to)));
	}

	/** The server's notices of category ty for the user: "id status oper_status content" lines. */
	private static String serverNotices(String user, int ty) throws Exception {
		// Reads up to the last argument's count of the user's pushes of category ty. Each is
		// turned into one "id status oper_status content" line, so tests match state by substrings
		// such as " 6 0 ".
		Object page = rpc(token(user), IMC, "queryPushHistoryByTy",
				new String[] { "java.lang.String", "boolean", "long", "int", "int" }, user, true, 0L, ty, 100);
		eb.dao.BaseRowSet rs = ((eb.dao.paging.PagingResultSetData) page).getData().toBaseRowSet();
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			sb.append(rs.getString("id")).append(' ').append(rs.getShort("status")).append(' ').append(rs.getShort("oper_status"))
					.append(' ').append(rs.getString("content")).append('\n');
		return sb.toString();
	}

	// ------------------------------------------------ screens

	private HuDongTongZhiFragment notices(MainActivity main) {
		// Same path as the contacts helper, except it selects pager page 0 and waits until the
		// category list has rows.
		AppHost.click(main, R.id.ccit_indicator_two);
		run(2000, () -> main.findViewById(R.id.hd_pager) != null);
		((ViewPager) main.findViewById(R.id.hd_pager)).setCurrentItem(0, false);
		run(5000, () -> find(main) != null && list(find(main).getView()).getCount() > 0);
		// Waits up to 10 s until no HuDongTongZhiRepository task is running; per the trailing
		// note, a live push arriving later then cannot be overwritten by a first load.
		run(10000, () -> !running(HuDongTongZhiRepository.class)); // the list's first loads are done and can't write over a live push
		return find(main);
	}

	/**
	 * Requires a view, because the pager can hold a fragment instance whose view does not exist
	 * yet.
	 */
	private static HuDongTongZhiFragment find(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof HuDongTongZhiFragment && f.getView() != null)
				return (HuDongTongZhiFragment) f;
		return null;
	}

	private static PullToRefreshListView list(View root) {
		return (PullToRefreshListView) root.findViewById(R.id.lv_main_tz);
	}

	/** What the rows of a list show. */
	private static String rows(PullToRefreshListView l) {
		// Starts at position 1 and renders each row with no convertView. The row's non-empty
		// visible texts are joined by single spaces, one line per row, for example "1 紧急通知 共1条消息".
		ListView lv = l.getRefreshableView();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			java.util.List<String> t = new java.util.ArrayList<>();
			texts(v, t);
			sb.append(String.join(" ", t)).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, java.util.List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews are skipped here, so unlike the contacts helper no extra spaces appear.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
			out.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				texts(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** The user pulls the list down (refresh) or up (more). */
	private void pull(PullToRefreshListView l, boolean down) {
		ListView lv = l.getRefreshableView();
		// First scrolls toward the edge being pulled, up to 20 times and 100 ms apart, so the
		// gesture starts where the widget accepts it.
		for (int i = 0; i < 20 && (down ? lv.getFirstVisiblePosition() != 0 : lv.getLastVisiblePosition() != lv.getCount() - 1); i++) {
			lv.scrollListBy(down ? -100000 : 100000);
			run(100, null);
		}
		long t = SystemClock.uptimeMillis();
		// A down pull starts 5 px below the top and moves 1000 px down; an up pull starts 5 px
		// above the bottom and moves 1000 px up. For example, with a height of 800 an up pull runs
		// 795 → 295 → -205.
		float y0 = down ? 5 : l.getHeight() - 5, y1 = y0 + (down ? 1000 : -1000);
		// All four events share one down time, and the two moves and the release follow 10 ms
		// apart, forming a single drag.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y1, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** Taps the first row of a list that shows the text; returns its position. */
	private static int tap(PullToRefreshListView l, String text) {
		ListView lv = l.getRefreshableView();
		// Row line i is adapter position i + 1, and that position is both clicked and returned.
		// When no row matches, the AssertionError lists all rows.
		String[] r = rows(l).split("\n");
		for (int i = 0; i < r.length; i++)
			if (r[i].contains(text)) {
				lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
				return i + 1;
			}
		throw new AssertionError("no row " + text + " in\n" + rows(l));
	}

	/** Signs in, opens the notices and then the category showing the text. */
	private HuDongTongZhiChildActivity category(String user, String text) {
		MainActivity main = signIn(user, "123456");
		PullToRefreshListView l = list(notices(main).getView());
		// Waits for the category row to show the text before tapping it; on timeout tap() fails
		// with the row list.
		run(8000, () -> rows(l).contains(text));
		tap(l, text);
		HuDongTongZhiChildActivity c = host.await(HuDongTongZhiChildActivity.class, 5000);
		// Waits until the child list has items and the screen is not closing, then pauses 1.5 s
		// more so its loads settle.
		run(6000, () -> list(c.getWindow().getDecorView()).getCount() > 0 && !c.isFinishing());
		run(1500, null);
		return c;
	}

	private static PullToRefreshListView list(android.app.Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** The list shows its loading header or footer (a refresh runs). */
	private static boolean loading(PullToRefreshListView l) {
		// Reads the layout heights of the widget's children 0 and 2; the list counts as loading
		// while either of them is taller than zero.
		return l.getChildAt(0).getLayoutParams().height > 0 || l.getChildAt(2).getLayoutParams().height > 0;
	}

	private static String toast() {
		// Returns the text of the latest toast, or null if none has been shown since the last
		// reset.
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	// ------------------------------------------------ tests

	@Test
	public void categoriesShowTotalsAndALivePushAppearsLiveAndAfterPullToRefresh() throws Exception {
		// Three notices are pushed before sign-in: two of category 1 and one of category 2.
		String u = fresh("n8c");
		notice(u, 1, "开学通知", "9月1日开学。");
		notice(u, 1, "放假通知", "10月1日放假。");
		notice(u, 2, "学校简介", "实验小学创办于1952年。");
		MainActivity main = signIn(u, "123456");
		PullToRefreshListView l = list(notices(main).getView());
		assertTrue(rows(l), rows(l).contains("公告 共2条消息\n") && rows(l).contains("新闻 共1条消息\n"));
		// A category 3 notice pushed while the list is shown must appear live with the leading
		// unread count "1" within 15 s.
		notice(u, 3, "家长会通知", "本周五下午召开家长会。");
		assertTrue(rows(l), run(15000, () -> rows(l).contains("1 紧急通知 共1条消息")));
		pull(l, true);
		// The pull must show the loading part at once, and the same row must still be present
		// after the refresh ends.
		assertTrue(loading(l));
		run(5000, () -> !loading(l));
		assertTrue(rows(l), rows(l).contains("1 紧急通知 共1条消息"));
	}

	@Test
	public void aCategoryPagesLocalRowsThenOlderAndNewerFromTheServerAndIsReadOnceListed() throws Exception {
		String u = fresh("n8p");
		// All 21 notices are pushed before the first sign-in, so per the trailing note only the
		// server has them.
		for (int i = 1; i <= 21; i++)
			notice(u, 4, "作业" + i, "第" + i + "次作业"); // before the first sign-in: kept on the server only
		HuDongTongZhiChildActivity c = category(u, "作业 共21条消息");
		PullToRefreshListView l = list(c);
		// The first page holds 20 rows, newest first, so "作业21" leads and "作业1" is not yet listed.
		assertEquals(rows(l), 20, l.getCount());
		assertTrue(rows(l), rows(l).startsWith("作业21 "));
		// The first pull up fetches the oldest notice from the server into the local msg table,
		// which is seen as 21 local rows. The second pull up then shows it from that table.
		pull(l, false); // the oldest comes from the server
		run(8000, () -> localRows() == 21 && !loading(l));
		pull(l, false); // and is then shown from the local table
		run(5000, () -> l.getCount() == 21);
		assertTrue(rows(l), rows(l).contains("作业1 "));
		notice(u, 4, "作业22", "第22次作业");
		// A live push is stored locally as unread, which brings the table to 22 rows.
		run(8000, () -> localRows() == 22); // it arrives live and is stored unread
		pull(l, true);
		run(6000, () -> rows(l).startsWith("作业22 "));
		// Refreshing from the top restarts at the newest page: "作业22" leads and the count is back
		// to 20.
		assertTrue(rows(l), rows(l).startsWith("作业22 ") && l.getCount() == 20); // the list restarts at the newest page
		c.onBackPressed();
		MainActivity main = host.await(MainActivity.class, 3000);
		PullToRefreshListView cats = list(find(main).getView());
		pull(cats, true); // the unread badge is gone: what was listed counts as read
		// After a refresh the category row starts with its name, with no leading unread count,
		// because the listed rows were counted as read.
		run(5000, () -> rows(cats).startsWith("作业 共22条消息"));
		assertTrue(rows(cats), rows(cats).startsWith("作业 共22条消息"));
	}

	@Test
	public void tappingANoticeOpensItsScreenAndTheServerRecordsItRead() throws Exception {
		String u = fresh("n8r");
		notice(u, 1, "秋季开学通知", "本学期9月1日正式开学。", "infoId", "n2"); // kept on the server, unread
		// Before anything is opened, the server history has the " 6 0 " status pair; after the tap
		// it must change to " 7 0 ".
		assertTrue(serverNotices(u, 1).contains(" 6 0 "));
		HuDongTongZhiChildActivity c = category(u, "公告 共1条消息");
		tap(list(c), "秋季开学通知");
		XiaoxiToZhiXun x = host.await(XiaoxiToZhiXun.class, 5000);
		assertEquals("公告", x.tvTitle.getText().toString());
		// run's predicate cannot throw checked exceptions, so the wrapper serverNotices0 is used
		// inside it.
		run(5000, () -> serverNotices0(u, 1).contains(" 7 0 "));
		assertTrue(serverNotices(u, 1).contains(" 7 0 "));
	}

	private static String serverNotices0(String user, int ty) {
		// Rethrows any RPC failure as an AssertionError, so the lambda passed to run can call it.
		try {
			return serverNotices(user, ty);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aNewsItemShowsItsText() throws Exception {
		// Uses the news item that s001 already has on the stub server; the detail text arrives
		// through loadDataWithBaseURL.
		HuDongTongZhiChildActivity c = category("s001", "新闻 共1条消息");
		tap(list(c), "学校简介");
		XiaoxiToZhiXun x = host.await(XiaoxiToZhiXun.class, 5000);
		run(5000, () -> shadowOf(x.tzWebView).getLastLoadDataWithBaseURL() != null);
		assertEquals("资讯", x.tvTitle.getText().toString());
		assertTrue(shadowOf(x.tzWebView).getLastLoadDataWithBaseURL().data.contains("实验小学创办于1952年"));
	}

	@Test
	public void aNoticeWithItsOwnTextShowsItAndOneWhoseInfoIsGoneLeavesTheList() throws Exception {
		String u = fresh("n6t");
		notice(u, 1, "放假通知", "国庆放假七天。");
		// The second notice points at info "n404", whose content must come back as "无公告内容".
		notice(u, 1, "旧公告", "已撤回", "infoId", "n404");
		HuDongTongZhiChildActivity c = category(u, "公告 共2条消息");
		tap(list(c), "放假通知");
		XiaoxiToZhiXun x = host.await(XiaoxiToZhiXun.class, 5000);
		run(5000, () -> shadowOf(x.tzWebView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(x.tzWebView).getLastLoadDataWithBaseURL().data.contains("国庆放假七天。"));
		x.onBackPressed();
		host.await(HuDongTongZhiChildActivity.class, 5000);
		tap(list(c), "旧公告");
		XiaoxiToZhiXun gone = host.await(XiaoxiToZhiXun.class, 5000);
		run(5000, () -> shadowOf(gone.tzWebView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(gone.tzWebView).getLastLoadDataWithBaseURL().data.contains("无公告内容"));
		gone.onBackPressed();
		// Going back must drop the row whose info is gone while keeping the other one.
		assertTrue(rows(list(c)), run(5000, () -> !rows(list(c)).contains("旧公告") && rows(list(c)).contains("放假通知")));
	}

	@Test
	public void friendAndGroupRequestsAreAnsweredFromTheRowAndTheDetailAndTheAskerSeesIt() throws Exception {
		// Three fresh accounts: me answers, friend asks twice (a friendship and a group
		// invitation), and other asks once.
		String me = fresh("n8a"), friend = fresh("n8b"), other = fresh("n8c");
		MainActivity main = signIn(me, "123456");
		PullToRefreshListView cats = list(notices(main).getView());
		String[] s = { "java.lang.String", "java.lang.String" };
		rpc(token(friend), IMC, "applyMakeFriend", s, me, "我是同学");
		rpc(token(other), IMC, "applyMakeFriend", s, me, "你好");
		com.dortavo.jsxx.imc.bean.IM_Qun q = new com.dortavo.jsxx.imc.bean.IM_Qun();
		q.setMc("兴趣小组" + friend);
		String qid = (String) rpc(token(friend), "com.dortavo.jsxx.imc.service.IMCQunService", "addQun",
				new String[] { q.getClass().getName() }, q);
		rpc(token(friend), "com.dortavo.jsxx.imc.service.IMCQunService", "inviteJoinQun",
				new String[] { "java.lang.String", "java.lang.String", "java.lang.String" }, qid, me, "");
		// Three requests give the system category a leading unread count of 3.
		run(8000, () -> rows(cats).contains("3 系统 共3条消息"));
		tap(cats, "系统");
		HuDongTongZhiChildActivity c = host.await(HuDongTongZhiChildActivity.class, 5000);
		PullToRefreshListView l = list(c);
		run(6000, () -> l.getCount() == 3);
		run(1500, null);
		// friend request accepted from the row
		int row = tapButtonRow(l, "好友,我是同学");
		run(5000, () -> "操作成功！".equals(toast()));
		// row is an adapter position, and row lines leave out position 0, so its line is at index
		// row - 1.
		assertTrue(rows(l), rows(l).split("\n")[row - 1].contains("已同意"));
		// The asker's own category-0 history records the answer, which is how "the asker sees it"
		// is checked.
		assertTrue(serverNotices(friend, 0).contains("friend_pass"));
		// group invitation accepted on the detail screen
		tap(l, "邀请您加入");
		HuDongSysMsgActivity d = host.await(HuDongSysMsgActivity.class, 5000);
		AppHost.click(d, R.id.btn_yes);
		run(5000, () -> "已同意".equals(((android.widget.Button) d.findViewById(R.id.btn_yes)).getText().toString()));
		assertEquals("操作成功！", toast());
		assertTrue(serverNotices(friend, 0).contains("qun_member_invite_pass"));
		d.onBackPressed();
		host.await(HuDongTongZhiChildActivity.class, 3000);
		// the other friend request refused on the detail screen
		tap(l, "好友,你好");
		HuDongSysMsgActivity d2 = host.await(HuDongSysMsgActivity.class, 5000);
		AppHost.click(d2, R.id.btn_no);
		run(5000, () -> "已拒绝".equals(((android.widget.Button) d2.findViewById(R.id.btn_no)).getText().toString()));
		assertTrue(serverNotices(other, 0).contains("friend_refuse"));
		String mine = serverNotices(me, 0); // handled on the server: two agreed, one refused
		// Counts occurrences by splitting: "a 7 1 x\nb 7 1 y\n" splits into 3 parts, so there are
		// 2. Every line ends with '\n', so no match sits at the very end where a trailing empty
		// part would be dropped.
		assertEquals(mine, 2, mine.split(" 7 1 ").length - 1);
		assertEquals(mine, 1, mine.split(" 7 2 ").length - 1);
	}

	@Test
	public void anInvitationTheServerRefusesStaysOpenToAnswer() throws Exception {
		String me = fresh("n8r"), friend = fresh("n8s"), qunService = "com.dortavo.jsxx.imc.service.IMCQunService";
		com.dortavo.jsxx.imc.bean.IM_Qun q = new com.dortavo.jsxx.imc.bean.IM_Qun();
		q.setMc("兴趣小组" + friend);
		String qid = (String) rpc(token(friend), qunService, "addQun", new String[] { q.getClass().getName() }, q);
		rpc(token(friend), qunService, "inviteJoinQun",
				new String[] { "java.lang.String", "java.lang.String", "java.lang.String" }, qid, me, "");
		// The group is removed before the invitation is answered.
		rpc(token(friend), qunService, "removeQun", new String[] { "java.lang.String" }, qid); // gone before the answer
		HuDongTongZhiChildActivity c = category(me, "系统 共1条消息");
		tap(list(c), "邀请您加入");
		HuDongSysMsgActivity d = host.await(HuDongSysMsgActivity.class, 5000);
		// Toasts are cleared so that a non-null toast below can only come from this answer.
		org.robolectric.shadows.ShadowToast.reset();
		AppHost.click(d, R.id.btn_yes);
		run(5000, () -> toast() != null);
		// When the server refuses the answer, the accept button stays enabled.
		assertTrue(((android.widget.Button) d.findViewById(R.id.btn_yes)).isEnabled());
		d.onBackPressed();
		host.await(HuDongTongZhiChildActivity.class, 3000);
		// Waits 2.5 s after going back so any refresh of the list has run before the row is opened
		// again.
		run(2500, null);
		tap(list(c), "邀请您加入");
		HuDongSysMsgActivity again = host.await(HuDongSysMsgActivity.class, 5000);
		android.widget.Button yes = (android.widget.Button) again.findViewById(R.id.btn_yes);
		assertTrue(yes.isEnabled());
		// Opening the detail again still offers the default accept label.
		assertEquals("同意", yes.getText().toString());
	}

	/** Clicks the accept button of the first row showing the text; returns its position. */
	private static int tapButtonRow(PullToRefreshListView l, String text) {
		ListView lv = l.getRefreshableView();
		String[] r = rows(l).split("\n");
		for (int i = 0; i < r.length; i++)
			if (r[i].contains(text)) {
				// Clicks the accept button inside a freshly built row view; the listed row then
				// shows the new state, as the caller checks through rows().
				lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.btn_hd_tz_item_sys_yes).performClick();
				return i + 1;
			}
		throw new AssertionError("no row " + text + " in\n" + rows(l));
	}

	@Test
	public void aPushLinkOpensInPushWebActivity() throws Exception {
		String u = fresh("n8w");
		// The "target" pair sets the web-target flag, so the link opens in PushWebActivity.
		notice(u, 3, "活动报名", "点击报名", "url", "http://127.0.0.1/act.html", "target", "web");
		HuDongTongZhiChildActivity c = category(u, "紧急通知 共1条消息");
		tap(list(c), "活动报名");
		PushWebActivity w = host.await(PushWebActivity.class, 5000);
		assertEquals("http://127.0.0.1/act.html", shadowOf(w.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void anOaNoticeOpensItsPageOnceWithTheBridge() throws Exception {
		String u = fresh("n8o");
		notice(u, 41, "请假审批", "王老师的请假申请待审批", "url", "http://127.0.0.1/oa/sp.html");
		HuDongTongZhiChildActivity c = category(u, "OA审批 共1条消息");
		// Counts the HtmlOAActivity screens before and after the tap so the test can assert that
		// exactly one was opened.
		long before = screens(HtmlOAActivity.class);
		tap(list(c), "请假申请待审批");
		HtmlOAActivity oa = host.await(HtmlOAActivity.class, 5000);
		run(1000, null);
		assertEquals(1, screens(HtmlOAActivity.class) - before);
		assertEquals("OA审批", oa.tvTitle.getText().toString());
		assertEquals("http://127.0.0.1/oa/sp.html", shadowOf(oa.tzWebView).getLastLoadedUrl());
		// Calls the page bridge by reflection; setAccessible lets the call go through even when
		// the bridge class is not public. getToken must return the session token.
		Object bridge = shadowOf(oa.tzWebView).getJavascriptInterface("AndroidWebView");
		java.lang.reflect.Method m = bridge.getClass().getMethod("getToken");
		m.setAccessible(true);
		assertEquals(eb.client.LoginUser.user.getUser().getToken(), m.invoke(bridge));
		// the page asks for a photo and gets it back
		shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA);
		m = bridge.getClass().getMethod("getCamera");
		m.setAccessible(true);
		m.invoke(bridge);
		// The capture intent is peeked, not removed, and its EXTRA_OUTPUT file receives the fake
		// photo before the result is delivered.
		android.content.Intent capture = shadowOf(oa).peekNextStartedActivityForResult().intent;
		byte[] photo = { 1, 2, 3, 4, 5, 6 };
		java.nio.file.Files.write(new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(oa).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		// The photo returns to the page as Base64: the bytes 1..6 encode as "AQIDBAUG", giving
		// "javascript:rtnCamera('AQIDBAUG')".
		assertEquals("javascript:rtnCamera('" + java.util.Base64.getEncoder().encodeToString(photo) + "')", shadowOf(oa.tzWebView).getLastLoadedUrl());
	}

	@Test
	public void aSchoolNewsLinkNoticeOpensItsPageInTheWebContainer() throws Exception {
		String u = fresh("n8x");
		notice(u, 1, "校园新闻", "学校简介已更新", "zhlx", "xx", "ksid", "k1", "xxid", "n1");
		HuDongTongZhiChildActivity c = category(u, "公告 共1条消息");
		tap(list(c), "校园新闻");
		com.dortavo.yxx.android.main.HtmlMainActivity h = host.await(com.dortavo.yxx.android.main.HtmlMainActivity.class, 8000);
		// Either an encoded or a plain form of the detail address is accepted.
		assertTrue(h.getIntent().getStringExtra("url"), h.getIntent().getStringExtra("url").contains("detail.jsp%3Fxxid%3Dn1")
				|| h.getIntent().getStringExtra("url").contains("detail.jsp?xxid=n1"));
	}

	@Test
	public void aNotificationTapOpensItsScreenAfterAutoLogin() throws Exception {
		String u = fresh("n8n");
		MainActivity main = signIn(u, "123456");
		run(3000, null);
		// Pauses the main screen, as if the user had left the app, so that the push arrives as a
		// notification.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the user leaves the app
		notice(u, 1, "运动会通知", "下周三举行秋季运动会。", "infoId", "n2");
		android.app.NotificationManager nm = host.app.getSystemService(android.app.NotificationManager.class);
		assertTrue(run(8000, () -> !shadowOf(nm).getAllNotifications().isEmpty()));
		// The notification's PendingIntent is unwrapped into the intent it would start, and that
		// intent is launched into the routing screen.
		android.content.Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("jsxx_com.dortavo.yxx.android://4", tap.getDataString());
		long before = screens(XiaoxiToZhiXun.class);
		host.launch(com.dortavo.yxx.android.hd.tz.PushActionActivity.class, tap);
		// the target is started over the main screen, and Back leads there, not to the routing screen
		assertTrue(run(10000, () -> screens(XiaoxiToZhiXun.class) > before));
		XiaoxiToZhiXun x = host.await(XiaoxiToZhiXun.class, 1000);
		assertEquals("公告", x.tvTitle.getText().toString());
		assertEquals("n2", x.infoId);
		// the routing screen, closed, is not held by the app's list of screens
		assertTrue(com.dortavo.yxx.android.application.IMApplication.activityList.stream().noneMatch(android.app.Activity::isDestroyed));
		x.onBackPressed();
		host.await(MainActivity.class, 5000);
	}

	@Test
	public void aPictureShowsFullScreen() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 40×30 bitmap is encoded as PNG and passed as bytes, and the shown image must decode
		// back to width 40.
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		com.dortavo.yxx.android.hd.tz.ShowImageActivity a = host.launch(com.dortavo.yxx.android.hd.tz.ShowImageActivity.class,
				new android.content.Intent().putExtra("title", "答题卡").putExtra("bytePic", png.toByteArray()));
		android.widget.ImageView img = a.findViewById(R.id.fx_xt_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		assertEquals("答题卡", ((android.widget.TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		AppHost.click(a, R.id.ib_top_back);
		assertTrue(a.isFinishing());
	}

	private int localRows() {
		// Counts the rows of the local msg table; the cursor is closed before returning.
		android.database.Cursor c = new com.dortavo.yxx.android.db.TongZhiDBHelper(host.app).rawQuery("select id from msg");
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Screens of the class the app has opened in this JVM (they register with IMApplication). */
	private static long screens(Class<?> c) {
		// The list only grows as screens register, so the difference between two counts gives how
		// many screens of the class opened in between.
		return com.dortavo.yxx.android.application.IMApplication.activityList.stream().filter(c::isInstance).count();
	}
}
