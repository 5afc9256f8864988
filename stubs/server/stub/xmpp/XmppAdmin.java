package stub.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Provisioning of the stand-in XMPP server (prosody started by stubs/prosody/start.sh) for the stub
 * platform server: accounts, friendships (mutual presence subscriptions), group rooms and pushes.
 * Domain yxx.local on 127.0.0.1:5222, rooms at conference.yxx.local. Accounts are set with
 * `prosodyctl --config <data>/prosody.cfg.lua register`; the data directory is the system property
 * yxx.prosody.data, else the environment variable YXX_PROSODY_DATA, else /tmp/yxx-prosody (as in
 * start.sh). Friendships are made through sessions of both users, so both need ensureUser in this
 * JVM first. Pushes are sent as system@yxx.local (a server admin, hence owner of every room).
 * Local parts are lower-cased. Failures raise IllegalStateException.
 */
public final class XmppAdmin {
	public static final String DOMAIN = "yxx.local";
	public static final String MUC = "conference." + DOMAIN;
	private static final String HOST = "127.0.0.1";
	private static final int PORT = Integer.getInteger("yxx.prosody.port", 5222);
	private static final String SYSTEM = "system";
	private static final long WAIT_MS = 10000;

	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private static final Map<String, XMPPTCPConnection> sessions = new ConcurrentHashMap<String, XMPPTCPConnection>();

	private XmppAdmin() {
	}

	/** Creates the account local@yxx.local, or sets its password when it exists. */
	public static synchronized void ensureUser(String local, String password) {
		local = local.toLowerCase(Locale.ROOT);
		if (password.equals(passwords.get(local))) {
			return;
		}
		prosodyctl("register", local, DOMAIN, password);
		passwords.put(local, password);
	}

	private static void prosodyctl(String... args) {
		String cfg = new File(dataDir(), "prosody.cfg.lua").getPath();
		List<String> cmd = new ArrayList<String>(java.util.Arrays.asList("prosodyctl", "--config", cfg));
		cmd.addAll(java.util.Arrays.asList(args));
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = read(p.getInputStream());
			if (p.waitFor() != 0) {
				throw new IllegalStateException("prosodyctl " + args[0] + " " + args[1] + " failed: " + out);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("prosodyctl " + args[0] + " " + args[1] + ": " + e, e);
		}
	}

	/** Closes every session of local@yxx.local at the server (prosodyctl shell c2s:close). */
	public static void dropSessions(String local) {
		prosodyctl("shell", "c2s:close('" + local.toLowerCase(Locale.ROOT).replace("'", "") + "@" + DOMAIN + "')");
	}

	/** Makes both users see each other's presence (subscription "both" on both sides). */
	public static synchronized void makeFriends(String localA, String localB) {
		XMPPTCPConnection a = session(localA), b = session(localB);
		try {
			BareJid ja = jid(localA), jb = jid(localB);
			subscribe(a, b, jb);
			subscribe(b, a, ja);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("makeFriends " + localA + ", " + localB + ": " + e, e);
		}
	}

