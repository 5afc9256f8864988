package stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.paging.PagingResultSetData;

/**
 * Push notices kept per user with read and handled state (the push part of IMCService); each new
 * one is also sent live over XMPP from the system account.
 */
public class PushService extends Handler
{
	public PushService(State st) throws Exception
	{
		super(st);
		JSONArray a = st.seedPushes;
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			PushMsg pm = new PushMsg();
			pm.setTy(o.getInt("ty"));
			pm.setTitle(o.getString("title"));
			pm.setNr(o.getString("nr"));
			if (o.has("des"))
				pm.setDes(o.getString("des"));
			JSONObject p = o.optJSONObject("params");
			for (Iterator<String> it = p == null ? null : p.keys(); it != null && it.hasNext();)
			{
				String k = it.next();
				pm.addParam(k, p.getString(k));
			}
			long t = Timestamp.valueOf(o.getString("time")).getTime();
			pm.setPushTime(new Timestamp(t));
			JSONArray to = o.getJSONArray("to");
			for (int j = 0; j < to.length(); j++)
				store(st, to.getString(j), pm, t);
		}
	}

	/** A system push (ty 0) of the given kind with the text nr ("content,remark"). */
	static PushMsg sys(String type, String nr)
	{
		PushMsg pm = new PushMsg();
		pm.setTy(0);
		pm.setSysType(type);
		pm.setTitle("系统通知");
		pm.setNr(nr);
		return pm;
	}

	private static State.Push store(State st, String to, PushMsg pm, long time)
	{
		State.Push p = new State.Push();
		p.id = st.newId("push");
		p.to = to;
		p.body = pm.getBody();
		p.ty = pm.getTy();
		p.pushTime = time;
		p.receiveTime = time;
		st.pushes.add(p);
		return p;
	}

	/** Stores the push for the user and sends it live (the stanza id is the push id). */
	static State.Push push(State st, String to, PushMsg pm)
	{
		long now = System.currentTimeMillis();
		pm.setPushTime(new Timestamp(now));
		State.Push p = store(st, to, pm, now);
		Im.sendPush(st, to, p.body, p.id);
		return p;
	}

	/** Marks the caller's push as handled (1 agreed, 2 refused) and read. */
	static void handled(State st, State.User me, String pushId, short operStatus)
	{
		for (State.Push p : st.pushes)
			if (p.id.equals(pushId) && p.to.equals(me.userid))
			{
				p.operStatus = operStatus;
				if (p.readTime == 0)
					p.readTime = System.currentTimeMillis();
			}
	}

	/** A notice from the caller to each listed user (ids in any IM form); returns the last push id. */
	public String pushMessage(PushMsg pm, List<String> m_px) throws Exception
	{
		me();
		String id = null;
		for (String u : m_px)
		{
			State.User to = st.user(st.appUserid(u));
			if (to == null)
				throw refuse("用户不存在: " + u);
			PushMsg one = new PushMsg();
			one.setBody(pm.getBody());
			id = push(st, to.userid, one).id;
		}
		return id;
	}

	public void readPushMsg(String pushid) throws Exception
	{
		State.User me = me();
		for (State.Push p : st.pushes)
			if (p.id.equals(pushid) && p.to.equals(me.userid))
			{
				if (p.readTime == 0)
					p.readTime = System.currentTimeMillis();
				return;
			}
		throw refuse("消息不存在");
	}

	/** The caller's pushes newer (isNewer) or older than timestamp; 0 = all. */
	private List<State.Push> mine(String userId, boolean isNewer, long timestamp) throws Exception
	{
		State.User me = me();
		if (!me.userid.equals(st.appUserid(userId)))
			throw refuse("只能查看自己的消息");
		List<State.Push> r = new ArrayList<State.Push>();
		for (State.Push p : st.pushes)
			if (p.to.equals(me.userid) && (timestamp <= 0 || (isNewer ? p.pushTime > timestamp : p.pushTime < timestamp)))
				r.add(p);
		r.sort((a, b) -> Long.compare(b.pushTime, a.pushTime));
		return r;
	}

	/** Categories of the caller's pushes: rows TY, NUMS (count). */
	public PagingResultSetData queryPushHistoryTys(String userId, boolean isNewer, long timestamp, int count) throws Exception
	{
		Map<Integer, Integer> n = new TreeMap<Integer, Integer>();
		for (State.Push p : mine(userId, isNewer, timestamp))
			n.merge(p.ty, 1, Integer::sum);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<Integer, Integer> e : n.entrySet())
			if (rows.size() < count)
				rows.add(new Object[] { e.getKey(), e.getValue() });
		return page(new String[] { "TY", "NUMS" }, rows);
	}

	/**
	 * Pushes of category ty, newest first: timestamp 0 the latest count, else the count nearest
	 * to it on the asked side.
	 */
	public PagingResultSetData queryPushHistoryByTy(String userId, boolean isNewer, long timestamp, int ty, int count)
			throws Exception
	{
		List<State.Push> all = new ArrayList<State.Push>();
		for (State.Push p : mine(userId, isNewer, timestamp))
			if (p.ty == ty)
				all.add(p);
		if (all.size() > count)
			all = timestamp > 0 && isNewer ? all.subList(all.size() - count, all.size()) : all.subList(0, count);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (State.Push p : all)
			rows.add(new Object[] { p.id, p.body, (short) (p.readTime > 0 ? 7 : 6), p.operStatus, p.readTime, p.receiveTime,
					p.pushTime });
		return page(new String[] { "id", "content", "status", "oper_status", "read_time", "receive_time", "push_time" }, rows);
	}
}
