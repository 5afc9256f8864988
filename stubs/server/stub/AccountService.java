package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.znpc.main.shared.model.TRegister;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.cache.CacheEntry;
import eb.user.model.TUser;

/**
 * Accounts: LoginService, UserService, RegisterService, RegisterQyService, YxxIndexService,
 * PwdRetrieveService, XzUserService and the server caches (CacheService).
 */
public class AccountService extends Handler
{
	private final Random random = new Random();

	public AccountService(State st)
	{
		super(st);
	}

	/** Signs in by user id (or mobile / e-mail); the token is the session key and the XMPP password. */
	public TUser login(String userid, String password) throws Exception
	{
		if (empty(userid) || empty(password))
			throw refuse("用户名和密码不能为空");
		State.User u = st.user(userid.trim());
		for (State.User x : st.users.values())
			if (u == null && (userid.trim().equals(x.mobile) || userid.trim().equalsIgnoreCase(x.email)))
				u = x;
		if (u == null || !u.pwd.equals(password))
			throw refuse("用户名或密码错误");
		if (u.token == null)
			u.token = UUID.randomUUID().toString().replace("-", "");
		Im.provisionUser(st, u);
		return new TUser(u.userid, u.xm, u.token, u.uty, u.role);
	}

	/** A one-time single-sign-on id for the caller. */
	public String createRpcSsoLogin(String appcs) throws Exception
	{
		return PortalService.newRpcid(st, me(), null, appcs);
	}

	public int changePassword(String userid, String oldPwd, String newPwd) throws Exception
	{
		State.User u = me();
		if (!u.userid.equals(userid) || oldPwd == null || !u.pwd.equals(oldPwd) || empty(newPwd))
			return 0;
		u.pwd = newPwd;
		return 1;
	}

	/** 1 changed, 0 failed, -1 the mobile or e-mail belongs to someone else. */
	public int changeMobileEmail(String userid, String password, String tel, String email) throws Exception
	{
		State.User u = me();
		if (!u.userid.equals(userid) || (password != null && !u.pwd.equals(password)) || (empty(tel) && empty(email)))
			return 0;
		for (State.User x : st.users.values())
			if (x != u && ((!empty(tel) && tel.trim().equals(x.mobile)) || (!empty(email) && email.trim().equalsIgnoreCase(x.email))))
				return -1;
		if (!empty(tel))
			u.mobile = tel.trim();
		if (!empty(email))
			u.email = email.trim();
		return 1;
	}

	/** true sends the user to the screen that sets mobile and e-mail: the user has neither. */
	public boolean showSetupMobiEmail() throws Exception
	{
		State.User u = me();
		return empty(u.mobile) && empty(u.email);
	}

	public boolean isRegisterAccount(String account)
	{
		return !empty(account) && st.user(account.trim()) != null;
	}

	public boolean isRegisterMobile(String mobile)
	{
		for (State.User x : st.users.values())
			if (!empty(mobile) && mobile.trim().equals(x.mobile))
				return true;
		return false;
	}

	public boolean isRegisterEmail(String email)
	{
		for (State.User x : st.users.values())
			if (!empty(email) && email.trim().equalsIgnoreCase(x.email))
				return true;
		return false;
	}

	/** Registers a parent account (the self-service sign-up of this platform). */
	public void doRegister(TRegister r) throws Exception
	{
		if (r == null || empty(r.getAccount()) || empty(r.getPwd()))
			throw refuse("请完整填写注册信息");
		if (isRegisterAccount(r.getAccount()))
			throw refuse("账号已被注册");
		if (isRegisterMobile(r.getMobile()))
			throw refuse("手机号码已被注册");
		if (isRegisterEmail(r.getEmail()))
			throw refuse("电子邮箱已被注册");
		State.User u = new State.User();
		u.userid = r.getAccount().trim();
		u.xm = empty(r.getUsername()) ? u.userid : r.getUsername();
		u.pwd = r.getPwd();
		u.mobile = r.getMobile() == null ? "" : r.getMobile().trim();
		u.email = r.getEmail() == null ? "" : r.getEmail().trim();
		u.uty = TUser.UTY_PARENT;
		u.role = "家长";
		u.xxmc = r.getXxmc() == null ? "" : r.getXxmc();
		u.xmppPwd = UUID.randomUUID().toString().replace("-", "");
		st.users.put(u.userid, u);
	}

