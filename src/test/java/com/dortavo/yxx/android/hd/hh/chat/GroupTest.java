/*
 * Exercises the group screens against the platform server's in-memory state. Tests seed groups
 * straight into PlatformServer's state and sign in. They then drive the member list, the friend
 * picker and the removal screen, and check both the shown text and the members and pushes the
 * server holds. Each seeded id is remembered in made. Cleanup removes those groups, groups created
 * through the UI, pushes naming test groups and join requests for seeded groups, because the state
 * outlives each test. Helpers wait on adapters and toasts, since lists fill and answers show only
 * some time after a tap.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** Group info, create, invite, remove members, leave/dissolve, notice recipients. */
public class GroupTest extends AppTestBase {

	/**
	 * Ids seeded by qun, read by cleanup after each test.
	 */
	private final List<String> made = new ArrayList<>();

	/** A group of the test (the first user its owner), removed afterwards. */
	private void qun(String qid, int lx, String... users) throws Exception {
		State.Qun q = new State.Qun();
		q.qid = qid;
		q.mc = "测试群" + qid;
		q.lx = (short) lx;
		q.qms = "";
		q.cjr = users[0];
		q.cjsj = new Timestamp(System.currentTimeMillis());
		// The first user gets role 9 and every other user 0. The member list shows these as the
		// owner and plain members.
		for (int i = 0; i < users.length; i++)
			q.members.put(users[i], (short) (i == 0 ? 9 : 0));
		PlatformServer.current().getState().quns.put(qid, q);
		made.add(qid);
	}

	@After
	public void cleanup() throws Exception {
		State st = PlatformServer.current().getState();
		for (String q : made)
			st.quns.remove(q);
		// Groups made through the create dialog get ids the server assigns, so they are matched by
		// the name prefix the test types.
		st.quns.values().removeIf(q -> q.mc.startsWith("新建测试群"));
		st.pushes.removeIf(p -> p.body.contains("测试群"));
		// Only join requests naming a seeded group are dropped; those of other groups stay.
		st.requests.values().removeIf(r -> made.contains(r.qid));
	}

