package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in platform server's data: loaded from the seed file, changed by the RPC handlers.
 * Every RPC runs under this object's lock (see {@link PlatformServer}).
 */
public class State
{
	public static class User
	{
		public String userid, xm, pwd, mobile, email, role, xxmc, token;
		/** The XMPP password last set (the token once signed in). */
		public String xmppPwd;
		/** XMPP account, friendships and rooms are in place. */
		public boolean provisioned;
		public short uty;
		public List<Short> njs = new ArrayList<Short>();
		public List<String> children = new ArrayList<String>();
		/** The class: {xdh, njh, bjh, mc} (teacher: the class taught). */
		public JSONObject bj;
		public byte[] icon;
		public String iconid, iconName;
	}

	/** A friend group of one owner. */
	public static class FGroup
	{
		public String zid, owner, zm;
		/** The zid of the enclosing group (organisation tree), null for a root group. */
		public String parent;
		public List<String> friends = new ArrayList<String>();
	}

	public static class Qun
	{
		public String qid, mc, qms, cjr;
		public short lx;
		/** join mode: 0 anyone joins at once, 1 the owner decides, 2 invitees are in without accepting */
		public short jrfs;
		public Timestamp cjsj;
		/** userid -> jb (9 owner, 2 admin, 0 member), in joining order. */
		public LinkedHashMap<String, Short> members = new LinkedHashMap<String, Short>();
	}

	/** A pending friend or group request, answered through its sqid. */
	public static class Request
	{
		public String sqid, kind, from, to, qid, reason, pushId;
		public short state; // 0 pending, 1 agreed, 2 refused
	}

	/** A push notice stored for one user. */
	public static class Push
	{
		public String id, to, body;
		public int ty;
		public long pushTime, receiveTime, readTime;
		public short operStatus;
	}

	public static class Obj
	{
		public String id, name;
		public byte[] data;
		public boolean finished;
	}

	public static class Order
	{
		public String id, userid, memo, kind;
		public double money;
		public short zffs;
		public short zt; // 0 unpaid, 9 cancelled
		public List<String> items = new ArrayList<String>();
	}

	public final File seedFile;
	/** Settings: ids, IM domain and port, package, the announced version and its APK. */
	public final String appid, imappid, imdomain, imPort, pkg, apk, updateMsg;
	public int versionCode;
	public String versionName;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<FGroup> groups = new ArrayList<FGroup>();
	public final Map<String, Qun> quns = new LinkedHashMap<String, Qun>();
	public final Map<String, Request> requests = new HashMap<String, Request>();
	public final List<Push> pushes = new ArrayList<Push>();
	public final Map<String, Obj> objects = new HashMap<String, Obj>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** rpcid -> {userid, appid, appcs} for single sign-on. */
	public final Map<String, String[]> rpcids = new HashMap<String, String[]>();
	/** play record id -> {userid, pingdaoID, seconds}. */
	public final Map<String, String[]> plays = new LinkedHashMap<String, String[]>();
	/** Play counts per channel. */
	public final Map<String, Integer> playCounts = new HashMap<String, Integer>();
	/** Messages the server "sent" by e-mail or SMS: {to, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	public final JSONArray apps, regions, grades, news, providers, items, seedPushes, xds;
	/** Subjects: code -> name. */
	public final JSONObject kms;
	private int seq = 100;

