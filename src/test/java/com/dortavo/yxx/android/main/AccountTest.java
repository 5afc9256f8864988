/*
 * Covers two account flows against the stub platform server. A user with no mobile set is sent
 * after login to the screen for setting mobile and e-mail, where a number another user already has
 * is refused and a fresh one is saved in the server state. The safe exit from the third tab must
 * end the process with status 0, unbind the IM service, log the IM client out, drop the token and
 * mark the app as logged out. Server state that a test changes is reset in a finally block.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.dortavo.jsxx.imc.android.IM;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.login.MyLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** Set mobile and e-mail after login, safe exit. */
public class AccountTest extends AppTestBase {

	/**
	 * Pumps for up to 15 s until the activity's described text contains the text, then asserts so
	 * that a failure message shows what was on screen instead.
	 */
	private void see(Activity a, String text) {
		host.pump(15000, () -> AppHost.describe(a).contains(text));
		assertTrue("expected \"" + text + "\" on " + AppHost.describe(a), AppHost.describe(a).contains(text));
	}

	/**
	 * Assumes the most recent dialog is an AlertDialog and clicks its positive button, as the user
	 * confirms.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void userWithoutMobileSetsThemAndATakenOneIsRefused() {
		// The server's record for t002 is kept so the finally block can empty its mobile and
		// e-mail again even when an assertion fails partway through.
		State.User t002 = PlatformServer.current().getState().user("t002");
		try {
			MyLoginActivity login = loginForm();
			AppHost.type(login, R.id.edUserId, "t002");
			AppHost.type(login, R.id.edPwd, "123456");
			AppHost.click(login, R.id.btLogin);
			SetEmailMobile set = host.await(SetEmailMobile.class, 20000);
			AppHost.type(set, R.id.ed_tel, "13800000001"); // t001's
			AppHost.click(set, R.id.bt_change_pwd_ok);
			// The first number belongs to another user, so saving must fail with the duplicate
			// message and leave the screen open for a second try.
			see(set, "手机号码或邮箱有重复");
			AppHost.type(set, R.id.ed_tel, "13900000002");
			AppHost.type(set, R.id.ed_email, "zhang@school.example");
			AppHost.click(set, R.id.bt_change_pwd_ok);
			see(set, "修改手机号码邮箱成功");
			confirm();
			host.await(MainActivity.class, 10000);
			assertEquals("13900000002", t002.mobile);
			assertEquals("zhang@school.example", t002.email);
		} finally {
			t002.mobile = "";
			t002.email = "";
		}
	}

	/**
	 * A failed binder call counts as not logged in, so the pump conditions keep polling instead of
	 * throwing.
	 */
	private static boolean logined(IM im) {
		try {
			return im.isLogined();
		} catch (RemoteException e) {
			return false;
		}
	}

	@Test
	public void safeExitStopsImClearsTheSessionAndOpensTheLoginForm() {
		MainActivity main = signIn("t001", "123456");
		// Binds straight to the IM service through the host and wraps the binder in the AIDL proxy
		// so the test can poll the login state.
		IM im = IM.Stub.asInterface(host.service(IMService.class).onBind(null));
		assertTrue(host.pump(20000, () -> logined(im)));
		AppHost.click(main, R.id.ccit_indicator_three);
		host.pump(5000, () -> main.findViewById(R.id.exit) != null);
		AppHost.click(main, R.id.exit);
		see(main, "确实要退出系统吗");
		// exitStatus runs the block and reports the process exit status it triggers; confirming
		// the dialog and pumping 500 ms must give status 0.
		assertEquals(Integer.valueOf(0), exitStatus(() -> {
			confirm();
			host.pump(500);
		}));
		MyLoginActivity login = host.await(MyLoginActivity.class, 10000);
		// Waits for both the login form and the unbinding of the IM service, so the checks that
		// follow cannot race either one.
		host.pump(10000, () -> login.findViewById(R.id.btLogin) != null && host.service(IMService.class) == null);
		assertNotNull(login.findViewById(R.id.btLogin)); // no auto-login after logging out
		assertNull(host.service(IMService.class));
		// The proxy taken before the exit is still polled; a RemoteException from it counts as
		// logged out.
		assertTrue(host.pump(10000, () -> !logined(im)));
		assertNull(ClientLoginUser.getToken());
		assertTrue(AppParam.getInstance().isLogout());
	}
}
