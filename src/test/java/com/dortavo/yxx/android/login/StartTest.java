/*
 * Drives the app's start-up through the shared test host. A first launch of the entry activity
 * must reach the intro screen, and a second launch must reach the login form. The login form asks
 * for permissions and finishes building when the host grants them, or closes itself when the host
 * refuses.
 */
package com.dortavo.yxx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;

import org.junit.Test;

/** The start and the permission request. */
public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsIntroThenLaterLaunchesOpenLogin() {
		host.launch(AppEntry.class, null);
		InitAppActivity intro = host.await(InitAppActivity.class, 5000);
		assertNotNull(intro);
		// The same entry is launched again in the same test, and this time it must reach the login
		// form rather than the intro, so this test depends on the first launch having run.
		host.launch(AppEntry.class, null);
		MyLoginActivity login = host.await(MyLoginActivity.class, 5000);
		// Pumping until the login button exists lets the form finish building before its text
		// fields are looked up; the pump gives up after ten seconds.
		host.pump(10000, () -> login.findViewById(R.id.btLogin) != null);
		assertNotNull(login.findViewById(R.id.edUserId));
		assertNotNull(login.findViewById(R.id.edPwd));
	}

	@Test
	public void loginScreenAsksForPermissionsAndGoesOnWhenGranted() {
		MyLoginActivity login = loginForm();
		assertNotNull(login.findViewById(R.id.btLogin));
		assertEquals(PackageManager.PERMISSION_GRANTED,
				login.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
	}

	@Test
	public void refusedPermissionsCloseTheLoginScreen() {
		// Set before the launch so that the permission request the form starts comes back refused.
		host.grantPermissions = false;
		MyLoginActivity login = host.launch(MyLoginActivity.class, null);
		// The form must have started an activity for result with the permission helper's request
		// code, which is how it asks for the permissions.
		assertEquals(PermissionsUtil.REQUEST_CODE,
				shadowOf(login).peekNextStartedActivityForResult().requestCode);
		host.pump(5000, login::isFinishing);
		assertTrue(login.isFinishing());
	}
}
