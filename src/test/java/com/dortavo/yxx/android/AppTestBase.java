package com.dortavo.yxx.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dortavo.yxx.android.hd.hh.v2.HuDongHuihuaFragment;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;

import eb.client.RpcCall;
import eb.client.RpcResult;
import eb.user.model.TUser;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppHost;
import stub.PlatformServer;
import stub.Start;
import stub.State;

/** Runs the app under Robolectric against the stand-in platform server (started once) and prosody. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppHost host;

	@BeforeClass
	public static void servers() throws Exception {
		Start.ensureServer();
	}

	@Before
	public void createHost() {
		host = new AppHost();
	}

	@After
	public void endHost() {
		host.shutdown();
	}

	/** Opens the login form (permissions granted by the user) and signs in as the program does. */
	protected MyLoginActivity loginForm() {
		MyLoginActivity login = host.launch(MyLoginActivity.class, null);
		host.pump(10000, () -> login.findViewById(R.id.btLogin) != null);
		return login;
	}

	protected MainActivity signIn(String user, String password) {
		MyLoginActivity login = loginForm();
		AppHost.type(login, R.id.edUserId, user);
		AppHost.type(login, R.id.edPwd, password);
		AppHost.click(login, R.id.btLogin);
		return host.await(MainActivity.class, 20000);
	}

	/** Pumps the app with its clock running (delayed reloads and refreshes come due). */
	protected boolean run(long ms, BooleanSupplier until) {
		return host.pump(ms, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return until != null && until.getAsBoolean();
		});
	}

	/** A thread of one of the class's inner classes runs (a repository's background load). */
	protected static boolean running(Class<?> outer) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith(outer.getName() + "$"))
					return true;
		return false;
	}

	/** The user pulls the list down (the pull's end: the list's refresh listener). */
	@SuppressWarnings("unchecked")
	protected static void pullDown(eb.android.view.pulltorefresh.library.PullToRefreshListView v) throws Exception {
		java.lang.reflect.Field f = eb.android.view.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("onRefreshListener");
		f.setAccessible(true);
		((eb.android.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>) f.get(v)).onRefresh(v);
	}

	/** Whether a main-screen tab draws its red dot (unread). */
	protected static boolean redDotDrawn(android.view.View tab) {
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, tab.getWidth()),
				Math.max(1, tab.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		tab.draw(c);
		org.robolectric.shadows.ShadowCanvas sc = shadowOf(c);
		for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++)
			if (sc.getDrawnCircle(i).paint.getColor() == android.graphics.Color.RED)
				return true;
		return false;
	}

	/** Taps the interaction tab's menu button and then the row named entry; answers the rows' names. */
	protected List<String> interactionMenu(MainActivity main, String entry) {
		AppHost.click(main, R.id.ccit_indicator_two);
		run(2000, () -> main.findViewById(R.id.hd_pager) != null);
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof com.dortavo.yxx.android.hd.HdTabFrament)
				f.getView().findViewById(R.id.btchoose).performClick();
		android.widget.ListView rows = (android.widget.ListView) shadowOf(host.app).getLatestPopupWindow().getContentView();
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			names.add(((com.android.controls.popmenu.TitleMenuBean) rows.getAdapter().getItem(i)).getName());
		org.junit.Assert.assertTrue(entry + " not in " + names, names.contains(entry));
		rows.performItemClick(null, names.indexOf(entry), names.indexOf(entry));
		return names;
	}

	/** Opens the interaction tab's conversation page of the main screen. */
	protected HuDongHuihuaFragment sessions(MainActivity main) {
		AppHost.click(main, R.id.ccit_indicator_two);
		run(2000, () -> main.findViewById(R.id.hd_pager) != null);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.hd_pager)).setCurrentItem(1, false);
		run(3000, () -> find(main.getSupportFragmentManager().getFragments()) != null);
		HuDongHuihuaFragment f = find(main.getSupportFragmentManager().getFragments());
		run(3000, () -> f.getView() != null);
		return f;
	}

	private static HuDongHuihuaFragment find(List<Fragment> fs) {
		for (Fragment f : fs) {
			if (f instanceof HuDongHuihuaFragment)
				return (HuDongHuihuaFragment) f;
			HuDongHuihuaFragment t = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Calls the stand-in platform server as another device does, with the token (null: none). */
	protected static Object rpc(String token, String service, String method, String[] types, Object... args) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(PlatformServer.baseUrl() + "/rpc").openConnection();
		c.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
			out.writeObject(new RpcCall(service, method, types, args, token));
		}
		try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
			RpcResult r = (RpcResult) in.readObject();
			if (r.error != null)
				throw new Exception(r.error);
			return r.value;
		}
	}

	/** The session token the platform server gives the user on another device. */
	protected static String token(String user) throws Exception {
		return ((TUser) rpc(null, "eb.user.LoginService", "login", new String[] { "java.lang.String", "java.lang.String" },
				user, "123456")).getToken();
	}

	/** A plain XMPP client of the user (the other side of a chat), signed in to prosody with the password. */
	protected static XMPPTCPConnection xmpp(String userid, String password, String resource) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("yxx.local").setHostAddress(InetAddress.getByName("127.0.0.1"))
				.setPort(Integer.getInteger("yxx.prosody.port", 5222)).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword("yxx_" + userid, password).setResource(resource).build());
		c.connect().login();
		return c;
	}

	/** The same, signed in with a session token of the platform server. */
	protected static XMPPTCPConnection xmpp(String userid, String resource) throws Exception {
		return xmpp(userid, token(userid), resource);
	}

	/** The first push the platform server holds for the user whose body names the type, null when none. */
	protected static State.Push pushTo(String user, String type) {
		for (State.Push p : PlatformServer.current().getState().pushes)
			if (p.to.equals(user) && p.body.contains(type))
				return p;
		return null;
	}

	/**
	 * Runs the action with System.exit refused (the refusal ends the action, as the exit ends the process) and
	 * answers the status of the first exit asked for, null when none was.
	 */
	protected static Integer exitStatus(Runnable action) {
		Integer[] status = { null };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				if (status[0] == null)
					status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			action.run();
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
