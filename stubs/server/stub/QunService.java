/*
 * Keeps groups in State.quns as a map from member id to level. After every membership change it
 * calls Im.ensureRoom, and affected users get system pushes. Joining depends on jrfs. With jrfs 2,
 * an invite adds the user at once; otherwise it stores an invite Request. With jrfs 0, an
 * application joins at once; otherwise it stores an apply Request for the owner. Answering a
 * request checks its kind, the addressee (or an admin of level 2 or more for applications) and
 * that it is still unanswered, then marks both pushes handled. Kick removes only members whose
 * level is below the caller's.
 */
package stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;

import eb.dao.paging.PagingResultSetData;

/**
 * Groups (lx 0) and discussions (lx 1): IMCQunService. Member levels: 9 owner, 2 admin, 0 member.
 * Each group is a members-only XMPP room kept in step with the members.
 */
public class QunService extends Handler
{
	public QunService(State st)
	{
		super(st);
	}

	private IM_Qun bean(State.Qun q, boolean expand)
	{
		IM_Qun b = new IM_Qun();
		b.setQid(q.qid);
		b.setMc(q.mc);
		b.setLx(q.lx);
		b.setQms(q.qms);
		b.setCjr(q.cjr);
		b.setCjsj(q.cjsj);
		if (expand)
			b.setMember(members(q));
		return b;
	}

	private List<IM_Qun_Member> members(State.Qun q)
	{
		List<IM_Qun_Member> r = new ArrayList<IM_Qun_Member>();
		for (Map.Entry<String, Short> e : q.members.entrySet())
		{
			IM_Qun_Member m = new IM_Qun_Member();
			m.setQid(q.qid);
			m.setUserid(e.getKey());
			State.User u = st.user(e.getKey());
			m.setXm(u == null ? e.getKey() : u.xm);
			m.setJb(e.getValue());
			r.add(m);
		}
		return r;
	}

	private State.Qun qun(String qid) throws Exception
	{
		State.Qun q = qid == null ? null : st.quns.get(qid.trim());
		if (q == null)
			throw refuse("群不存在");
		return q;
	}

	private State.Qun myQun(String qid, State.User me) throws Exception
	{
		State.Qun q = qun(qid);
		if (!q.members.containsKey(me.userid))
			throw refuse("您不是该群成员");
		return q;
	}

	private void notify(State.Qun q, String type, String nr, String to)
	{
		PushMsg pm = PushService.sys(type, nr);
		pm.addParam("qid", q.qid);
		PushService.push(st, to, pm);
	}

	private static String[] ids(String userIds)
	{
		return userIds == null ? new String[0] : userIds.split("[,;]");
	}

	public IM_Qun getQun(String qunId) throws Exception
	{
		me();
		State.Qun q = qunId == null ? null : st.quns.get(qunId);
		return q == null ? null : bean(q, true);
	}

	public List<IM_Qun> listQunAndDiscus(String userId, boolean expand) throws Exception
	{
		State.User me = me();
		List<IM_Qun> r = new ArrayList<IM_Qun>();
		for (State.Qun q : st.quns.values())
			if (q.members.containsKey(me.userid))
				r.add(bean(q, expand));
		return r;
	}

	public List<IM_Qun_Member> listQunMember(String qunId) throws Exception
	{
		return members(myQun(qunId, me()));
	}

	/** Creates a group of the caller (owner) and the given members; returns its qid. */
	public String addQun(IM_Qun b) throws Exception
	{
		State.User me = me();
		if (b == null || empty(b.getMc()))
			throw refuse("请输入群名称");
		State.Qun q = new State.Qun();
		q.qid = st.newId("q");
		q.mc = b.getMc().trim();
		q.lx = b.getLx();
		q.jrfs = b.getJrfs();
		q.qms = b.getQms() == null ? "" : b.getQms();
		q.cjr = me.userid;
		q.cjsj = new Timestamp(System.currentTimeMillis());
		q.members.put(me.userid, (short) 9);
		if (b.getMember() != null)
			for (IM_Qun_Member m : b.getMember())
				if (st.user(m.getUserid()) != null && !q.members.containsKey(m.getUserid()))
					q.members.put(m.getUserid(), (short) 0);
		st.quns.put(q.qid, q);
		Im.ensureRoom(st, q);
		for (String u : q.members.keySet())
			if (!u.equals(me.userid))
				notify(q, "qun_create", me.xm + "创建了" + q.mc + "，您已加入", u);
		return q.qid;
	}