	public State(File seedFile) throws Exception
	{
		this.seedFile = seedFile;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		JSONObject settings = seed.getJSONObject("settings");
		appid = settings.getString("appid");
		imappid = settings.getString("imappid");
		imdomain = settings.getString("imdomain");
		imPort = System.getProperty("yxx.prosody.port", settings.getString("import"));
		pkg = settings.getString("package");
		apk = settings.getString("apk");
		updateMsg = settings.optString("updateMsg", "");
		versionCode = settings.getInt("versionCode");
		versionName = settings.getString("versionName");
		apps = seed.getJSONArray("apps");
		regions = seed.getJSONArray("regions");
		grades = seed.getJSONArray("grades");
		news = seed.getJSONArray("news");
		providers = seed.getJSONArray("payProviders");
		items = seed.getJSONArray("items");
		seedPushes = seed.getJSONArray("pushes");
		xds = seed.getJSONArray("xds");
		kms = seed.getJSONObject("kms");
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.userid = o.getString("userid");
			u.xm = o.getString("xm");
			u.pwd = o.getString("pwd");
			u.mobile = o.optString("mobile", "");
			u.email = o.optString("email", "");
			u.uty = (short) o.getInt("uty");
			u.role = o.optString("role", "");
			u.xxmc = o.optString("xxmc", "");
			u.bj = o.optJSONObject("bj");
			JSONArray n = o.optJSONArray("njs");
			for (int j = 0; n != null && j < n.length(); j++)
				u.njs.add((short) n.getInt(j));
			JSONArray c = o.optJSONArray("children");
			for (int j = 0; c != null && j < c.length(); j++)
				u.children.add(c.getString(j));
			u.xmppPwd = UUID.randomUUID().toString().replace("-", "");
			users.put(u.userid, u);
		}
		a = seed.getJSONArray("friendGroups");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			FGroup g = new FGroup();
			g.zid = o.getString("zid");
			g.owner = o.getString("owner");
			g.zm = o.getString("zm");
			g.parent = o.optString("parent", null);
			JSONArray f = o.getJSONArray("friends");
			for (int j = 0; j < f.length(); j++)
				g.friends.add(f.getString(j));
			groups.add(g);
		}
		a = seed.getJSONArray("quns");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Qun q = new Qun();
			q.qid = o.getString("qid");
			q.mc = o.getString("mc");
			q.lx = (short) o.optInt("lx", 0);
			q.jrfs = (short) o.optInt("jrfs", 1);
			q.qms = o.optString("qms", "");
			q.cjr = o.optString("cjr", null);
			q.cjsj = Timestamp.valueOf(o.getString("cjsj"));
			JSONArray m = o.getJSONArray("members");
			for (int j = 0; j < m.length(); j++)
				q.members.put(m.getJSONObject(j).getString("userid"), (short) m.getJSONObject(j).getInt("jb"));
			quns.put(q.qid, q);
		}
	}

	/** A fresh id with the given prefix, unique for this server run. */
	public synchronized String newId(String prefix)
	{
		return prefix + (++seq) + Long.toString(System.currentTimeMillis() % 100000, 36);
	}

	public User user(String userid)
	{
		return userid == null ? null : users.get(userid);
	}

	public User userByToken(String token)
	{
		if (token == null)
			return null;
		for (User u : users.values())
			if (token.equals(u.token))
				return u;
		return null;
	}

	/** Friend ids of a user (all groups). */
	public List<String> friendsOf(String userid)
	{
		List<String> r = new ArrayList<String>();
		for (FGroup g : groups)
			if (g.owner.equals(userid))
				for (String f : g.friends)
					if (!r.contains(f))
						r.add(f);
		return r;
	}

	/** Adds friend to the owner's first group (creating "我的好友" when the owner has none). */
	public void addFriend(String owner, String friend)
	{
		if (friendsOf(owner).contains(friend))
			return;
		for (FGroup g : groups)
			if (g.owner.equals(owner))
			{
				g.friends.add(friend);
				return;
			}
		FGroup g = new FGroup();
		g.zid = newId("g");
		g.owner = owner;
		g.zm = "我的好友";
		g.friends.add(friend);
		groups.add(g);
	}

	public void removeQunMember(Qun q, String userid)
	{
		for (Iterator<String> it = q.members.keySet().iterator(); it.hasNext();)
			if (it.next().equals(userid))
				it.remove();
	}

	public JSONObject newsItem(String id) throws Exception
	{
		for (int i = 0; i < news.length(); i++)
			if (news.getJSONObject(i).getString("id").equals(id))
				return news.getJSONObject(i);
		return null;
	}

	/** A seed text with "{base}" replaced by this server's application URL. */
	public String expand(String s)
	{
		return s == null ? null : s.replace("{base}", PlatformServer.baseUrl());
	}

	/** IM local part (without domain, lower case as XMPP keeps it) of an app user id or group id. */
	public String imLocal(String userid)
	{
		return (imappid + "_" + userid).toLowerCase();
	}

	/** App user id from an IM id in any form: "yxx_t001", "yxx_t001@yxx.local/res" or "t001". */
	public String appUserid(String im)
	{
		if (im == null)
			return null;
		String s = im;
		int at = s.indexOf('@');
		if (at >= 0)
			s = s.substring(0, at);
		String p = imappid + "_";
		if (s.toLowerCase().startsWith(p.toLowerCase()))
			s = s.substring(p.length());
		for (String id : users.keySet())
			if (id.equalsIgnoreCase(s))
				return id;
		return s;
	}
}
