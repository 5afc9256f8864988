package com.dortavo.yxx.android;

import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AppHost;
import stub.Start;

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
}
