/*
 * Drives the contacts page of the main screen against the stub platform server and checks the
 * organisation tree with its breadcrumb and online marks, search, the group list, opening chats,
 * long-press call and text, and the page kept after the forward screen. Every test follows the
 * same path: signIn, then contacts() to reach the fragment, then clicks on list rows and
 * breadcrumb views. Results are checked by flattening rows into text with rows/texts/crumbs and
 * comparing them with exact expected strings, so spacing and separators matter. unread() and
 * count() write and read the local session table directly, and both need a signed-in user.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.main.MainActivity;

import java.sql.Timestamp;
import java.time.Duration;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** The contacts page (organisation groups, search, group list, chats, call/text). */
public class ContactsTest extends AppTestBase {

	/**
	 * Opens the second bottom tab, waits for the pager, then jumps to pager page 2 without
	 * animation. It then waits until the fragment is attached and has a view, and pumps another
	 * 300 ms so its first loads can fill the lists before the caller reads them.
	 */
	private HuDongLianXiRenFragment contacts(MainActivity main) {
		AppHost.click(main, R.id.ccit_indicator_two);
		host.pump(2000, () -> main.findViewById(R.id.hd_pager) != null);
		((ViewPager) main.findViewById(R.id.hd_pager)).setCurrentItem(2, false);
		host.pump(5000, () -> find(main) != null && find(main).getView() != null);
		host.pump(300);
		return find(main);
	}

