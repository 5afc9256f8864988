package com.dortavo.yxx.android.hd.hh.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IM;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;

import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

import stub.AppHost;

/** The conversation list (last message, unread badge), pull to refresh, hiding conversations. */
public class HuiHuaTest extends AppTestBase {
	private final List<XMPPTCPConnection> clients = new ArrayList<>();
	private static final String RUN = " " + Long.toString(System.currentTimeMillis() % 1000000, 36);

	@After
	public void closeClients() {
		for (XMPPTCPConnection c : clients)
			c.disconnect();
	}

	/** A plain XMPP client signed in as the user with the session token the stub server gives. */
	private XMPPTCPConnection client(String user) throws Exception {
		XMPPTCPConnection c = xmpp(user, "test-" + System.nanoTime());
		clients.add(c);
		return c;
	}

	private static void say(XMPPTCPConnection c, String to, String body) throws Exception {
		c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("yxx_" + to + "@yxx.local"))
				.ofType(Message.Type.chat).setBody(body).build());
	}

	private static ListView list(HuDongHuihuaFragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_hudong_xiaoxi_list)).getRefreshableView();
	}

	/** The texts of the row that shows the text, "" when none does. */
	private static String row(HuDongHuihuaFragment f, String text) {
		ListView lv = list(f);
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			String d = texts(lv.getAdapter().getView(i, null, lv));
			if (d.contains(text))
				return d;
		}
		return "";
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void listShowsLastMessageAndUnreadRefreshesAndHides() throws Exception {
		XMPPTCPConnection xm = client("s001");
		MainActivity main = signIn("t001", "123456");
		HuDongHuihuaFragment f = sessions(main);
		run(10000, com.dortavo.jsxx.imc.android.IMManager::isLogin);
		org.jivesoftware.smack.roster.Roster roster = org.jivesoftware.smack.roster.Roster.getInstanceFor(xm);
		org.jxmpp.jid.FullJid app = JidCreate.fullFrom("yxx_t001@yxx.local/"
				+ host.app.getSharedPreferences("imservice", 0).getString("resource", null));
		run(10000, () -> roster.getPresenceResource(app).isAvailable()); // the app's presence is out, not an older session's
		run(10000, () -> !running(HuDongHuiHuaRepository.class)); // the list's first loads are done and can't write over the live message
		say(xm, "t001", "作业写完了" + RUN);
		run(15000, () -> row(f, "作业写完了" + RUN).contains("李小明"));
		String r = row(f, "作业写完了" + RUN);
		assertTrue(r, r.startsWith("李小明|") && r.endsWith("|1|"));
		assertTrue(AppHost.describe(main), AppHost.describe(main).contains("会话 | 1"));

		// a conversation the app did not get live (its link is down, another session of t001 is on) shows after a pull
		IM im = IM.Stub.asInterface(host.service(IMService.class).onBind(new Intent()));
		im.disconnect();
		client("t001");
		say(client("p001"), "t001", "请假一天" + RUN);
		Thread.sleep(1000);
		assertEquals("", row(f, "请假一天" + RUN));
		pullDown((PullToRefreshListView) f.getView().findViewById(R.id.lv_hudong_xiaoxi_list));
		run(10000, () -> row(f, "请假一天" + RUN).contains("李爸爸"));
		assertTrue(row(f, "请假一天" + RUN).contains("李爸爸"));

		// long press: selection mode; select all and delete hides the rows, also after a reload
		ListView lv = list(f);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		f.getView().findViewById(R.id.cb_hh_choose_all).performClick();
		f.getView().findViewById(R.id.btn_hh_delete_all).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		f.getView().findViewById(R.id.btn_hh_delete_hide).performClick();
		f.onResume();
		run(3000, null);
		assertEquals("", row(f, "作业写完了" + RUN));
		assertFalse(AppHost.describe(main).contains("李小明"));
	}
}