	/** The regions (each with its server URL), in order. */
	public List<TRegister_qy> getRegQys(int zt) throws Exception
	{
		List<TRegister_qy> r = new ArrayList<TRegister_qy>();
		for (int i = 0; i < st.regions.length(); i++)
		{
			JSONObject o = st.regions.getJSONObject(i);
			TRegister_qy q = new TRegister_qy();
			q.setQymc(o.getString("qymc"));
			q.setQyurl(st.expand(o.getString("qyurl")));
			q.setImAppID(o.getString("imAppID"));
			q.setPxh(o.getString("pxh"));
			r.add(q);
		}
		return r;
	}

	/** "0" new password sent by e-mail, "1" by SMS, else the reason as text. */
	public String sendPwd2MobileOrEmail(String userid, String mobile, String email)
	{
		State.User u = empty(userid) ? null : st.user(userid.trim());
		if (u == null)
			return "用户不存在";
		if (empty(mobile) && empty(email))
			return "请输入手机号码或电子邮箱";
		boolean byMail = !empty(email) && email.trim().equalsIgnoreCase(u.email);
		if (!byMail && (empty(mobile) || !mobile.trim().equals(u.mobile)))
			return "用户名与手机号码或电子邮箱不匹配";
		u.pwd = String.format("%06d", random.nextInt(1000000));
		String to = byMail ? u.email : u.mobile;
		// In this stub the new password is not actually delivered: the recipient and message text
		// are appended to st.outbox and written to the server log.
		st.outbox.add(new String[] { to, "您的新密码是" + u.pwd });
		PlatformServer.log("new password of " + u.userid + " sent to " + to);
		return byMail ? "0" : "1";
	}

	/** Grades of a user: maps with "njh" (Short) and "mc". */
	public List<Map<String, Object>> queryNjs(String userid) throws Exception
	{
		me();
		State.User u = st.user(userid);
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		if (u == null)
			return r;
		for (int i = 0; i < st.grades.length(); i++)
		{
			JSONObject g = st.grades.getJSONObject(i);
			if (u.njs.contains((short) g.getInt("njh")))
			{
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("njh", Short.valueOf((short) g.getInt("njh")));
				m.put("mc", g.getString("mc"));
				r.add(m);
			}
		}
		return r;
	}

	/**
	 * Server cache contents by implementation class name: the system parameters
	 * ("module.group.name"), the school stages (XdcodeCache) and the subjects (KmClientCache).
	 */
	public List<CacheEntry<?, ?>> values(String implClassName) throws Exception
	{
		List<CacheEntry<?, ?>> r = new ArrayList<CacheEntry<?, ?>>();
		if ("eb.cache.android.SysparamCache".equals(implClassName))
		{
			r.add(new CacheEntry<String, String>("im.app.domain", st.imdomain));
			r.add(new CacheEntry<String, String>("im.app.prefix", st.imappid + "_"));
		}
		else if ("com.dortavo.yxx.android.cache.XdcodeCache".equals(implClassName))
			for (int i = 0; i < st.xds.length(); i++)
			{
				JSONObject o = st.xds.getJSONObject(i);
				short xdh = (short) o.getInt("xdh");
				r.add(new CacheEntry<Short, XdcodeCache.Xdcode>(xdh, new XdcodeCache.Xdcode(xdh, o.getString("mc"), o.optBoolean("current"))));
			}
		else if ("com.dortavo.yxx.android.cache.KmClientCache".equals(implClassName))
			for (Iterator<String> it = st.kms.keys(); it.hasNext();)
			{
				String k = it.next();
				r.add(new CacheEntry<String, String>(k, st.kms.getString(k)));
			}
		else
			throw refuse("没有缓存: " + implClassName);
		return r;
	}
}
