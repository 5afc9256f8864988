/*
 * Keeps one XMPP session for the stored user and turns what arrives into ordered broadcasts to the
 * app. onStartCommand records the user in the "imservice" preferences and queues close and login
 * on a single worker thread; login builds the connection, hooks message and roster listeners,
 * rejoins remembered rooms and hands over messages stored in earlier sessions. Each incoming
 * message passes through onMessage, which drops duplicates, stores it and calls deliver; deliver
 * and sendNext send one broadcast at a time and post a notification unless a receiver declines it.
 * The binder lets the app send, join rooms, set names and notification options, and stop or
 * reconnect.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.msg.NrHelper;

import eb.io.PropertyReader;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP link (Smack). Started by IMManager with extras domain, userid (= appid_userid) and token
 * (the password); host and port come from the AppServer settings imhost/import. Every received
 * chat, group, push and presence stanza goes to the app as an ordered broadcast
 * (MsgReceiveHandlers.getBroadcastAction(pkg), extra "msg" = IMMsg.encode()); a receipt (type 6)
 * follows each sent message. Group rooms are joined with the nick appid_userid. Messages from
 * system@domain are pushes (type 4). A message the app does not show gets a notification.
 */
public class IMService extends Service {
	private static final String TAG = "IMService";
	private static final String PREFS = "imservice";
	/**
	 * One id for all notifications, so each new one replaces the last and the text shows a count
	 * instead.
	 */
	private static final int NOTIFY_ID = 0x1e01;
	private static final String CHANNEL = "im";
	/**
	 * Messages whose sender local part equals this are treated as pushes.
	 */
	private static final String SYSTEM = "system";

