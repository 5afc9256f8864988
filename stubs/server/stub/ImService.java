package stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.dao.paging.PagingResultSetData;
import eb.user.model.TUser;

/**
 * Friends, friend requests, sessions and chat history (IMCService), head photos (IMCIconService)
 * and the people search (FriendsService).
 */
public class ImService extends Handler
{
	public ImService(State st)
	{
		super(st);
	}

	/** The caller's friend groups as a tree (organisation groups hold sub-groups), each with its friends. */
	public List<IM_Group> listFriend(String userId) throws Exception
	{
		return groups(me(), null);
	}

	private List<IM_Group> groups(State.User me, String parent)
	{
		List<IM_Group> r = new ArrayList<IM_Group>();
		for (State.FGroup g : st.groups)
			if (g.owner.equals(me.userid) && (parent == null ? g.parent == null : parent.equals(g.parent)))
			{
				IM_Group ig = new IM_Group();
				ig.setZid(g.zid);
				ig.setZm(g.zm);
				List<IM_Friend> fs = new ArrayList<IM_Friend>();
				for (String fid : g.friends)
				{
					State.User f = st.user(fid);
					if (f == null)
						continue;
					IM_Friend x = new IM_Friend();
					x.setFriendid(f.userid);
					x.setXm(f.xm);
					x.setZid(g.zid);
					x.setMobile(f.mobile);
					x.setBz(f.role);
					fs.add(x);
				}
				ig.setFriends(fs);
				List<IM_Group> sub = groups(me, g.zid);
				if (!sub.isEmpty())
					ig.setGroups(sub);
				r.add(ig);
			}
		return r;
	}

	/** Friend request to userId; the target gets a friend_find system push answering through sqid. */
	public void applyMakeFriend(String userId, String reason) throws Exception
	{
		State.User me = me();
		State.User to = st.user(st.appUserid(userId));
		if (to == null)
			throw refuse("用户不存在");
		if (to == me)
			throw refuse("不能添加自己为好友");
		if (st.friendsOf(me.userid).contains(to.userid))
			throw refuse("对方已经是您的好友");
		State.Request r = new State.Request();
		r.sqid = st.newId("sq");
		r.kind = "friend";
		r.from = me.userid;
		r.to = to.userid;
		r.reason = reason == null ? "" : reason;
		st.requests.put(r.sqid, r);
		PushMsg pm = PushService.sys("friend_find", me.xm + "请求添加您为好友," + r.reason);
		pm.addParam("sqid", r.sqid);
		pm.addParam("fid", me.userid);
		r.pushId = PushService.push(st, to.userid, pm).id;
	}

	/** Answer to a friend request: arg 0 is its sqid, the last the push that carried it. */
	public void agreeMakeFriend(String sqid, boolean agree, String reason, String pushId) throws Exception
	{
		State.User me = me();
		State.Request r = st.requests.get(sqid);
		if (r == null || !"friend".equals(r.kind) || !r.to.equals(me.userid))
			throw refuse("好友申请不存在");
		if (r.state != 0)
			throw refuse("该申请已经处理过了");
		r.state = (short) (agree ? 1 : 2);
		PushService.handled(st, me, r.pushId, r.state);
		PushService.handled(st, me, pushId, r.state);
		PushMsg pm;
		if (agree)
		{
			st.addFriend(me.userid, r.from);
			st.addFriend(r.from, me.userid);
			Im.makeFriends(st, me.userid, r.from);
			pm = PushService.sys("friend_pass", me.xm + "同意了您的好友申请");
		}
		else
			pm = PushService.sys("friend_refuse", me.xm + "拒绝了您的好友申请," + (reason == null ? "" : reason));
		pm.addParam("fid", me.userid);
		PushService.push(st, r.from, pm);
	}

	/** One entry per conversation of the caller (friend chats from the XMPP archive, then groups). */
	public List<IMMsg> listSessionAfterTime(String userId, long time) throws Exception
	{
		State.User me = me();
		Map<String, IMMsg> sessions = new LinkedHashMap<String, IMMsg>();
		for (Im.Row row : Im.history(st, me, null, null, time, true, 500))
		{
			String from = st.appUserid(row.from), to = st.appUserid(row.to);
			String peer = me.userid.equals(from) ? to : from;
			if (st.user(peer) == null || peer.equals(me.userid))
				continue;
			sessions.put(peer, session(peer, from, row, (short) 0));
		}
		List<IMMsg> r = new ArrayList<IMMsg>(sessions.values());
		for (State.Qun q : st.quns.values())
			if (q.members.containsKey(me.userid))
			{
				List<Im.Row> rows = Im.history(st, me, q.qid, null, time, true, 1);
				if (!rows.isEmpty())
				{
					Im.Row row = rows.get(rows.size() - 1);
					r.add(session(q.qid, st.appUserid(row.nick), row, (short) (q.lx == 1 ? 1 : 2)));
				}
			}
		r.sort((a, b) -> b.getSj().compareTo(a.getSj()));
		return r;
	}