	/** The owner dissolves the group. */
	public void removeQun(String qunId) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		if (q.members.get(me.userid) != 9)
			throw refuse("只有群主才能解散该群");
		st.quns.remove(q.qid);
		List<String> was = new ArrayList<String>(q.members.keySet());
		q.members.clear();
		Im.ensureRoom(st, q);
		for (String u : was)
			if (!u.equals(me.userid))
				notify(q, "qun_remove", q.mc + "已被群主解散", u);
	}

	public void leave(String qunId) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		if (q.members.get(me.userid) == 9)
			throw refuse("群主不能退出该群，请解散该群");
		st.removeQunMember(q, me.userid);
		Im.ensureRoom(st, q);
		for (Map.Entry<String, Short> e : q.members.entrySet())
			if (e.getValue() == 9)
				notify(q, "qun_modify", me.xm + "退出了" + q.mc, e.getKey());
	}

	/** An owner or admin removes members (admins only plain members). */
	public void kick(String qunId, String userIds) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		short myJb = q.members.get(me.userid);
		if (myJb != 9 && myJb != 2)
			throw refuse("只有群主和管理员才能移除成员");
		for (String id : ids(userIds))
		{
			Short jb = q.members.get(id.trim());
			if (jb == null)
				continue;
			if (jb >= myJb)
				throw refuse("不能移除该成员");
			st.removeQunMember(q, id.trim());
			notify(q, "qun_remove", "您已被移出" + q.mc, id.trim());
		}
		Im.ensureRoom(st, q);
	}

	/** Invites users into a group; each gets a qun_member_invite push answering through its sqid. */
	public void inviteJoinQun(String qunId, String userIds, String reason) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		for (String id : ids(userIds))
		{
			State.User u = st.user(id.trim());
			if (u == null || q.members.containsKey(u.userid))
				continue;
			if (q.jrfs == 2)
			{
				q.members.put(u.userid, (short) 0);
				Im.ensureRoom(st, q);
				notify(q, "qun_create", me.xm + "邀请您加入" + q.mc + "，您已加入", u.userid);
				continue;
			}
			State.Request r = request("invite", me.userid, u.userid, q, reason);
			PushMsg pm = PushService.sys("qun_member_invite", empty(reason) ? me.xm + "邀请您加入" + q.mc : reason);
			pm.addParam("sqid", r.sqid);
			pm.addParam("qid", q.qid);
			pm.addParam("fid", me.userid);
			r.pushId = PushService.push(st, u.userid, pm).id;
		}
	}

	private State.Request request(String kind, String from, String to, State.Qun q, String reason)
	{
		State.Request r = new State.Request();
		r.sqid = st.newId("sq");
		r.kind = kind;
		r.from = from;
		r.to = to;
		r.qid = q.qid;
		r.reason = reason == null ? "" : reason;
		st.requests.put(r.sqid, r);
		return r;
	}

	private State.Request answer(String kind, String sqid, boolean agreed, String pushId, State.User me) throws Exception
	{
		State.Request r = st.requests.get(sqid);
		if (r == null || !kind.equals(r.kind))
			throw refuse("申请不存在");
		State.Qun q = qun(r.qid);
		boolean mine = r.to.equals(me.userid) || ("apply".equals(kind) && q.members.getOrDefault(me.userid, (short) 0) >= 2);
		if (!mine)
			throw refuse("无权处理该申请");
		if (r.state != 0)
			throw refuse("该申请已经处理过了");
		r.state = (short) (agreed ? 1 : 2);
		PushService.handled(st, me, r.pushId, r.state);
		PushService.handled(st, me, pushId, r.state);
		return r;
	}

	/** The invitee answers (arg 0 = sqid, last arg = push id). */
	public void agreeInviteJoinQun(String sqid, boolean agreed, String reason, String pushId) throws Exception
	{
		State.User me = me();
		State.Request r = answer("invite", sqid, agreed, pushId, me);
		State.Qun q = qun(r.qid);
		if (agreed)
		{
			q.members.putIfAbsent(me.userid, (short) 0);
			Im.ensureRoom(st, q);
			notify(q, "qun_member_invite_pass", me.xm + "接受邀请加入了" + q.mc, r.from);
		}
		else
			notify(q, "qun_member_invite_refuse", me.xm + "拒绝加入" + q.mc, r.from);
	}

	/** Asks to join a group; the owner gets a qun_member_join_find push. */
	public void applyJoinQun(String qunId, String reason) throws Exception
	{
		State.User me = me();
		State.Qun q = qun(qunId);
		if (q.lx != 0)
			throw refuse("群不存在");
		if (q.members.containsKey(me.userid))
			throw refuse("您已经是该群成员");
		String owner = null;
		for (Map.Entry<String, Short> e : q.members.entrySet())
			if (e.getValue() == 9)
				owner = e.getKey();
		if (owner == null)
			throw refuse("群不存在");
		if (q.jrfs == 0)
		{
			q.members.put(me.userid, (short) 0);
			Im.ensureRoom(st, q);
			notify(q, "qun_member_invite_pass", "您已加入" + q.mc, me.userid);
			return;
		}
		State.Request r = request("apply", me.userid, owner, q, reason);
		PushMsg pm = PushService.sys("qun_member_join_find", me.xm + "申请加入" + q.mc + "," + r.reason);
		pm.addParam("sqid", r.sqid);
		pm.addParam("qid", q.qid);
		pm.addParam("fid", me.userid);
		r.pushId = PushService.push(st, owner, pm).id;
	}

	/** The owner (or an admin) answers an application (arg 0 = sqid, last arg = push id). */
	public void agreeApplyJoinQun(String sqid, boolean agreed, String reason, String pushId) throws Exception
	{
		State.User me = me();
		State.Request r = answer("apply", sqid, agreed, pushId, me);
		State.Qun q = qun(r.qid);
		if (agreed)
		{
			q.members.putIfAbsent(r.from, (short) 0);
			Im.ensureRoom(st, q);
			notify(q, "qun_member_invite_pass", "您已加入" + q.mc, r.from);
		}
		else
			notify(q, "qun_member_join_refuse", "加入" + q.mc + "的申请未通过", r.from);
	}

	/** Adds users to a discussion at once; each gets discus_join. */
	public void inviteJoinDiscus(String qunId, String userIds) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		List<String> added = new ArrayList<String>();
		for (String id : ids(userIds))
			if (st.user(id.trim()) != null && q.members.putIfAbsent(id.trim(), (short) 0) == null)
				added.add(id.trim());
		Im.ensureRoom(st, q);
		for (String u : added)
			notify(q, "discus_join", me.xm + "邀请您加入" + q.mc, u);
	}

	/** One page of a group's chat (same rows and paging as the one-to-one history). */
	public PagingResultSetData queryHistoryQunMessage(String qunId, boolean isNewer, long timestamp, int count) throws Exception
	{
		State.User me = me();
		State.Qun q = myQun(qunId, me);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Im.Row row : Im.history(st, me, q.qid, null, timestamp, isNewer, count))
			rows.add(new Object[] { row.body, row.time, row.nick, row.id });
		return page(new String[] { "content", "send_time", "sender_id", "packet_id" }, rows);
	}
}
