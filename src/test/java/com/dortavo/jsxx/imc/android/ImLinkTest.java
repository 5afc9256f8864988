/*
 * Checks the whole IM link lifecycle against a live XMPP server. After the app signs in, an XMPP
 * client of another user watches the user's presence while the server drops the session. A
 * time-tick broadcast must then bring the link back. After stopService, a further tick must
 * neither restore the link nor leave KeepAliveService bound.
 */
package com.dortavo.jsxx.imc.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortavo.yxx.android.AppTestBase;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;

import stub.xmpp.XmppAdmin;

/** The IM link of a signed-in user (IMService over prosody), kept alive and closed at logout. */
public class ImLinkTest extends AppTestBase {

	/** A plain XMPP client of the user, signed in at the platform server as a second login. */
	@Test
	public void loginConnectsKeepAliveReconnectsLogoutDisconnects() throws Exception {
		signIn("t001", "123456");
		assertTrue("IM logged in", host.pump(20000, IMManager::isLogin));
		XMPPTCPConnection friend = xmpp("s001", "friend");
		Roster roster = Roster.getInstanceFor(friend);
		// The bare JID the app is expected to use on the IM server for user t001.
		BareJid me = JidCreate.bareFrom("yxx_t001@yxx.local");
		try {
			assertTrue("online to the friend", host.pump(10000, () -> roster.getPresence(me).isAvailable()));

			XmppAdmin.dropSessions("yxx_t001");
			assertTrue("link dropped", host.pump(10000, () -> !IMManager.isLogin()));
			// The test wakes the keep-alive with time ticks; the first tick after the drop must
			// reconnect within 20 s.
			host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			assertTrue("KeepAliveService reconnects", host.pump(20000, IMManager::isLogin));
			assertTrue(host.pump(10000, () -> roster.getPresence(me).isAvailable()));

			IMManager.stopService();
			assertTrue("offline to the friend", host.pump(10000, () -> !roster.getPresence(me).isAvailable()));
			host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			// Gives any reconnect attempt 3 s to happen before asserting that none did.
			host.pump(3000);
			assertFalse("stays logged out", IMManager.isLogin());
			assertFalse(roster.getPresence(me).isAvailable());
			// Any service connection whose class name starts with KeepAliveService's, inner
			// classes included, fails this check.
			assertTrue("KeepAliveService let go of IMService", org.robolectric.Shadows.shadowOf(host.app).getBoundServiceConnections()
					.stream().noneMatch(c -> c.getClass().getName().startsWith(KeepAliveService.class.getName())));
		} finally {
			// Disconnects the second client even when an assertion above fails.
			friend.disconnect();
		}
	}
}