	private static IMMsg session(String friendid, String sender, Im.Row row, short ty)
	{
		IMMsg m = new IMMsg();
		m.setFriendid(friendid);
		m.setSenderid(sender);
		m.setContent(row.body);
		m.setSj(new Timestamp(row.time));
		m.setTy(ty);
		return m;
	}

	/**
	 * One page of the chat between userId and friendId (IM ids without domain): timestamp 0 the
	 * latest, else older (isNewer false) or newer than it; rows content, send_time, sender_id,
	 * packet_id in time order.
	 */
	public PagingResultSetData queryHistoryMessage(String userId, String friendId, boolean isNewer, long timestamp, int count)
			throws Exception
	{
		State.User me = me();
		if (!me.userid.equals(st.appUserid(userId)))
			throw refuse("只能查看自己的聊天记录");
		String friend = st.appUserid(friendId);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Im.Row row : Im.history(st, me, null, st.imLocal(friend), timestamp, isNewer, count))
			rows.add(new Object[] { row.body, row.time, Im.local(row.from), row.id });
		return page(new String[] { "content", "send_time", "sender_id", "packet_id" }, rows);
	}

	public IM_Icon getMyIcon(String userId) throws Exception
	{
		me();
		State.User u = st.user(st.appUserid(userId));
		if (u == null || u.icon == null)
			return null;
		return icon(u);
	}

	public IM_Icon uploadMyIcon(String userId, byte[] data, String fileName) throws Exception
	{
		State.User me = me();
		if (!me.userid.equals(userId))
			throw refuse("只能修改自己的头像");
		if (data == null || data.length == 0)
			throw refuse("头像图片为空");
		me.icon = data;
		me.iconid = st.newId("icon");
		me.iconName = fileName;
		return icon(me);
	}

	private static IM_Icon icon(State.User u)
	{
		IM_Icon i = new IM_Icon();
		i.setIconid(u.iconid);
		i.setUserid(u.userid);
		i.setMc(u.iconName);
		i.setImg(u.icon);
		return i;
	}

	/**
	 * People whose id, name or mobile matches gjc, of the kinds in the bit mask lx (1 teachers,
	 * 2 students, 4 parents): [teachers, students, parents].
	 */
	@SuppressWarnings("rawtypes")
	public List[] queryFriends(String gjc, short lx) throws Exception
	{
		State.User me = me();
		List<Friend_js> js = new ArrayList<Friend_js>();
		List<Friend_xs> xs = new ArrayList<Friend_xs>();
		List<Friend_jz> jz = new ArrayList<Friend_jz>();
		String k = gjc == null ? "" : gjc.trim();
		for (State.User u : st.users.values())
		{
			if (k.isEmpty() || !(u.userid.equalsIgnoreCase(k) || u.xm.contains(k) || k.equals(u.mobile)))
				continue;
			// the caller is found only by their own id (a parent looking up their children)
			if (u == me && !u.userid.equalsIgnoreCase(k))
				continue;
			if (u.uty == TUser.UTY_TEACHER && (lx & 1) != 0)
			{
				Friend_js f = new Friend_js();
				f.setUserid(u.userid);
				f.setXm(u.xm);
				f.setXxmc(u.xxmc);
				List<TTeachBjSet> bjs = new ArrayList<TTeachBjSet>();
				if (u.bj != null)
				{
					TTeachBjSet b = new TTeachBjSet();
					b.setXdh((short) u.bj.getInt("xdh"));
					b.setNjh((short) u.bj.getInt("njh"));
					b.setBjh((short) u.bj.getInt("bjh"));
					b.setMc(u.bj.getString("mc"));
					b.setKmh(u.bj.optString("kmh", null));
					bjs.add(b);
				}
				f.setLsBj(bjs);
				js.add(f);
			}
			else if (u.uty == TUser.UTY_STUDENT && (lx & 2) != 0)
				xs.add(student(u));
			else if (u.uty == TUser.UTY_PARENT && (lx & 4) != 0)
			{
				Friend_jz f = new Friend_jz();
				f.setUserid(u.userid);
				f.setXm(u.xm);
				f.setXxmc(u.xxmc);
				List<Friend_xs> cs = new ArrayList<Friend_xs>();
				for (String c : u.children)
					if (st.user(c) != null)
						cs.add(student(st.user(c)));
				f.setLsXs(cs);
				jz.add(f);
			}
		}
		return new List[] { js, xs, jz };
	}

	private static Friend_xs student(State.User u) throws Exception
	{
		Friend_xs f = new Friend_xs();
		f.setUserid(u.userid);
		f.setXm(u.xm);
		f.setXxmc(u.xxmc);
		List<Tksbj> bjs = new ArrayList<Tksbj>();
		if (u.bj != null)
		{
			JSONObject o = u.bj;
			Tksbj b = new Tksbj();
			b.setXdh((short) o.getInt("xdh"));
			b.setBjh((short) o.getInt("bjh"));
			b.setMc(o.getString("mc"));
			bjs.add(b);
		}
		f.setLsBj(bjs);
		return f;
	}
}
