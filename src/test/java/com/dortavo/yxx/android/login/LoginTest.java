/*
 * Tests the region list, sign-in, automatic sign-in on a later start, registration, password
 * recovery and the update check against the stub platform server. Screens are read through
 * AppHost.describe dumps: see() waits up to 15 s for a text and asserts it, and find() locates a
 * view by class and text or hint where there is no id to use. Tests that change the stub server's
 * state, such as a user's password or the offered version, restore it in a finally block so later
 * tests see the seeded values.
 */
package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.setting.GuanyuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import eb.android.AppParam;
import eb.android.view.MyDialog;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import stub.AppHost;
import stub.PlatformServer;

/** Region list, login, auto-login, registration, password recovery, update check. */
public class LoginTest extends AppTestBase {

	private String see(Activity a, String text) {
		// Polls the dump for up to 15 s and then asserts on a fresh dump, so a timeout fails with
		// the whole screen text. The dump is returned for further checks.
		host.pump(15000, () -> AppHost.describe(a).contains(text));
		String shown = AppHost.describe(a);
		assertTrue("expected \"" + text + "\" on " + shown, shown.contains(text));
		return shown;
	}

	private static <T extends View> T find(View v, Class<T> cls, String text) {
		// Checks the view itself before its children, depth-first, and returns the first match. A
		// non-null text requires cls to be a TextView type, since the view is cast to TextView. An
		// EditText also matches by its hint.
		if (cls.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText()))
				|| (v instanceof EditText && text.equals(String.valueOf(((EditText) v).getHint())))))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (t != null)
					return t;
			}
		return null;
	}

	private static <T extends View> T find(Activity a, Class<T> cls, String text) {
		return find(a.getWindow().getDecorView(), cls, text);
	}

	@Test
	public void regionListComesFromTheServerAndFindsTheRegionByName() {
		MyLoginActivity login = loginForm();
		// Waits for the region list the server sends, whose first entry must be "本地".
		host.pump(10000, () -> login.qyList != null);
		assertEquals("本地", login.qyList.get(0).getQymc());
		assertEquals(PlatformServer.baseUrl(), AppParam.getInstance().getSpecAppUrl());
		AppHost.click(login, R.id.tv_zhmm);
		FoundPwd found = host.await(FoundPwd.class, 5000);
		Spinner sp = found.findViewById(R.id.sp_find_ped_qy);
		assertEquals("本地", sp.getSelectedItem());
		// The password-recovery spinner selects the same region, and within 2 s that choice is
		// stored in AppParam.
		host.pump(2000, () -> "本地".equals(AppParam.getInstance().getQy()));
		assertEquals("本地", AppParam.getInstance().getQy());
		found.onBackPressed();
		// Per the trailing note, a fresh login form after going back keeps the stored region.
		MyLoginActivity again = loginForm(); // the next start keeps the chosen region
		host.pump(10000, () -> again.qyList != null);
		assertEquals("本地", AppParam.getInstance().getQy());
	}

	@Test
	public void rightPasswordReachesMain() {
		MainActivity main = signIn("t001", "123456");
		assertEquals("t001", LoginUser.getUserid());
		assertEquals("t001", AppParam.getInstance().getRememberAccount());
		// The IM domain and app id come from the server during sign-in.
		assertEquals("yxx.local", ParamProviderFactory.getParamProvider().getImDomain());
		assertEquals("yxx", ParamProviderFactory.getParamProvider().getImAppID());
		assertFalse(main.isFinishing());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		MyLoginActivity login = loginForm();
		// Each press is refused in turn: first an empty user name, then an empty password, then a
		// wrong password, and the login form stays on top.
		AppHost.click(login, R.id.btLogin);
		see(login, "请输入用户名");
		AppHost.type(login, R.id.edUserId, "t001");
		AppHost.click(login, R.id.btLogin);
		see(login, "请输入密码");
		AppHost.type(login, R.id.edPwd, "654321");
		AppHost.click(login, R.id.btLogin);
		see(login, "用户名或密码错误");
		assertEquals(login, host.top());
	}

	@Test
	public void laterStartLogsInByItself() {
		signIn("t001", "123456");
		// Clears the session to stand for a new process. The "FirstLogin" flag is set to false so
		// that AppEntry takes the path for a later start and must reach MainActivity by itself
		// within 20 s.
		ClientLoginUser.setUser(null); // a new process has no session
		host.app.getSharedPreferences("FirstLogin", Context.MODE_PRIVATE).edit()
				.putBoolean(AppEntry.FIRSTLOGIN_KEY, false).commit();
		host.launch(AppEntry.class, null);
		MainActivity main = host.await(MainActivity.class, 20000);
		assertNotNull(main);
		assertEquals("t001", LoginUser.getUserid());
	}

	@Test
	public void registerRefusesATakenAccountThenRegistersAndLogsIn() {
		MyLoginActivity login = loginForm();
		AppHost.click(login, R.id.btReg);
		RegisterActitvty reg = host.await(RegisterActitvty.class, 5000);
		Spinner sp = find(reg, Spinner.class, null);
		// The region spinner fills from the server, and its first choice must be "本地".
		host.pump(10000, () -> sp.getCount() > 0);
		assertEquals("本地", sp.getSelectedItem());
		find(reg, EditText.class, "请输入真实姓名").setText("赵家长");
		find(reg, EditText.class, "请输入学校名称").setText("实验小学");
		find(reg, Button.class, "下一步").performClick();
		RegisterQrActivity qr = host.await(RegisterQrActivity.class, 5000);
		AppHost.type(qr, R.id.et_reg_qr_sjhm, "13900000009");
		AppHost.type(qr, R.id.et_reg_qr_dzyx, "zhao@home.example");
		AppHost.type(qr, R.id.et_reg_qr_dlzh, "t001");
		AppHost.type(qr, R.id.et_reg_qr_mm, "abc123");
		AppHost.type(qr, R.id.et_reg_qr_qrmm, "abc123");
		// Moving focus from the account field to the password field is what produces the
		// taken-account message for "t001".
		qr.findViewById(R.id.et_reg_qr_dlzh).requestFocus();
		qr.findViewById(R.id.et_reg_qr_mm).requestFocus();
		see(qr, "该账号已经注册！");
		// Submitting with the taken account is refused with the invalid-information message.
		AppHost.click(qr, R.id.btn_reg_qr_zc);
		see(qr, "注册信息有误请重新输入！");
		AppHost.type(qr, R.id.et_reg_qr_dlzh, "zhao01");
		qr.findViewById(R.id.et_reg_qr_dlzh).requestFocus();
		qr.findViewById(R.id.et_reg_qr_mm).requestFocus();
		// After the account is changed to "zhao01" and focus moves again, the marker
		// img_reg_qr_dlzh_sfcz must be GONE before submitting succeeds.
		host.pump(10000, () -> qr.findViewById(R.id.img_reg_qr_dlzh_sfcz).getVisibility() == View.GONE);
		AppHost.click(qr, R.id.btn_reg_qr_zc);
		see(qr, "完成注册！");
		MainActivity main = signIn("zhao01", "abc123");
		assertEquals("zhao01", LoginUser.getUserid());
		assertNotNull(main);
	}

	@Test
	public void passwordRecoveryShowsWhatTheServerAnswers() {
		MyLoginActivity login = loginForm();
		host.pump(10000, () -> login.qyList != null);
		AppHost.click(login, R.id.tv_zhmm);
		FoundPwd found = host.await(FoundPwd.class, 5000);
		AppHost.type(found, R.id.et_find_ped_yhm, "s001");
		AppHost.type(found, R.id.et_find_ped_sjh, "13800000001");
		AppHost.click(found, R.id.btn_find_ped_tj);
		// A user name and mobile that do not match are refused; the matching mobile gets a new
		// password sent.
		see(found, "用户名与手机号码或电子邮箱不匹配");
		AppHost.type(found, R.id.et_find_ped_sjh, "13800000002");
		try {
			AppHost.click(found, R.id.btn_find_ped_tj);
			see(found, "新密码已通过短信方式发送至您的手机");
			// The server must hold a changed password for s001.
			assertFalse("123456".equals(PlatformServer.current().getState().user("s001").pwd));
		} finally {
			// Puts s001's password back so later tests can still sign in with "123456".
			PlatformServer.current().getState().user("s001").pwd = "123456";
		}
	}

	@Test
	public void updateCheckOffersANewerVersionAndSaysWhenCurrent() {
		MainActivity main = signIn("t001", "123456");
		AppHost.click(main, R.id.ccit_indicator_three);
		host.pump(5000, () -> main.findViewById(R.id.layout_setting_gyyunpt) != null);
		AppHost.click(main, R.id.layout_setting_gyyunpt);
		Activity about = host.await(GuanyuActivity.class, 5000);
		about.findViewById(R.id.layout_guanyu_jcgx).performClick();
		// With the server's default version, the check reports that there is no new version.
		see(about, "没有检测到新版本或者更新已被取消");
		// Raising the server version to 2 ("2.0") makes the check open a MyDialog that offers the
		// update.
		PlatformServer.current().setVersion(2, "2.0");
		try {
			about.findViewById(R.id.layout_guanyu_jcgx).performClick();
			host.pump(10000, () -> ShadowDialog.getLatestDialog() instanceof MyDialog);
			String shown = see(about, "最新版本是: 2.0");
			assertTrue(shown, shown.contains("立即更新"));
		} finally {
			// Restores version 1 ("1.0") even when an assertion fails, so other tests see no
			// update.
			PlatformServer.current().setVersion(1, "1.0");
		}
	}
}
