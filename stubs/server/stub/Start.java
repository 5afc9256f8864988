package stub;

import android.app.Activity;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.login.AppEntry;
import com.dortavo.yxx.android.login.InitAppActivity;
import com.dortavo.yxx.android.login.MyLoginActivity;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): launches login.AppEntry with ZnpcApplication under Robolectric, against the
 * stand-in platform server (started here when it is not running) and prosody, and prints each screen it
 * reaches. Run with -Dapp.user=ID -Dapp.password=PWD to sign in and reach the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ensureServer();
		AppHost host = new AppHost();
		show(host.launch(AppEntry.class, null));
		Activity intro = host.await(InitAppActivity.class, 5000);
		show(intro);
		for (android.view.View v : intro.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.Button && "跳过".equals(((android.widget.Button) v).getText().toString()))
				v.performClick();
		}
		MyLoginActivity login = host.await(MyLoginActivity.class, 5000);
		host.pump(5000, () -> login.findViewById(R.id.btLogin) != null);
		show(login);
		String user = System.getProperty("app.user"), pwd = System.getProperty("app.password");
		if (user == null || user.isEmpty())
			return;
		AppHost.type(login, R.id.edUserId, user);
		AppHost.type(login, R.id.edPwd, pwd == null ? "" : pwd);
		AppHost.click(login, R.id.btLogin);
		host.pump(20000, () -> host.top() != login && host.top() != null);
		host.pump(3000);
		show(host.top());
	}

	private static void show(Activity a) {
		System.out.println("SCREEN " + AppHost.describe(a));
	}

	/** Starts the stand-in platform server on the port the app's AppServer settings name, unless it runs. */
	public static void ensureServer() throws Exception {
		int port = android.net.Uri.parse(new eb.io.PropertyReader("AppServer").getString("urllocation")).getPort();
		try (Socket s = new Socket("127.0.0.1", port)) {
			return;
		} catch (java.io.IOException notRunning) {
			PlatformServer.start(port, new File("stubs/server/seed.json"));
		}
	}
}
