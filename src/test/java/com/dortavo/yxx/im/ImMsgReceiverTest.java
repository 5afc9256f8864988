/*
 * Checks the receiver declared in the manifest: the receiver that IMManager registered at runtime
 * is removed, then JSON messages are sent as ordered broadcasts, and the session table is read
 * back for the signed-in user t001. Both one-to-one and group messages are covered.
 */
package com.dortavo.yxx.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandlers;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.db.DBHelperSession;

import java.lang.reflect.Field;

import org.junit.Test;

/** IMMsgReceiver: the manifest receiver that counts a message when the app's own handler did not take it. */
public class ImMsgReceiverTest extends AppTestBase {

	/**
	 * Sends an explicit, ordered broadcast with initial result `RESULT_OK`; the 200 ms pump lets
	 * the receiver run.
	 */
	private void deliver(String msg) {
		// as IMService sends it, while the app process (and its handler) is not running
		Intent i = new Intent(MsgReceiveHandlers.getBroadcastAction(host.app.getPackageName()))
				.setPackage(host.app.getPackageName()).putExtra("msg", msg);
		host.app.sendOrderedBroadcast(i, null, null, null, Activity.RESULT_OK, null, null);
		host.pump(200);
	}

	/**
	 * Gives "count sender content" for t001's session with that friend, or null when there is no
	 * row.
	 */
	private String unread(String friend) {
		try (Cursor c = DBHelperSession.getInstance(host.app).rawQuery(
				"select newMsgCount, senderid, content from session where userId='t001' and friendid=?", new String[] { friend })) {
			return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) : null;
		}
	}

	@Test
	public void messagesRaiseTheSessionCountOfTheLoggedInUser() throws Exception {
		// Unregistering the receiver stored in IMManager's static `msgHandler` leaves the
		// broadcasts to the manifest receiver alone.
		Field handler = IMManager.class.getDeclaredField("msgHandler");
		handler.setAccessible(true);
		host.app.unregisterReceiver((BroadcastReceiver) handler.get(null));
		String chat = "{\"packetId\":\"%s\",\"from\":\"yxx_s001@yxx.local\",\"to\":\"yxx_t001@yxx.local\",\"body\":\"%s\","
				+ "\"type\":0,\"userId\":\"t001\",\"sendTime\":1700000000000}";
		deliver(String.format(chat, "p1", "老师好"));
		deliver(String.format(chat, "p2", "作业写完了"));
		// Two chats from s001 make one session with count 2 that holds the last body.
		assertEquals("2 s001 作业写完了", unread("s001"));
		// A type 1 message from a conference JID is kept under the room `q1`, with p001, from the
		// resource part, as the sender.
		deliver("{\"packetId\":\"p3\",\"from\":\"yxx_q1@conference.yxx.local/yxx_p001\",\"to\":\"yxx_t001@yxx.local\","
				+ "\"body\":\"收到\",\"type\":1,\"userId\":\"t001\",\"sendTime\":1700000001000}");
		assertEquals("1 p001 收到", unread("q1"));
	}
}
