package stub;

import java.net.InetAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import stub.xmpp.XmppAdmin;

/**
 * The server's side of the XMPP link (prosody): accounts, friendships and rooms through
 * {@link XmppAdmin}, pushes sent from the system account with the push id as stanza id, and the
 * chat history read back from prosody's archives (XEP-0313) as the asking user. Failures (prosody
 * not running) are logged and never break an RPC answer.
 */
final class Im
{
	private static final String MAM = "urn:xmpp:mam:2";
	private static final String SYSTEM = "system";
	private static final String systemPwd = UUID.randomUUID().toString();
	private static XMPPTCPConnection system;

	/** One archived message. */
	static class Row
	{
		long time;
		String from, to, id, body, nick;
	}

	private Im()
	{
	}

	private static String domain(State st)
	{
		return st.imdomain;
	}

	private static void failed(String what, Throwable e)
	{
		String m = String.valueOf(e).replaceAll("[\\s*]+", " ");
		PlatformServer.log("XMPP " + what + " failed: " + (m.length() > 300 ? m.substring(0, 300) + "..." : m));
	}

	/** The local part of a JID ("yxx_t001@yxx.local/res" -> "yxx_t001"). */
	static String local(String jid)
	{
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/** At server start (in the background, holding the state): accounts, friendships, rooms. */
	static void provisionAll(final State st)
	{
		Thread t = new Thread(() -> {
			synchronized (st)
			{
				try
				{
					XmppAdmin.ensureUser(SYSTEM, systemPwd);
				}
				catch (Throwable e)
				{
					failed("system account", e);
					return;
				}
				for (State.User u : st.users.values())
					provisionUser(st, u);
			}
		}, "stub-xmpp-provision");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The user's account with the session token (else the server's own password) as password, the
	 * friendships and the group rooms. Done once per server run unless something failed.
	 */
	static void provisionUser(State st, State.User u)
	{
		String pwd = u.token != null ? u.token : u.xmppPwd;
		try
		{
			XmppAdmin.ensureUser(st.imLocal(u.userid), pwd);
			u.xmppPwd = pwd;
			if (u.provisioned)
				return;
			boolean ok = true;
			for (String f : st.friendsOf(u.userid))
			{
				State.User fu = st.user(f);
				if (fu != null && st.friendsOf(f).contains(u.userid))
					ok &= makeFriends(st, u.userid, f);
			}
			for (State.Qun q : st.quns.values())
				if (q.members.containsKey(u.userid))
					ok &= ensureRoom(st, q);
			u.provisioned = ok;
		}
		catch (Throwable e)
		{
			failed("account " + u.userid, e);
		}
	}

	static boolean makeFriends(State st, String a, String b)
	{
		try
		{
			XmppAdmin.ensureUser(st.imLocal(a), st.user(a).xmppPwd);
			XmppAdmin.ensureUser(st.imLocal(b), st.user(b).xmppPwd);
			XmppAdmin.makeFriends(st.imLocal(a), st.imLocal(b));
			return true;
		}
		catch (Throwable e)
		{
			failed("makeFriends " + a + ", " + b, e);
			return false;
		}
	}

	/** The group's members-only room with exactly its members (none: the group is gone). */
	static boolean ensureRoom(State st, State.Qun q)
	{
		try
		{
			Collection<String> members = new ArrayList<String>();
			for (String m : q.members.keySet())
				members.add(st.imLocal(m));
			XmppAdmin.ensureRoom(st.imLocal(q.qid), members);
			return true;
		}
		catch (Throwable e)
		{
			failed("ensureRoom " + q.qid, e);
			return false;
		}
	}

	private static XMPPTCPConnection connect(State st, String local, String pwd, String resource) throws Exception
	{
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain(st))
				.setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(Integer.parseInt(st.imPort))
				.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(local, pwd).setResource(resource)
				.setSendPresence(false).setConnectTimeout(3000).build());
		c.connect().login();
		return c;
	}

	/** Sends a push body from system@domain to the user (kept offline by prosody); stanza id = push id. */
	static void sendPush(State st, String userid, String body, String id)
	{
		try
		{
			if (system == null || !system.isAuthenticated())
			{
				XmppAdmin.ensureUser(SYSTEM, systemPwd);
				system = connect(st, SYSTEM, systemPwd, "stub-push");
			}
			Message m = system.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(st.imLocal(userid) + "@" + domain(st)))
					.ofType(Message.Type.normal).setBody(body).build();
			m.setStanzaId(id);
			system.sendStanza(m);
		}
		catch (Throwable e)
		{
			failed("push to " + userid, e);
		}
	}

	/** A MAM query: the form and the result set as XML. */
	private static class MamQuery extends IQ
	{
		private final String inner;

		MamQuery(String inner)
		{
			super("query", MAM);
			this.inner = inner;
			setType(IQ.Type.set);
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
		{
			xml.attribute("queryid", "stub");
			xml.rightAngleBracket();
			xml.append(inner);
			return xml;
		}
	}

	private static String field(String var, String value)
	{
		return "<field var='" + var + "'><value>" + value + "</value></field>";
	}

	/**
	 * Archived messages in time order, read as user me: of the group qid's room (qid != null), else
	 * of me's own archive with the IM user withLocal (null: with everybody). timestamp 0 gives the
	 * latest count; otherwise the count nearest to it, newer (isNewer) or older (its own second
	 * included).
	 */
	static List<Row> history(State st, State.User me, String qid, String withLocal, long timestamp, boolean isNewer, int count)
	{
		List<Row> rows = new ArrayList<Row>();
		int max = Math.max(1, Math.min(count, 500));
		StringBuilder form = new StringBuilder("<x xmlns='jabber:x:data' type='submit'>");
		form.append("<field var='FORM_TYPE' type='hidden'><value>").append(MAM).append("</value></field>");
		if (withLocal != null)
			form.append(field("with", withLocal + "@" + domain(st)));
		// archive times have whole seconds: the bounds take in the second of timestamp, so a page
		// boundary inside a second repeats rows (the app drops repeated packet ids) and skips none
		if (timestamp > 0 && isNewer)
			form.append(field("start", Instant.ofEpochMilli(timestamp - 999).toString()));
		else if (timestamp > 0)
			form.append(field("end", Instant.ofEpochMilli(timestamp + 999).toString()));
		form.append("</x><set xmlns='http://jabber.org/protocol/rsm'><max>").append(max).append("</max>");
		form.append(timestamp > 0 && isNewer ? "" : "<before/>").append("</set>");
		XMPPTCPConnection c = null;
		try
		{
			c = connect(st, st.imLocal(me.userid), me.xmppPwd, "stub-history-" + UUID.randomUUID().toString().substring(0, 8));
			MamQuery q = new MamQuery(form.toString());
			if (qid != null)
				q.setTo(JidCreate.entityBareFrom(st.imLocal(qid) + "@conference." + domain(st)));
			StanzaCollector results = c.createStanzaCollector(new StanzaExtensionFilter("result", MAM));
			try
			{
				c.createStanzaCollectorAndSend(q).nextResultOrThrow();
				for (Stanza s; (s = results.pollResult()) != null;)
				{
					StandardExtensionElement r = s.getExtension("result", MAM);
					StandardExtensionElement fw = r == null ? null : r.getFirstElement("forwarded", "urn:xmpp:forward:0");
					StandardExtensionElement msg = fw == null ? null : fw.getFirstElement("message", "jabber:client");
					StandardExtensionElement body = msg == null ? null : msg.getFirstElement("body", "jabber:client");
					StandardExtensionElement delay = fw == null ? null : fw.getFirstElement("delay", "urn:xmpp:delay");
					if (body == null || delay == null || "groupchat".equals(msg.getAttributeValue("type")) != (qid != null))
						continue;
					Row row = new Row();
					row.time = Instant.parse(delay.getAttributeValue("stamp")).toEpochMilli();
					row.from = msg.getAttributeValue("from");
					row.to = msg.getAttributeValue("to");
					row.id = msg.getAttributeValue("id") != null ? msg.getAttributeValue("id") : r.getAttributeValue("id");
					row.body = body.getText();
					int slash = row.from == null ? -1 : row.from.indexOf('/');
					row.nick = slash < 0 ? null : row.from.substring(slash + 1);
					rows.add(row);
				}
			}
			finally
			{
				results.cancel();
			}
		}
		catch (Throwable e)
		{
			failed("history of " + (qid != null ? "group " + qid : me.userid + "/" + withLocal), e);
		}
		finally
		{
			if (c != null)
				c.disconnect();
		}
		return rows;
	}
}