	private QunZuChengyuanActivity info(String qid) {
		// The group comes from the app's own cache, so sign-in must already have filled it for the
		// seeded id.
		Intent it = new Intent().putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun(qid));
		QunZuChengyuanActivity a = host.launch(QunZuChengyuanActivity.class, it);
		ListView l = (ListView) a.findViewById(R.id.lv_qun_chenyuan_list);
		// The adapter is set only once the members arrive; rows reads an empty string until then.
		host.pump(5000, () -> l.getAdapter() != null);
		return a;
	}

	/**
	 * Inflates each row from the adapter and joins name and role text with ';', so an owner A and
	 * a member B give "A(群主);B(成员);".
	 */
	private static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			sb.append(((TextView) v.findViewById(R.id.tv_hudong_qun_chengyuan_title)).getText())
					.append(((TextView) v.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen)).getText()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Opens the title menu and taps an entry by position: 0 opens the invite picker and 1 the
	 * removal screen, as the tests below rely on.
	 */
	private void menu(QunZuChengyuanActivity a, int item) {
		AppHost.click(a, R.id.ib_title_more);
		((ListView) shadowOf(host.app).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
	}

	private void toast(String text) {
		// On timeout the message shows both the expected text and the latest toast.
		assertTrue(text + " / " + ShadowToast.getTextOfLatestToast(),
				host.pump(8000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void groupInfoListsMembersAndAMemberOpensAChat() {
		signIn("t001", "123456");
		Intent it = new Intent().putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun("q1")).putExtra("huihuatype", 1)
				.putExtra("position", 0);
		ChatActivity chat = host.launch(ChatActivity.class, it);
		AppHost.click(chat, R.id.right_btn);
		QunZuChengyuanActivity a = host.await(QunZuChengyuanActivity.class, 5000);
		ListView l = (ListView) a.findViewById(R.id.lv_qun_chenyuan_list);
		host.pump(5000, () -> l.getAdapter() != null);
		// Rows follow role order: owner, then admin, then member.
		assertEquals("王老师(群主);李爸爸(管理员);李小明(成员);", rows(l));
		assertEquals("q1", ((TextView) a.findViewById(R.id.tv_qz_id)).getText().toString());
		// Tapping the third row opens a one-to-one chat whose friend extra names that member.
		l.getAdapter().getView(2, null, l).performClick();
		ChatActivity c = host.await(ChatActivity.class, 5000);
		assertEquals("s001", ((IM_Friend) c.getIntent().getSerializableExtra("friend")).getFriendid());
	}

	/**
	 * Launches the friend picker in the given mode and checks the first friend row. The mode
	 * decides what btnOk does: "cjq" shows the create dialog, "yqr" adds to the given discussion
	 * and "ftz" returns the chosen list.
	 */
	private CreateTaolunzu picker(String type, IM_Qun qun) {
		CreateTaolunzu c = host.launch(CreateTaolunzu.class, new Intent().putExtra("type", type).putExtra("qun", qun));
		((ListView) c.findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist)).performItemClick(null, 0, 0);
		return c;
	}

	@Test
	public void createGroupWithChosenFriendsWhoGetIt() throws Exception {
		signIn("t001", "123456");
		CreateTaolunzu c = picker("cjq", null);
		c.btnOk.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_create_qun_mc)).setText("新建测试群G7");
		// This join-mode choice is what the server later stores as jrfs 2.
		d.findViewById(R.id.rb_qun_jrfs_qzjr).performClick();
		d.findViewById(R.id.btn_dialog_ok).performClick();
		toast("建群成功");
		State.Qun q = null;
		// Searched by name because the server, not the test, assigns the new group's id.
		for (State.Qun x : PlatformServer.current().getState().quns.values())
			if (x.mc.equals("新建测试群G7"))
				q = x;
		assertNotNull(q);
		// The creator holds role 9 and the picked friend 0.
		assertEquals("{t001=9, s001=0}", q.members.toString());
		assertEquals(2, q.jrfs);
		assertNotNull(pushTo("s001", "qun_create"));
		assertNotNull(IMQunAndDiscusCache.cache.getQun(q.qid));
	}

	@Test
	public void pickerSearchListsTheFriendsMatchingTheTypedText() {
		signIn("t001", "123456");
		CreateTaolunzu c = picker("cjq", null);
		ListView hits = (ListView) c.findViewById(R.id.lv_hudong_chuangjian_taolunzhu_search);
		((TextView) c.findViewById(R.id.et_hudong_chuangjian_taolunzhu_search)).setText("李");
		// Each search keeps only friends whose names match the typed text, so the longer text
		// leaves one hit.
		assertEquals("李小明;李爸爸;", titles(hits));
		((TextView) c.findViewById(R.id.et_hudong_chuangjian_taolunzhu_search)).setText("李爸");
		assertEquals("李爸爸;", titles(hits));
	}

	private static String titles(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			sb.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_hudong_taolunzu_title)).getText()).append(';');
		return sb.toString();
	}

	@Test
	public void inviteFriendsIntoAGroupAndADiscussion() throws Exception {
		qun("g8q", 0, "t001");
		qun("g8d", 1, "t001");
		signIn("t001", "123456");
		QunZuChengyuanActivity a = info("g8q");
		menu(a, 0);
		CreateTaolunzu c = host.await(CreateTaolunzu.class, 5000);
		((ListView) c.findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist)).performItemClick(null, 0, 0);
		c.btnOk.performClick();
		toast("已邀请好友加入该群！");
		assertNotNull(pushTo("s001", "qun_member_invite"));
		// For a group the invite only produces a push; the friend is not yet in the member map.
		assertFalse(PlatformServer.current().getState().quns.get("g8q").members.containsKey("s001"));

		// For a discussion the picker adds the friend directly and then finishes, which the wait
		// below watches for.
		CreateTaolunzu d = picker("yqr", IMQunAndDiscusCache.cache.getQun("g8d"));
		d.btnOk.performClick();
		host.pump(5000, d::isFinishing);
		assertTrue(PlatformServer.current().getState().quns.get("g8d").members.containsKey("s001"));
		assertNotNull(pushTo("s001", "discus_join"));
	}

	@Test
	public void ownerRemovesAMemberAndDissolvesTheGroup() throws Exception {
		qun("g9", 0, "t001", "s001", "p001");
		signIn("t001", "123456");
		QunZuChengyuanActivity a = info("g9");
		menu(a, 1);
		TiRenChuQunActivity t = host.await(TiRenChuQunActivity.class, 5000);
		ListView l = (ListView) t.findViewById(R.id.lv_hudong_qun_chengyuan_cy);
		host.pump(5000, () -> l.getAdapter() != null);
		// Checks the first removable row, the member the assertions below expect gone.
		l.performItemClick(null, 0, 0);
		t.btnOk.performClick();
		// Confirming the removal returns to the member list screen.
		host.await(QunZuChengyuanActivity.class, 8000);
		ListView members = (ListView) a.findViewById(R.id.lv_qun_chenyuan_list);
		// The list reloads after the removal, so the test waits for the removed name to disappear.
		host.pump(5000, () -> !rows(members).contains("李小明"));
		assertEquals("王老师(群主);李爸爸(成员);", rows(members));
		assertFalse(PlatformServer.current().getState().quns.get("g9").members.containsKey("s001"));
		assertNotNull(pushTo("s001", "qun_remove"));

		AppHost.click(a, R.id.btn_exit_dis);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("成功解散该群");
		assertNull(PlatformServer.current().getState().quns.get("g9"));
	}

	@Test
	public void anOrdinaryMemberMayNotRemoveMembersButLeaves() throws Exception {
		qun("g10", 0, "t001", "s001");
		signIn("s001", "123456");
		QunZuChengyuanActivity a = info("g10");
		menu(a, 1);
		// An ordinary member gets a refusal toast for the removal entry, and no removal screen
		// opens.
		toast("请找管理员,你没有这个权限");
		assertFalse(host.top() instanceof TiRenChuQunActivity);
		// For a non-owner the same button leaves the group, with no confirmation dialog to answer.
		AppHost.click(a, R.id.btn_exit_dis);
		toast("成功退出该群");
		// Only the owner is left in the member map.
		assertEquals("[t001]", PlatformServer.current().getState().quns.get("g10").members.keySet().toString());
	}

	@Test
	public void noticeRecipientsPickerReturnsTheChosenPeople() {
		signIn("t001", "123456");
		CreateTaolunzu c = picker("ftz", null);
		c.btnOk.performClick();
		// In "ftz" mode the picker finishes at once and hands the checked friends back under
		// friendList.
		assertTrue(c.isFinishing());
		@SuppressWarnings("unchecked")
		List<IM_Friend> chosen = (List<IM_Friend>) shadowOf(c).getResultIntent().getSerializableExtra("friendList");
		assertEquals(1, chosen.size());
		assertEquals("s001", chosen.get(0).getFriendid());
	}
}