	/**
	 * Runs close, login and join one after another in the order posted, so a queued close finishes
	 * before the login queued after it.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Used only to delay send receipts by 500 ms.
	 */
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Serializes login and close, which are reached from the worker thread and from binder calls.
	 */
	private final Object lock = new Object();
	/**
	 * Room JIDs to rejoin at each login; saved under "rooms" in the preferences whenever the set
	 * is written back.
	 */
	private final Set<String> rooms = Collections.synchronizedSet(new LinkedHashSet<String>());
	/**
	 * Messages waiting for broadcast; guarded, together with sending, by its own monitor.
	 */
	private final LinkedList<IMMsg> outbox = new LinkedList<IMMsg>();
	/** Packet ids of the latest received messages. */
	private final Map<String, Boolean> received = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			// Keeps the 1000 most recently inserted ids: adding the 1001st evicts the oldest, so
			// duplicate detection covers only that window and starts empty in each process.
			return size() > 1000;
		}
	});
	/**
	 * True while a broadcast is in flight, so only one sendNext chain runs at a time.
	 */
	private boolean sending;
	/**
	 * Set only after a successful login and cleared by close; readers copy it to a local before
	 * use.
	 */
	private volatile XMPPTCPConnection conn;
	/**
	 * Persisted as "exit"; while true, login refuses to connect, also after a sticky restart.
	 */
	private volatile boolean exit;
	private String domain, imUser, token, userId;
	/**
	 * Milliseconds of the last received message or closed session; rooms joined later ask for
	 * history since then.
	 */
	private long lastSeen;
	private IMDatabaseManger db;
	private SharedPreferences prefs;

	/**
	 * Replaced whole by binder calls; lookups fall back to the raw id when a name is missing.
	 */
	private volatile Map<String, String> userNames = new HashMap<String, String>();
	private volatile Map<String, String> qunNames = new HashMap<String, String>();
	private int nmIcon;
	private String nmAction, nmTitle;
	private boolean nmRing = true, nmShake = true;
	/**
	 * Notifications since the last resetNotify; guarded by the service's own monitor.
	 */
	private int notifyCount;

	@Override
	public void onCreate() {
		super.onCreate();
		db = new IMDatabaseManger(this);
		prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// Restoring from preferences lets a sticky restart with a null intent log the same user
		// back in.
		setUser(prefs.getString("domain", null), prefs.getString("userid", null), prefs.getString("token", null));
		exit = prefs.getBoolean("exit", false);
		lastSeen = prefs.getLong("lastSeen", 0);
		rooms.addAll(prefs.getStringSet("rooms", Collections.<String>emptySet()));
	}

	private void setUser(String domain, String imUser, String token) {
		this.domain = domain;
		// userId is cut from the value as given, so "yxx_Tom" gives imUser "yxx_tom" but userId
		// "Tom".
		this.imUser = imUser == null ? null : imUser.toLowerCase();
		this.token = token;
		this.userId = IMMsg.getAppUserid(imUser);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the sticky service; the stored user is then
		// kept.
		String u = intent == null ? null : intent.getStringExtra("userid");
		if (u != null && intent.getStringExtra("token") != null) {
			String d = intent.getStringExtra("domain");
			// A different user or a new token both force the old session to close before the next
			// login.
			boolean other = !u.equalsIgnoreCase(imUser) || !intent.getStringExtra("token").equals(token);
			if (other) {
				// Only a switch between two known users forgets the rooms and history point; a
				// first start keeps what onCreate restored.
				if (imUser != null && !u.equalsIgnoreCase(imUser)) {
					rooms.clear();
					lastSeen = 0;
				}
				worker.execute(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
			setUser(d, u, intent.getStringExtra("token"));
			exit = false;
			// token here is already the new one set just above.
			prefs.edit().putString("domain", d).putString("userid", u).putString("token", token)
					.putBoolean("exit", false).putStringSet("rooms", new HashSet<String>(rooms))
					.putLong("lastSeen", lastSeen).apply();
		}
		if (!exit && imUser != null) {
			// Queued behind any close, so it runs against the new credentials.
			worker.execute(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
			startService(new Intent(this, KeepAliveService.class));
		}
		// The system restarts the service after it is killed, calling this again with a null
		// intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		// shutdown still runs the queued close, while shutdownNow drops receipts not yet
		// delivered.
		worker.shutdown();
		timer.shutdownNow();
		super.onDestroy();
	}

	/** Connects and logs in unless logged in already; true when logged in. */
	private boolean login() {
		synchronized (lock) {
			if (exit || imUser == null || token == null) {
				return false;
			}
			XMPPTCPConnection c = conn;
			if (c != null && c.isAuthenticated()) {
				return true;
			}
			// Drops any half-open or dead connection before building a new one.
			close();
			// messages of earlier sessions the app has not taken yet (taken before new ones arrive)
			List<IMMsg> pending = db.queryUnReceivedMessages(userId, domain);
			try {
				PropertyReader pr = new PropertyReader("AppServer");
				String host = pr.getString("imhost");
				String port = pr.getString("import");
				XMPPTCPConnectionConfiguration cfg = XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(domain)
						.setHostAddress(InetAddress.getByName(host == null ? "127.0.0.1" : host))
						.setPort(port == null ? 5222 : Integer.parseInt(port.trim()))
						.setSecurityMode(SecurityMode.disabled)
						.setUsernameAndPassword(imUser, token)
						.setResource(resource())
						.build();
				c = new XMPPTCPConnection(cfg);
				final XMPPTCPConnection fc = c;
				c.addAsyncStanzaListener(new StanzaListener() {
					@Override
					public void processStanza(Stanza s) {
						// The filter passes only message stanzas, so the cast holds.
						onMessage(fc, (Message) s);
					}
				}, StanzaTypeFilter.MESSAGE);
				final Roster roster = Roster.getInstanceFor(c);
				roster.addRosterListener(new AbstractRosterListener() {
					@Override
					public void presenceChanged(Presence p) {
						BareJid b = p.getFrom().asBareJid();
						// Asks the roster for the bare JID's combined presence, so a friend online
						// on another resource still reads "1".
						boolean on = roster.getPresence(b).isAvailable();
						deliver(new IMMsg(IMMsg.TYPE_PRESENCE, UUID.randomUUID().toString(), b.toString(),
								me(fc), on ? "1" : "0", userId));
					}
				});
				c.connect();
				c.login();
				// Published only after login succeeds, so join and the binder never get an
				// unauthenticated connection from here.
				conn = c;
			} catch (Exception e) {
				Log.w(TAG, "IM登录失败: " + imUser, e);
				if (c != null) {
					c.disconnect();
				}
				return false;
			}
			// Iterates a copy because join may remove a room the server refuses.
			for (String room : rooms.toArray(new String[0])) {
				join(room);
			}
			String pkg = getPackageName();
			// Sent only to this package, once per successful login and before the stored messages
			// below.
			sendBroadcast(new Intent("com.dortavo.jsxx.imc.android.refresh." + pkg).setPackage(pkg));
			for (IMMsg m : pending) {
				deliver(m);
			}
			return true;
		}
	}

	/** This installation's XMPP resource: other sessions of the user (other devices) stay online. */
	private String resource() {
		String r = prefs.getString("resource", null);
		if (r == null) {
			// For example "android-" plus the first 8 characters of a random UUID, created once
			// and then reused.
			r = "android-" + UUID.randomUUID().toString().substring(0, 8);
			prefs.edit().putString("resource", r).apply();
		}
		return r;
	}

	private void close() {
		synchronized (lock) {
			XMPPTCPConnection c = conn;
			conn = null;
			if (c != null) {
				// lastSeen is updated only when a session existed, so the next room join asks for
				// history since this disconnect.
				seen();
				c.disconnect();
			}
		}
	}

	private void seen() {
		lastSeen = System.currentTimeMillis();
		prefs.edit().putLong("lastSeen", lastSeen).apply();
	}

	private static String me(XMPPTCPConnection c) {
		return c.getUser() == null ? null : c.getUser().asBareJid().toString();
	}

	private void join(String room) {
		XMPPTCPConnection c = conn;
		// A room added while offline stays in rooms and is joined by the next login.
		if (c == null || !c.isAuthenticated()) {
			return;
		}
		try {
			MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(room));
			if (muc.isJoined()) {
				return;
			}
			MucEnterConfiguration.Builder b = muc.getEnterConfigurationBuilder(Resourcepart.from(imUser));
			// A user with no known lastSeen gets no room backlog; otherwise history since then,
			// whose repeats onMessage drops by id.
			if (lastSeen > 0) {
				b.requestHistorySince(new Date(lastSeen));
			} else {
				b.requestNoHistory();
			}
			muc.join(b.build());
		} catch (XMPPException.XMPPErrorException e) {
			Log.w(TAG, "不能加入群 " + room + ": " + e.getStanzaError());
			StanzaError.Condition why = e.getStanzaError().getCondition();
			if (why == StanzaError.Condition.forbidden || why == StanzaError.Condition.registration_required
					|| why == StanzaError.Condition.item_not_found || why == StanzaError.Condition.not_allowed) {
				// not (or no longer) a member: forget the room until the app joins it again
				rooms.remove(room);
				prefs.edit().putStringSet("rooms", new HashSet<String>(rooms)).apply();
			}
		} catch (Exception e) {
			// Other failures keep the room for the next login.
			Log.w(TAG, "加群失败: " + room, e);
		}
	}

	private void onMessage(XMPPTCPConnection c, Message m) {
		Jid from = m.getFrom();
		String id = m.getStanzaId();
		// An error reply to a sent stanza becomes a failed receipt for that id.
		if (m.getType() == Message.Type.error) {
			if (id != null && from != null) {
				receipt(c, id, from.asBareJid().toString(), false);
			}
			return;
		}
		String body = m.getBody();
		// Stanzas without a body are ignored and never stored.
		if (body == null || from == null) {
			return;
		}
		if (id == null) {
			// A random id keeps the message but can never match an earlier copy.
			id = UUID.randomUUID().toString();
		}
		DelayInformation delay = DelayInformation.from(m);
		IMMsg im;
		if (m.getType() == Message.Type.groupchat) {
			Resourcepart nick = from.getResourceOrNull();
			if (nick == null) {
				// Messages from the room itself carry no nick and are dropped.
				return;
			}
			if (delay == null && nick.toString().equalsIgnoreCase(imUser)) {
				// the room's copy of my own message: it reached the room
				receipt(c, id, from.asBareJid().toString(), true);
				return;
			}
			// from keeps the full room/nick JID so the sender can be read back from the nick.
			im = new IMMsg(IMMsg.TYPE_QUN, id, from.toString(), me(c), body, userId);
		} else if (from.getLocalpartOrNull() != null && SYSTEM.equals(from.getLocalpartOrNull().toString())) {
			im = new IMMsg(IMMsg.TYPE_PUSH, id, from.asBareJid().toString(), me(c), body, userId);
			PushMsg pm = new PushMsg();
			pm.setBody(body);
			// messagetype carries the push's ty, for example 21 for a task; a body that is not
			// JSON reads as ty 0.
			im.setMessagetype(pm.getTy());
		} else {
			im = new IMMsg(IMMsg.TYPE_CHAT, id, from.asBareJid().toString(), me(c), body, userId);
		}
		// Checked only once a message is built, so receipts and ignored stanzas never enter the
		// map.
		if (received.put(id, Boolean.TRUE) != null) {
			// the same stanza again (a resent stanza or room history): the app has it already
			return;
		}
		// Delayed stanzas such as history and offline messages keep their original stamp; live
		// ones get the receive time.
		im.setSendTime(new Timestamp(delay != null ? delay.getStamp().getTime() : System.currentTimeMillis()));
		// Stored before the broadcast; fireReceived later marks the row by packet id.
		db.saveMessage(im, userId, domain);
		seen();
		deliver(im);
	}

	/** Tells the app (after a short delay, so the sender's row carries the id) how a send went. */
	private void receipt(XMPPTCPConnection c, String packetId, String to, boolean ok) {
		final IMMsg r = new IMMsg(IMMsg.TYPE_SEND_STATUS, packetId, me(c), to, "", userId);
		r.setSendSuccess(ok);
		r.setSendTime(new Timestamp(System.currentTimeMillis()));
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				// Goes through deliver like any message, so it queues behind earlier broadcasts.
				deliver(r);
			}
		}, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Queues the message for the app. Broadcasts go out one at a time (the next one when the
	 * previous has passed all receivers), in arrival order.
	 */
	private void deliver(IMMsg m) {
		synchronized (outbox) {
			outbox.add(m);
			// Only the caller that flips sending from false starts sendNext; others just append
			// and the running chain picks them up.
			if (sending) {
				return;
			}
			sending = true;
		}
		sendNext();
	}

	private void sendNext() {
		final IMMsg m;
		synchronized (outbox) {
			m = outbox.poll();
			if (m == null) {
				sending = false;
				return;
			}
		}
		String pkg = getPackageName();
		Intent i = new Intent(MsgReceiveHandlers.getBroadcastAction(pkg));
		i.setPackage(pkg);
		i.putExtra(MsgReceiveHandlers.EXTRA_MSG, m.encode());
		// The final receiver runs after every app receiver, then calls sendNext again, chaining
		// broadcasts until the queue is empty.
		sendOrderedBroadcast(i, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Catching keeps the chain alive; an escaping exception would skip sendNext, leave
				// sending true and stall every later broadcast.
				try {
					Bundle b = getResultExtras(false);
					// No result extras means no receiver objected, so a notification is shown; a
					// receiver suppresses it by setting RESULT_NOTIFY to false.
					if (b == null || b.getBoolean(MsgReceiveHandlers.RESULT_NOTIFY, true)) {
						notifyMsg(m);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "通知失败", e);
				}
				sendNext();
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	private void notifyMsg(IMMsg m) {
		String who, text;
		if (m.isGrMessage()) {
			String u = IMMsg.getAppUserid(m.getFrom());
			// Messages whose sender is the logged-in user get no notification.
			if (u.equalsIgnoreCase(userId)) {
				return;
			}
			who = name(userNames, u);
			text = NrHelper.getSimpleContent(m.getBody(), userId);
		} else if (m.isQunMessage()) {
			String u = IMMsg.getUserIdFromQunMessageFrom(m.getFrom());
			if (u == null || u.equalsIgnoreCase(userId)) {
				return;
			}
			// The title is the room name and the text is prefixed with the member's name.
			who = name(qunNames, IMMsg.getReceiveId(m.getFrom()));
			text = name(userNames, u) + ": " + NrHelper.getSimpleContent(m.getBody(), userId);
		} else if (m.isPushMessage()) {
			PushMsg pm = new PushMsg();
			pm.setBody(m.getBody());
			who = pm.getTitle() != null ? pm.getTitle() : title();
			// Push text falls back from nr to des and is stripped of HTML.
			String nr = pm.getNr() != null ? pm.getNr() : pm.getDes();
			text = nr == null ? "" : Html.fromHtml(nr).toString();
		} else {
			// Presence, receipts and other types never notify.
			return;
		}
		if (text.isEmpty()) {
			return;
		}
		int count;
		synchronized (this) {
			// After three notices count is 3, so the title becomes the app label and the text
			// "您有3条新消息"; the first one shows sender and text.
			count = ++notifyCount;
		}
		String scheme = nmAction != null ? nmAction : "jsxx_" + getPackageName();
		// With no custom action the URI is for example "jsxx_<package>://0" for a personal chat;
		// the host is the IMMsg type.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + m.getType()));
		it.setPackage(getPackageName());
		it.putExtra("msg", m.encode());
		it.putExtra("single", count == 1);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a tap carries the
		// latest message.
		PendingIntent pi = PendingIntent.getActivity(this, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder nb;
		if (Build.VERSION.SDK_INT >= 26) {
			// Required from API 26; repeating the call for an existing channel id does not make a
			// second channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, title(), NotificationManager.IMPORTANCE_DEFAULT));
			nb = new Notification.Builder(this, CHANNEL);
		} else {
			nb = new Notification.Builder(this);
		}
		int defaults = (nmRing ? Notification.DEFAULT_SOUND : 0) | (nmShake ? Notification.DEFAULT_VIBRATE : 0);
		nb.setSmallIcon(nmIcon != 0 ? nmIcon : getApplicationInfo().icon != 0 ? getApplicationInfo().icon
						: android.R.drawable.stat_notify_chat)
				.setContentTitle(count == 1 ? who : title())
				.setContentText(count == 1 ? text : "您有" + count + "条新消息")
				.setTicker(who + ": " + text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(pi);
		nm.notify(NOTIFY_ID, nb.build());
		db.updateMessageToNotify(m.getPacketId());
	}

	private String title() {
		return nmTitle != null ? nmTitle : String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
	}

	private static String name(Map<String, String> names, String id) {
		String n = names.get(id);
		return n != null ? n : id;
	}

	private static boolean on(String setting) {
		// null and any value other than "0" or "false" (case-insensitive, trimmed) mean on; "
		// FALSE " gives off.
		return setting == null || !("0".equals(setting.trim()) || "false".equalsIgnoreCase(setting.trim()));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final IM.Stub binder = new IM.Stub() {
		@Override
		public void joinQun(final String roomJid) {
			// Preferences are rewritten only when the room is new; the join itself runs on the
			// worker.
			if (rooms.add(roomJid)) {
				prefs.edit().putStringSet("rooms", new HashSet<String>(rooms)).apply();
			}
			worker.execute(new Runnable() {
				@Override
				public void run() {
					join(roomJid);
				}
			});
		}

		@Override
		public void setUserNameMap(Map names) {
			userNames = new HashMap<String, String>(names);
		}

		@Override
		public void setQunNameMap(Map names) {
			qunNames = new HashMap<String, String>(names);
		}

		@Override
		public void setNotificationParam(int icon, String action, String title, String ring, String shark) {
			nmIcon = icon;
			nmAction = action;
			nmTitle = title;
			nmRing = on(ring);
			nmShake = on(shark);
		}

		@Override
		public void disconnect() {
			// Unlike setIsNormalStop this leaves exit false, so a later start or reConnection logs
			// in again.
			close();
		}

		@Override
		public void setIsNormalStop() {
			exit = true;
			// Persisted before closing so a sticky restart stays offline.
			prefs.edit().putBoolean("exit", true).apply();
			stopService(new Intent(IMService.this, KeepAliveService.class));
			close();
		}

		@Override
		public boolean isLogined() {
			XMPPTCPConnection c = conn;
			return c != null && c.isAuthenticated();
		}

		@Override
		public boolean reConnection() {
			// Runs on the caller's binder thread and waits on lock if the worker is logging in.
			return login();
		}

		@Override
		public Map getOnlineFriend() {
			Map<String, Integer> online = new HashMap<String, Integer>();
			XMPPTCPConnection c = conn;
			if (c != null && c.isAuthenticated()) {
				Roster roster = Roster.getInstanceFor(c);
				for (RosterEntry e : roster.getEntries()) {
					if (roster.getPresence(e.getJid()).isAvailable()) {
						// Keys are friends' bare JIDs with value 1; the map is empty while
						// offline.
						online.put(e.getJid().toString(), 1);
					}
				}
			}
			return online;
		}

		@Override
		public String sendMessage(String to, String body) {
			final XMPPTCPConnection c = conn;
			if (c == null || !c.isAuthenticated()) {
				throw new IllegalStateException("已离线");
			}
			try {
				EntityBareJid jid = JidCreate.entityBareFrom(to);
				// Rooms are told apart from users only by "@conference." in the address.
				boolean qun = to.contains("@conference.");
				if (qun) {
					// The room is added to the set and joined now on this thread if not joined
					// yet.
					rooms.add(jid.toString());
					join(jid.toString());
				}
				Message m = c.getStanzaFactory().buildMessageStanza().to(jid)
						.ofType(qun ? Message.Type.groupchat : Message.Type.chat).setBody(body).build();
				final String id = m.getStanzaId();
				final String target = jid.toString();
				boolean acked = false;
				// With stream management the receipt waits for the server's ack; group messages
				// get theirs from the room echo in onMessage.
				if (!qun && c.isSmEnabled()) {
					c.addStanzaIdAcknowledgedListener(id, new StanzaListener() {
						@Override
						public void processStanza(Stanza s) {
							receipt(c, id, target, true);
						}
					});
					acked = true;
				}
				c.sendStanza(m);
				if (!qun && !acked) {
					receipt(c, id, target, true);
				}
				// The caller matches later receipts by this stanza id.
				return id;
			} catch (Exception e) {
				// Any failure, including a malformed address, reaches the app as
				// IllegalStateException.
				throw new IllegalStateException("发送失败: " + e.getMessage(), e);
			}
		}

		@Override
		public void fireReceived(String packetId) {
			db.updateMessageToReceivedStatus(packetId);
		}

		@Override
		public void resetNotify() {
			synchronized (IMService.this) {
				// Zeroed under the monitor notifyMsg counts with, so the next notice again shows
				// single-message text.
				notifyCount = 0;
			}
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}

		@Override
		public boolean isExit() {
			return exit;
		}

		@Override
		public boolean pingServer() {
			XMPPTCPConnection c = conn;
			try {
				// false when offline, when the server does not answer, or on any exception.
				return c != null && c.isAuthenticated() && PingManager.getInstanceFor(c).pingMyServer(false);
			} catch (Exception e) {
				return false;
			}
		}
	};
}
