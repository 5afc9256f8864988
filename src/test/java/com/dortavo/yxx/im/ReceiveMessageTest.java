/*
 * End-to-end tests of an incoming chat: t001 signs in and waits for the IM login, then a second
 * XMPP connection as s001 sends messages to t001's bare JID. Results are read from the chat
 * database (`chattable` rows, session `newMsgCount`), from the friend cache's unread number, from
 * the red dot on the second bottom tab, and from posted notifications. `@Before` also waits until
 * the session list's loaders are idle, and `@After` disconnects the sender and stops the IM
 * service.
 */
package com.dortavo.yxx.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

/** A message a friend sends reaches the app anywhere: stored, counted, badge and notification. */
public class ReceiveMessageTest extends AppTestBase {
	private MainActivity main;
	private XMPPTCPConnection friend;

	@Before
	public void signedIn() throws Exception {
		main = signIn("t001", "123456");
		// Fails setup if the IM login does not finish within 20 s.
		assertTrue("IM logged in", host.pump(20000, IMManager::isLogin));
		run(10000, () -> !running(HuDongHuiHuaRepository.class)); // the list's first loads are done and can't clear the red dot
		// This connection acts as the friend s001 and sends every message in these tests.
		friend = xmpp("s001", "friend");
	}

	@After
	public void logout() {
		// `friend` stays null when setup failed before the connection was made.
		if (friend != null)
			friend.disconnect();
		IMManager.stopService();
		host.pump(500);
	}

	/**
	 * Builds a chat stanza whose body comes from `MsgParse`; a non-null id replaces the factory's
	 * id, and the id actually sent is returned so rows can be found by `packedId`.
	 */
	private String send(String text, String id) throws Exception {
		MsgParse body = new MsgParse();
		body.add(text);
		Message m = friend.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("yxx_t001@yxx.local"))
				.ofType(Message.Type.chat).setBody(body.getBody()).build();
		if (id != null)
			m.setStanzaId(id);
		friend.sendStanza(m);
		return m.getStanzaId();
	}

	/**
	 * Returns the first column of the first row, or -1 when there is no row, so a missing session
	 * is told apart from a count of 0.
	 */
	private int count(String sql, String... args) {
		try (Cursor c = DBHelperChat.getInstance(host.app).rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private int unread() {
		return count("select newMsgCount from session where userId='t001' and friendid='s001'");
	}

	/**
	 * Tabs are collected in depth-first view order, and index 1 is taken as the interaction tab.
	 */
	private boolean redDot() {
		List<ChangeColorIconWithText> tabs = new ArrayList<>();
		collect(main.getWindow().getDecorView(), tabs);
		return redDotDrawn(tabs.get(1));
	}

	private static void collect(View v, List<ChangeColorIconWithText> out) {
		if (v instanceof ChangeColorIconWithText)
			out.add((ChangeColorIconWithText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void friendsMessageIsStoredCountedBadgedAndNotified() throws Exception {
		// The unread number is read before sending, because the cache may already hold a count.
		int before = IMFriendCache.cache.getFriend("s001").getNewMsgNum();
		String id = send("明天上午开家长会", null);
		assertTrue("stored in chattable", host.pump(15000,
				() -> count("select count(*) from chattable where packedId=? and senderId='s001'", id) == 1));
		assertTrue("red dot on the interaction tab", host.pump(5000, this::redDot));
		assertEquals("unread in the session", 1, unread());
		assertEquals(before + 1, IMFriendCache.cache.getFriend("s001").getNewMsgNum());
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected for the single message.
		assertEquals(1, posted.size());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains("明天上午开家长会"));
		// Opening the notification's saved intent must lead to the chat screen, and going back
		// must land on MainActivity.
		host.launch(com.dortavo.yxx.android.hd.tz.PushActionActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent());
		host.await(com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity.class, 10000).onBackPressed();
		host.await(MainActivity.class, 5000); // not the routing screen
	}

	@Test
	public void aMessageDeliveredTwiceIsStoredAndCountedOnce() throws Exception {
		int before = IMFriendCache.cache.getFriend("s001").getNewMsgNum();
		// The first message gets its own id; the second id is sent twice.
		send("第一条", "dup-" + System.nanoTime());
		String id = "dup-" + System.nanoTime();
		send("第二条", id);
		send("第二条", id);
		assertTrue(host.pump(15000, () -> count("select count(*) from chattable where senderId='s001'") >= 2));
		// After two rows appear, a further 2 s wait gives a late duplicate time to arrive before
		// the exact counts are checked.
		host.pump(2000);
		assertEquals(2, count("select count(*) from chattable where senderId='s001'"));
		assertEquals(2, unread());
		assertEquals(before + 2, IMFriendCache.cache.getFriend("s001").getNewMsgNum());
	}
}