	/** from subscribes to the presence of user jid (whose session is to) and to approves it. */
	private static void subscribe(XMPPTCPConnection from, XMPPTCPConnection to, BareJid jid) throws Exception {
		Roster rf = roster(from);
		if (subscribedTo(rf, jid)) {
			return;
		}
		from.sendStanza(from.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribe).to(jid).build());
		BareJid requester = from.getUser().asBareJid();
		await(() -> rf.getEntry(jid) != null, "subscription request to " + jid);
		// the approval is repeated in case it reached the server before the request
		for (int i = 0; !subscribedTo(rf, jid); i++) {
			if (i == 10) {
				throw new IllegalStateException("timeout: subscription of " + requester + " to " + jid);
			}
			to.sendStanza(to.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribed).to(requester).build());
			await(() -> subscribedTo(rf, jid), 1000);
		}
	}

	private static boolean subscribedTo(Roster r, BareJid jid) {
		RosterEntry e = r.getEntry(jid);
		return e != null && e.canSeeHisPresence();
	}

	/**
	 * Creates the persistent members-only room roomLocal@conference.yxx.local when missing and
	 * makes exactly the given users its members.
	 */
	public static synchronized void ensureRoom(String roomLocal, Collection<String> memberLocals) {
		try {
			XMPPTCPConnection s = session(SYSTEM);
			MultiUserChatManager mgr = MultiUserChatManager.getInstanceFor(s);
			EntityBareJid room = JidCreate.entityBareFrom(roomLocal.toLowerCase(Locale.ROOT) + "@" + MUC);
			MultiUserChat muc = mgr.getMultiUserChat(room);
			if (!exists(mgr, room)) {
				muc.createOrJoin(Resourcepart.from(SYSTEM));
				muc.leave();
			}
			Set<Jid> want = new HashSet<Jid>();
			for (String m : memberLocals) {
				want.add(jid(m));
			}
			List<Jid> have = new ArrayList<Jid>();
			for (Affiliate a : muc.getMembers()) {
				have.add(a.getJid().asBareJid());
			}
			List<Jid> add = new ArrayList<Jid>(want);
			add.removeAll(have);
			List<Jid> remove = new ArrayList<Jid>(have);
			remove.removeAll(want);
			// one item per request: prosody applies only the first item of an admin query
			for (Jid j : add) {
				muc.grantMembership(j);
			}
			for (Jid j : remove) {
				muc.revokeMembership(j);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("ensureRoom " + roomLocal + ": " + e, e);
		}
	}

	private static boolean exists(MultiUserChatManager mgr, EntityBareJid room) throws Exception {
		try {
			mgr.getRoomInfo(room);
			return true;
		} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException e) {
			return false;
		}
	}

	/** Sends body (a PushMsg body) from system@yxx.local to toLocal@yxx.local (stored while offline). */
	public static synchronized void sendPush(String toLocal, String body) {
		try {
			XMPPTCPConnection s = session(SYSTEM);
			s.sendStanza(s.getStanzaFactory().buildMessageStanza().to(jid(toLocal))
					.ofType(Message.Type.normal).setBody(body).build());
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("sendPush " + toLocal + ": " + e, e);
		}
	}

	/** Sends body as a push to every member of the room (the room's own history stays untouched). */
	public static synchronized void sendRoomPush(String roomLocal, String body) {
		try {
			XMPPTCPConnection s = session(SYSTEM);
			MultiUserChat muc = MultiUserChatManager.getInstanceFor(s)
					.getMultiUserChat(JidCreate.entityBareFrom(roomLocal.toLowerCase(Locale.ROOT) + "@" + MUC));
			List<Affiliate> all = new ArrayList<Affiliate>(muc.getMembers());
			all.addAll(muc.getAdmins());
			all.addAll(muc.getOwners());
			for (Affiliate a : all) {
				Jid j = a.getJid();
				if (j != null && j.getLocalpartOrNull() != null && !SYSTEM.equals(j.getLocalpartOrNull().toString())) {
					sendPush(j.getLocalpartOrNull().toString(), body);
				}
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("sendRoomPush " + roomLocal + ": " + e, e);
		}
	}

	/** A logged-in session of the user that sends no presence (so it never shows as online). */
	private static XMPPTCPConnection session(String local) {
		local = local.toLowerCase(Locale.ROOT);
		XMPPTCPConnection c = sessions.get(local);
		if (c != null && c.isAuthenticated()) {
			return c;
		}
		if (SYSTEM.equals(local) && !passwords.containsKey(SYSTEM)) {
			ensureUser(SYSTEM, UUID.randomUUID().toString());
		}
		String pw = passwords.get(local);
		if (pw == null) {
			throw new IllegalStateException("XmppAdmin.ensureUser(" + local + ", ...) was not called");
		}
		try {
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(HOST)).setPort(PORT)
					.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(local, pw)
					.setResource("stub-admin").setSendPresence(false).build());
			c.connect().login();
			sessions.put(local, c);
			return c;
		} catch (Exception e) {
			throw new IllegalStateException("XMPP login " + local + ": " + e, e);
		}
	}

	private static Roster roster(XMPPTCPConnection c) throws Exception {
		Roster r = Roster.getInstanceFor(c);
		if (!r.isLoaded()) {
			r.reloadAndWait();
		}
		return r;
	}

	private static BareJid jid(String local) throws Exception {
		return JidCreate.bareFrom(local.toLowerCase(Locale.ROOT) + "@" + DOMAIN);
	}

	private static void await(BooleanSupplier done, String what) throws InterruptedException {
		if (!await(done, WAIT_MS)) {
			throw new IllegalStateException("timeout: " + what);
		}
	}

	private static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	private static File dataDir() {
		String d = System.getProperty("yxx.prosody.data");
		if (d == null) {
			d = System.getenv("YXX_PROSODY_DATA");
		}
		return new File(d != null ? d : "/tmp/yxx-prosody");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
