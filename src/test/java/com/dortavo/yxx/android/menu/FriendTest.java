/*
 * Tests finding people and sending friend and group-join requests against the stub platform
 * server. Searches run from the add-friends screen opened through the interaction menu. A sent
 * request must record a push for its target user, which the test reads back from the server state.
 * An @After step removes the requests, the temporary group g12 and the pushes these tests create,
 * so later tests start from the seed data.
 */
package com.dortavo.yxx.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** Find people and ask to be friends, ask to join a group. */
public class FriendTest extends AppTestBase {

	@After
	public void cleanup() throws Exception {
		State st = PlatformServer.current().getState();
		// Matches the friend requests from t001 to t002 and every request for group g12, the ones
		// the tests below create.
		st.requests.values().removeIf(r -> ("friend".equals(r.kind) && "t001".equals(r.from) && "t002".equals(r.to))
				|| "g12".equals(r.qid));
		st.quns.remove("g12");
		st.pushes.removeIf(p -> (p.to.equals("t002") && p.body.contains("friend_find"))
				|| (p.to.equals("t001") && p.body.contains("qun_member_join_find")));
	}

	/**
	 * Waits up to 8 s for the latest toast to equal the text; a failure message shows the expected
	 * and the actual toast.
	 */
	private void toast(String text) {
		assertTrue(text + " / " + ShadowToast.getTextOfLatestToast(),
				host.pump(8000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void findAPersonAndAskToBeFriends() throws Exception {
		interactionMenu(signIn("t001", "123456"), com.dortavo.yxx.android.main.MainActivity.JHY);
		AddNewFriendsActivity a = host.await(AddNewFriendsActivity.class, 5000);
		AppHost.type(a, R.id.et_add_new_friend_name, "李小明");
		AppHost.click(a, R.id.btn_add_new_friend_search);
		// 李小明 is already t001's friend, so the search must stop with this toast instead of listing
		// anyone.
		toast("此人已经是您的好友");
		// Switches the search mode with the radio button before searching for 张.
		AppHost.click(a, R.id.rb_add_new_friend_js);
		AppHost.type(a, R.id.et_add_new_friend_name, "张");
		AppHost.click(a, R.id.btn_add_new_friend_search);
		ListView l = (ListView) a.findViewById(R.id.lv_find_friends);
		host.pump(5000, () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		assertEquals(1, l.getAdapter().getCount());
		// Builds the first row's view from the adapter and clicks its name field, as the user taps
		// the row.
		l.getAdapter().getView(0, null, l).findViewById(R.id.tv_add_new_friend_item_xm).performClick();
		FindFriendDataActivity d = host.await(FindFriendDataActivity.class, 5000);
		assertTrue(AppHost.describe(d), AppHost.describe(d).contains("张老师"));
		// Calls the activity's send handler directly with a null view, then confirms the dialog it
		// shows.
		d.btn_back_send(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The request must reach t002 as a friend_find push whose body carries the sender's id.
		host.pump(5000, () -> pushTo("t002", "friend_find") != null);
		State.Push p = pushTo("t002", "friend_find");
		assertNotNull(p);
		assertTrue(p.body, p.body.contains("t001"));
	}

	@Test
	public void aSearchThatAlsoFindsAFriendListsTheOthers() throws Exception {
		interactionMenu(signIn("s001", "123456"), com.dortavo.yxx.android.main.MainActivity.JHY);
		AddNewFriendsActivity a = host.await(AddNewFriendsActivity.class, 5000);
		AppHost.click(a, R.id.rb_add_new_friend_js);
		AppHost.type(a, R.id.et_add_new_friend_name, "老师"); // 王老师 is s001's friend, 张老师 is not
		AppHost.click(a, R.id.btn_add_new_friend_search);
		ListView l = (ListView) a.findViewById(R.id.lv_find_friends);
		host.pump(5000, () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		assertNotNull(l.getAdapter());
		// Only 张老师 may be listed; the friend who also matches is left out.
		assertEquals(1, l.getAdapter().getCount());
		TextView xm = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_add_new_friend_item_xm);
		assertEquals("张老师", xm.getText().toString());
	}

	@Test
	public void askToJoinAGroupReachesItsOwnerAndAnUnknownGroupIsRefused() throws Exception {
		// Seeds group g12 created by t001, with t001 as its only member, so that a join request
		// has an owner to reach.
		State.Qun q = new State.Qun();
		q.qid = "g12";
		q.mc = "测试群g12";
		q.cjr = "t001";
		q.jrfs = 1;
		q.cjsj = new java.sql.Timestamp(System.currentTimeMillis());
		q.members.put("t001", (short) 9);
		PlatformServer.current().getState().quns.put(q.qid, q);
		signIn("s001", "123456");
		// Launched directly after signing in as s001, not through the menu.
		ShenqingruqunActivity a = host.launch(ShenqingruqunActivity.class, new Intent());
		// q999 is not a group in the server state, so confirming must give the "group does not
		// exist" toast.
		AppHost.type(a, R.id.et_shenqingruqun_name, "q999");
		AppHost.click(a, R.id.btn_shenqingruqun_sqjr);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("群不存在");
		AppHost.type(a, R.id.et_shenqingruqun_name, "g12");
		AppHost.click(a, R.id.btn_shenqingruqun_sqjr);
		// The second request's dialog has a field for the applicant's message; the text must reach
		// the owner t001 in the push together with the applicant's id.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.et_hudong_sqrq_qqxx)).setText("我是李小明");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("已申请加入该群！");
		State.Push p = pushTo("t001", "qun_member_join_find");
		assertNotNull(p);
		assertTrue(p.body, p.body.contains("我是李小明") && p.body.contains("s001"));
	}
}
