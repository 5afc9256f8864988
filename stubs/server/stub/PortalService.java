/*
 * Answers portal calls from the shared State. An rpcid is a random dash-free UUID kept with the
 * user, app id and parameter, and ssoPage later turns it into a page that redirects at once. App
 * lists are filtered by sysid, with defaults for missing fields. Plays are counted per channel,
 * and only the user who played may record the duration. ssoPage and detailPage lock State
 * themselves because the HTTP handler calls them outside RPC dispatch.
 */
package stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import com.dortavo.cms.shared.model.T_Cms_Info;

import eb.sso.service.SsoApp;

/**
 * The home portal: apps and single sign-on (SsoService, the ssologin.do page), news
 * (NoticeInfoService, h5/detail.jsp) and video play statistics (ZzxxService).
 */
public class PortalService extends Handler
{
	public PortalService(State st)
	{
		super(st);
	}

	static String newRpcid(State st, State.User u, String appid, String appcs)
	{
		String id = UUID.randomUUID().toString().replace("-", "");
		st.rpcids.put(id, new String[] { u.userid, appid, appcs });
		return id;
	}

	public String genRpcid(String appid, String appcs) throws Exception
	{
		return newRpcid(st, me(), appid, appcs);
	}

	/** The apps of a system for the Android home page, in their order. */
	public List<SsoApp> listAndroidApp(String sysid) throws Exception
	{
		me();
		List<SsoApp> r = new ArrayList<SsoApp>();
		for (int i = 0; i < st.apps.length(); i++)
		{
			JSONObject o = st.apps.getJSONObject(i);
			if (!o.getString("sysid").equals(sysid))
				continue;
			SsoApp a = new SsoApp();
			a.setAppid(o.getString("appid"));
			a.setLx((short) o.getInt("lx"));
			a.setDkfs((short) o.optInt("dkfs", 0));
			a.setMc(o.getString("mc"));
			a.setTs(o.optString("ts", ""));
			a.setDz(st.expand(o.getString("dz")));
			a.setTb(st.expand(o.optString("tb", "")));
			a.setPxh(o.optInt("pxh", i));
			a.setBz(o.optString("bz", ""));
			a.setCs(o.optString("cs", null));
			a.setFl(o.optString("fl", ""));
			a.setGjz(o.optString("gjz", ""));
			a.setPts(o.optString("pts", "ar"));
			a.setXts(o.optString("xts", ""));
			a.setBbh(o.optInt("bbh", 1));
			a.setMs(o.optString("ms", ""));
			a.setXzdz(st.expand(o.optString("xzdz", "")));
			a.setWz(o.optString("wz", "2"));
			r.add(a);
		}
		return r;
	}

	/** Counts a play of a channel; returns the play record id. */
	public String addBoFangShu(String pingdaoID) throws Exception
	{
		State.User me = me();
		String id = st.newId("bf");
		st.plays.put(id, new String[] { me.userid, pingdaoID, "0" });
		st.playCounts.merge(pingdaoID, 1, Integer::sum);
		return id;
	}

	/** Records how long (seconds) the play went on. */
	public void updateBoFanf(String bofangId, int time) throws Exception
	{
		State.User me = me();
		String[] p = bofangId == null ? null : st.plays.get(bofangId);
		if (p == null || !p[0].equals(me.userid))
			throw refuse("播放记录不存在");
		p[2] = String.valueOf(time);
	}

	public T_Cms_Info getInfo(String infoId) throws Exception
	{
		me();
		JSONObject o = st.newsItem(infoId);
		if (o == null)
			return null;
		T_Cms_Info t = new T_Cms_Info();
		t.setId(o.getString("id"));
		t.setBt(o.getString("bt"));
		t.setNr(o.getString("nr"));
		t.setFbsj(Timestamp.valueOf(o.getString("fbsj")));
		return t;
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The page behind ssologin.do: who the rpcid signs in and where it leads (null: unknown). */
	String ssoPage(String rpc, String url) throws Exception
	{
		synchronized (st)
		{
			String[] r = rpc == null ? null : st.rpcids.get(rpc);
			State.User u = r == null ? null : st.user(r[0]);
			if (u == null)
				return "<html><body><p>登录凭证无效或已过期</p></body></html>";
			return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + esc(url)
					+ "\"><title>单点登录</title></head><body><p>用户: " + esc(u.xm) + " (" + esc(u.userid) + ")</p>"
					+ "<p>目标: <a href=\"" + esc(url) + "\">" + esc(url) + "</a></p></body></html>";
		}
	}

	/** The news page h5/detail.jsp?xxid= (null: unknown item). */
	String detailPage(String xxid) throws Exception
	{
		synchronized (st)
		{
			JSONObject o = xxid == null ? null : st.newsItem(xxid);
			if (o == null)
				return null;
			return "<html><head><meta charset=\"utf-8\"><title>" + esc(o.getString("bt")) + "</title></head><body><h3>"
					+ esc(o.getString("bt")) + "</h3><p>" + esc(o.getString("fbsj")) + "</p>" + o.getString("nr") + "</body></html>";
		}
	}
}