	/**
	 * Returns the first HuDongLianXiRenFragment the manager holds, or null. Unlike the notices
	 * helper it does not require a view, so contacts() checks getView() itself.
	 */
	private static HuDongLianXiRenFragment find(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof HuDongLianXiRenFragment)
				return (HuDongLianXiRenFragment) f;
		return null;
	}

	/**
	 * The fragment's view must already exist, so call this only after contacts().
	 */
	private static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	/** The texts of a list's rows, joined. */
	private static String rows(ListView l) {
		// Builds each row through the adapter with no convertView and appends its visible texts
		// plus ';'. A list with no adapter gives "". For example, one row whose texts are "实验小学"
		// and "2" yields "实验小学 2 ;".
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on every pass, so the loop also stops cleanly if it is null.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			sb.append(texts(l.getAdapter().getView(i, null, l))).append(';');
		return sb.toString();
	}

	/**
	 * Walks the tree depth-first and skips any view that is not VISIBLE, together with its
	 * children. Each TextView adds its text and one space, even when the text is empty, so a row
	 * with a name, two empty TextViews, "3" and "3人" reads "name   3 3人 ".
	 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Gives "" while the breadcrumb bar ll_hudong_top_group is hidden, which is how the root level
	 * is recognised. Otherwise it returns the crumb texts with tabs removed, for example "所有>
	 * 实验小学> ".
	 */
	private static String crumbs(Fragment f) {
		View bar = f.getView().findViewById(R.id.ll_hudong_top_group);
		return bar.getVisibility() == View.VISIBLE ? texts(f.getView().findViewById(R.id.ll_top_group)).replace("\t", "") : "";
	}

	private void search(Fragment f, String key) {
		((TextView) f.getView().findViewById(R.id.et_hudong_lianxiren_search)).setText(key);
		// Advances the main looper's clock by 600 ms so any work the text change posted with a
		// delay up to that length has run before the results are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void organisationGroupsDrillDownWithBreadcrumbAndOnlineMarks() throws Exception {
		State st = PlatformServer.current().getState();
		// Waits up to 30 s for the stub server to mark both users provisioned; per the trailing
		// note this covers their XMPP friendship.
		host.pump(30000, () -> st.user("p001").provisioned && st.user("t002").provisioned); // their XMPP friendship
		MainActivity main = signIn("p001", "123456");
		HuDongLianXiRenFragment f = contacts(main);
		// The left list holds the current level's groups and the right list holds their children.
		ListView left = list(f, R.id.lv_hudong_lianxiren_grouplist), right = list(f, R.id.lv_hudong_lianxiren_childlist);
		assertEquals("实验小学 2 ;", rows(left));
		// Clicking position 0 with a null view selects the first group.
		left.performItemClick(null, 0, 0);
		// The online count may be any single digit out of 2, because the presence of other users
		// is not controlled here.
		assertTrue(rows(right), rows(right).matches("三年级一班 \\d/2 ;"));
		// Uses a freshly built row view, so the click goes through the listener the adapter
		// attaches and drills one level down.
		right.getAdapter().getView(0, null, right).performClick();
		assertEquals("所有> 实验小学> ", crumbs(f));
		right.getAdapter().getView(0, null, right).performClick();
		assertEquals("所有> 实验小学> 三年级一班> ", crumbs(f));
		// Before t002 connects, the last child row must carry the offline mark.
		assertTrue(rows(right), rows(right).endsWith(";张老师 [离线] ;"));

		// Signing t002 in over XMPP must flip the same row to the online mark within 10 s.
		XMPPTCPConnection c = xmpp("t002", st.user("t002").xmppPwd, "test");
		try {
			assertTrue(rows(right), host.pump(10000, () -> rows(right).endsWith(";张老师 [在线] ;")));
		} finally {
			// Disconnects even when the assertion fails, so t002 does not stay online for later
			// tests.
			c.disconnect();
		}

		// Clicking the crumb tagged "g5" goes up one level; the left list then shows the class row
		// again.
		f.getView().findViewById(R.id.ll_top_group).findViewWithTag("g5").performClick();
		assertEquals("所有> 实验小学> ", crumbs(f));
		assertEquals("三年级一班 2 ;", rows(left));
		// The crumb tagged "0" returns to the root, which hides the breadcrumb bar, so crumbs()
		// gives "".
		f.getView().findViewById(R.id.ll_top_group).findViewWithTag("0").performClick();
		assertEquals("", crumbs(f));
		assertEquals("实验小学 2 ;", rows(left));
	}

	@Test
	public void searchMatchesIdNamePinyinInitialsAndGroupPinyin() {
		MainActivity main = signIn("p001", "123456");
		HuDongLianXiRenFragment f = contacts(main);
		ListView found = list(f, R.id.lv_hudong_lianxiren_search);
		// Searches by account id, by name prefix and by upper-case initials, and each must find
		// the same single contact.
		search(f, "t002");
		assertEquals("张老师 [离线] ;", rows(found));
		search(f, "张老");
		assertEquals("张老师 [离线] ;", rows(found));
		search(f, "ZLS");
		assertEquals("张老师 [离线] ;", rows(found));
		// An id that matches no listed contact gives an empty result list.
		search(f, "s001");
		assertEquals("", rows(found));
		// Switches to the group tab, after which search matches groups by pinyin initials
		// ("snjyb") and by a full pinyin prefix ("sannianji").
		f.getView().findViewById(R.id.ll_forward_qunzu).performClick();
		search(f, "snjyb");
		assertEquals("三年级一班家校群 ;", rows(found));
		search(f, "sannianji");
		assertEquals("三年级一班家校群 ;", rows(found));
		// In group mode the initials that matched a person before now find nothing.
		search(f, "zls");
		assertEquals("", rows(found));
	}

	@Test
	public void groupListShowsMemberCountsAndUnreadBadge() {
		MainActivity main = signIn("t001", "123456");
		// Stores three unread messages for q1 before the page opens, so the group row shows the
		// badge "3" next to the member count "3人".
		unread("q1", 3);
		HuDongLianXiRenFragment f = contacts(main);
		f.getView().findViewById(R.id.ll_forward_qunzu).performClick();
		assertEquals("三年级一班家校群   3 3人 ;", rows(list(f, R.id.lv_hudong_lxr_qunzu)));
	}

	private void unread(String friendId, int n) {
		// The session row is keyed by the signed-in user and the app URL, so this must run after
		// signIn. friendId is used as both friend and sender, and n is passed to saveSession as
		// the unread count.
		ChatSessionEntity s = new ChatSessionEntity();
		s.setUserId(LoginUser.getUserid());
		s.setAppId(ParamProviderFactory.getParamProvider().getAppURL());
		s.setFriendId(friendId);
		s.setSenderId(friendId);
		s.setContent("你好");
		s.setSj(new Timestamp(System.currentTimeMillis()));
		s.setTy((short) 2);
		DBHelperSession.getInstance(host.app).saveSession(s, n);
	}

	private int count(String friendId) {
		// Looks through the current user's sessions and returns the unread count of the first one
		// whose friend id matches, or -1 when there is none. A 0 result therefore shows the count
		// was cleared, not that the session is missing.
		for (ChatSessionEntity s : DBHelperSession.getInstance(host.app).query(LoginUser.getUserid(),
				ParamProviderFactory.getParamProvider().getAppURL()))
			if (friendId.equals(s.getFriendId()))
				return s.getNewMsgCount();
		return -1;
	}

	@Test
	public void friendAndGroupRowsOpenTheirChatAndClearUnread() {
		MainActivity main = signIn("t001", "123456");
		// s001 gets two unread messages, which opening the chat must reset to 0.
		unread("s001", 2);
		HuDongLianXiRenFragment f = contacts(main);
		ListView left = list(f, R.id.lv_hudong_lianxiren_grouplist), right = list(f, R.id.lv_hudong_lianxiren_childlist);
		left.performItemClick(null, 0, 0);
		right.getAdapter().getView(0, null, right).performClick();
		ChatActivity chat = host.await(ChatActivity.class, 5000);
		assertEquals("s001", ((IM_Friend) chat.getIntent().getSerializableExtra("friend")).getFriendid());
		// A friend chat carries the IM_Friend in "friend" and huihuatype 0; the group chat below
		// carries the IM_Qun in "im_Qun" and huihuatype 1.
		assertEquals(0, chat.getIntent().getIntExtra("huihuatype", -1));
		assertEquals(0, count("s001"));
		// Closes the chat and pumps 500 ms so the contacts page is back in front before the group
		// tab is clicked.
		chat.finish();
		host.pump(500);
		f.getView().findViewById(R.id.ll_forward_qunzu).performClick();
		list(f, R.id.lv_hudong_lxr_qunzu).performItemClick(null, 0, 0);
		ChatActivity qchat = host.await(ChatActivity.class, 5000);
		assertEquals("q1", ((IM_Qun) qchat.getIntent().getSerializableExtra("im_Qun")).getQid());
		assertEquals(1, qchat.getIntent().getIntExtra("huihuatype", -1));
	}

	@Test
	public void longPressOnAFriendCallsOrTexts() {
		MainActivity main = signIn("t001", "123456");
		HuDongLianXiRenFragment f = contacts(main);
		ListView left = list(f, R.id.lv_hudong_lianxiren_grouplist), right = list(f, R.id.lv_hudong_lianxiren_childlist);
		left.performItemClick(null, 0, 0);
		// Both permissions are granted before the long press, so the dial and SMS buttons can
		// start their intents.
		shadowOf(host.app).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.CALL_PHONE);
		right.getAdapter().getView(0, null, right).performLongClick();
		PopupWindow pop = shadowOf(host.app).getLatestPopupWindow();
		assertNotNull(pop);
		pop.getContentView().findViewById(R.id.btn_ddh).performClick();
		// getNextStartedActivity removes the intent it returns, so the call after the SMS click
		// gets the SMS intent and not the dial intent again.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		pop.getContentView().findViewById(R.id.btn_fdx).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
	}

	@Test
	public void contactsTabKeepsItsOwnPageAfterTheForwardScreen() {
		MainActivity main = signIn("t001", "123456");
		// Visits the contacts page once so that its fragment exists before the forward screen is
		// opened and closed.
		contacts(main);
		ChatForward fwd = host.launch(ChatForward.class, new Intent().putExtra("path", "/x.png").putExtra("type", "image"));
		host.pump(1000);
		fwd.finish();
		((ViewPager) main.findViewById(R.id.hd_pager)).setCurrentItem(0, false);
		host.pump(500);
		HuDongLianXiRenFragment f = contacts(main);
		ListView left = list(f, R.id.lv_hudong_lianxiren_grouplist), right = list(f, R.id.lv_hudong_lianxiren_childlist);
		left.performItemClick(null, 0, 0);
		right.getAdapter().getView(0, null, right).performClick();
		// A friend click here must open the chat directly: the top screen must not show the
		// send-confirmation text "确定发送消息吗". The screen dump is used as the failure message.
		assertFalse(AppHost.describe(host.top()), AppHost.describe(host.top()).contains("确定发送消息吗"));
		host.await(ChatActivity.class, 5000);
	}
}
