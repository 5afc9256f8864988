package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for the Android host: Robolectric runs the app, and this class does what Android itself would do
 * around it. It starts the activities the app asks for, hands IMService the intents the app starts it with and
 * its binder for bindService, grants permissions the user accepts, returns activity results to their callers,
 * and reads what a screen shows. The start (stub.Start) and the tests drive the app through it.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<Activity> stack = new ArrayList<>();
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
	private int startId;
	/** The user's answer to a permission request. */
	public boolean grantPermissions = true;

	public AppHost() {
		endProcess(false); // the Application has started: its message receiver stays
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false); // as Android: unbinding is no disconnect
		ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
		services.put(IMService.class.getName(), im);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
				im.get().onBind(new Intent(app, IMService.class)));
	}

	/** Launches an activity as Android does for an intent (create, start, resume, visible). */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		Intent it = intent == null ? new Intent(app, cls) : intent.setClass(app, cls);
		Activity below = top();
		if (below != null && stopped.add(below))
			controllers.get(below).pause().stop(); // covered by the new screen, as on Android
		if (below != null && noHistory(below)) {
			below.finish(); // android:noHistory: left as soon as it is covered
			controllers.get(below).destroy();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		stack.add(c.get());
		controllers.put(c.get(), c);
		return c.get();
	}

	/** The top activity that has not finished. */
	public Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).isFinishing() && !stack.get(i).isDestroyed())
				return stack.get(i);
		}
		return null;
	}

	/** Runs the main looper, delivers started services, pending activity starts and results, and grants the
	 * permissions that are asked, until the condition holds or the time runs out. */
	public boolean pump(long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = step();
			if (until != null && until.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return until == null;
			if (!moved)
				sleep(40);
		}
	}

	public void pump(long millis) {
		pump(millis, null);
	}

	private boolean step() {
		boolean moved = false;
		Intent svc;
		while ((svc = shadowApp.getNextStartedService()) != null) {
			startService(svc);
			moved = true;
		}
		while ((svc = shadowApp.getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(svc.getComponent().getClassName());
			if (c != null) {
				c.destroy();
				awaitNull(c.get(), "conn", 5000);
			}
			moved = true;
		}
		for (Activity a : new ArrayList<>(stack)) {
			ShadowActivity sa = shadowOf(a);
			ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
			if (req != null && answered.add(req) && !a.isFinishing()) {
				String[] perms = req.requestedPermissions;
				int code = req.requestCode;
				int[] answers = new int[perms.length];
				if (grantPermissions)
					shadowApp.grantPermissions(perms);
				else
					java.util.Arrays.fill(answers, android.content.pm.PackageManager.PERMISSION_DENIED);
				System.out.println("PERMISSIONS asked by " + a.getClass().getSimpleName() + ": "
						+ String.join(", ", perms) + (grantPermissions ? " -> granted" : " -> refused"));
				a.onRequestPermissionsResult(code, perms, answers);
				moved = true;
			}
		}
		// Every start is logged in both of Robolectric's lists, which hand the latest first; the starts are
		// launched in their order (startActivities: the last on top). The caller waiting for a result is the top
		// screen at the time of the start.
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty()) {
			List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
			while ((next = shadowOf(stack.get(0)).getNextStartedActivityForResult()) != null) {
				shadowApp.getNextStartedActivity();
				starts.add(0, next);
			}
			if (starts.isEmpty())
				break;
			Activity caller = top();
			for (ShadowActivity.IntentForResult start : starts) {
				Activity child = launchFor(start.intent);
				if (child != null && caller != null && start.requestCode >= 0)
					results.put(child, new Object[] { caller, start.intent, start.requestCode });
			}
			moved = true;
		}
		for (Activity child : new ArrayList<>(results.keySet())) {
			if (child.isFinishing()) {
				Object[] r = results.remove(child);
				ShadowActivity sc = shadowOf(child);
				shadowOf((Activity) r[0]).receiveResult((Intent) r[1], sc.getResultCode(), sc.getResultIntent());
				moved = true;
			}
		}
		Activity t = top();
		if (t != null && resumeIfStopped(t))
			moved = true;
		return moved;
	}

	private final Map<Activity, Object[]> results = new HashMap<>();

	private boolean noHistory(Activity a) {
		try {
			return (a.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0 || (app.getPackageManager()
					.getActivityInfo(a.getComponentName(), 0).flags & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A screen that is on top again after the ones above it finished comes back, as on Android. */
	private boolean resumeIfStopped(Activity a) {
		if (!stopped.remove(a))
			return false;
		controllers.get(a).restart().start().resume().visible();
		return true;
	}
	private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	@SuppressWarnings("unchecked")
	private Activity launchFor(Intent intent) {
		if (intent.getComponent() == null)
			return null; // outside the app (browser, dialer ...): the host only records it
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				for (Activity a : stack) {
					if (cls.isInstance(a) && !a.isFinishing() && !a.isDestroyed()) { // brought to front, as Android does
						Activity below = top();
						if (below != null && below != a && stopped.add(below))
							controllers.get(below).pause().stop();
						stack.remove(a);
						stack.add(a);
						controllers.get(a).newIntent(intent);
						resumeIfStopped(a);
						return a;
					}
				}
			}
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		try {
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				c = Robolectric.buildService(cls, intent).create();
				services.put(name, c);
			}
			c.get().onStartCommand(intent, 0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the app's process: its services stop and its static state goes (Robolectric keeps one class loader for
	 * all tests, Android starts each process afresh).
	 */
	public void shutdown() {
		com.dortavo.jsxx.imc.android.IMManager.stopService();
		pump(1000);
		for (ServiceController<? extends Service> c : services.values()) {
			Service svc = c.get();
			c.destroy();
			awaitNull(svc, "conn", 5000); // the XMPP link closes on the service's own thread
		}
		services.clear();
		endProcess(true);
	}

	/** Clears the app's static state; also done when a host starts, after any work the last one left running. */
	private static void endProcess(boolean receiver) {
		try {
			eb.client.LoginUser.user = null;
			eb.client.ParamProviderFactory.getParamProvider().setImDomain(null);
			eb.client.ParamProviderFactory.getParamProvider().setImAppID(null);
			String[] statics = { "com.dortavo.jsxx.imc.android.IMManager.im",
					receiver ? "com.dortavo.jsxx.imc.android.IMManager.msgHandler" : "com.dortavo.jsxx.imc.android.IMManager.im",
					"com.dortavo.jsxx.imc.android.IMDatabaseManger.sIMDBHelper",
					"com.dortavo.yxx.android.db.DBHelperChat.sInstance", "com.dortavo.yxx.android.db.DBHelperSession.mInstance",
					"com.dortavo.yxx.android.db.TongZhiDBHelper.sInstance",
					"com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository.sInstance",
					"com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository.sInstance",
					"com.dortavo.yxx.android.hd.hh.chat.v2.ChatMessageRepository.sInstance",
					"com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiRepository.sInstance", "eb.android.AppParam.instance" };
			for (String s : statics) {
				int dot = s.lastIndexOf('.');
				java.lang.reflect.Field f = Class.forName(s.substring(0, dot)).getDeclaredField(s.substring(dot + 1));
				f.setAccessible(true);
				f.set(null, null);
			}
			java.lang.reflect.Field map = eb.cache.android.AndroidCache.class.getDeclaredField("map");
			map.setAccessible(true);
			for (Object cache : new Object[] { com.dortavo.yxx.android.cache.IMFriendCache.cache,
					com.dortavo.yxx.android.cache.IMQunAndDiscusCache.cache, com.dortavo.yxx.android.cache.PushTypeCache.cache })
				map.set(cache, new java.util.LinkedHashMap<>());
			java.lang.reflect.Field online = com.dortavo.yxx.android.cache.IMFriendCache.class.getDeclaredField("online");
			online.setAccessible(true);
			((java.util.Set<?>) online.get(com.dortavo.yxx.android.cache.IMFriendCache.cache)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void awaitNull(Object o, String field, long millis) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			long end = System.currentTimeMillis() + millis;
			while (f.get(o) != null && System.currentTimeMillis() < end)
				sleep(50);
		} catch (NoSuchFieldException e) {
			// a service without a link
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	/** Waits until an activity of the class is on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T await(Class<T> cls, long millis) {
		pump(millis, () -> cls.isInstance(top()));
		Activity t = top();
		if (!cls.isInstance(t))
			throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is " + describe(t));
		return (T) t;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** What a screen shows: its class and title, then each visible text (EditText hints in brackets). */
	public static String describe(Activity a) {
		if (a == null)
			return "(no screen)";
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		if (a.getTitle() != null)
			sb.append(" \"").append(a.getTitle()).append('"');
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		sb.append(": ").append(String.join(" | ", texts));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			texts.clear();
			collect(d.getWindow().getDecorView(), texts);
			sb.append("\n  DIALOG: ").append(String.join(" | ", texts));
		}
		String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		if (toast != null)
			sb.append("\n  TOAST: ").append(toast);
		return sb.toString();
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence t = tv.getText();
			if (t != null && t.length() > 0)
				out.add(t.toString());
			else if (v instanceof EditText && tv.getHint() != null)
				out.add("[" + tv.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
