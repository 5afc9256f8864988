package eb.android.user;

import android.app.Activity;
import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;
import eb.user.LoginService;
import eb.user.model.TUser;

/**
 * Signing in and out: LoginService.login on the server opens the session in {@link LoginUser},
 * then the server's system parameters ({@link SysparamCache}) are loaded.
 */
public class Login
{
	/** Blocking sign-in (worker thread). */
	private static TUser doLogin(String userid, String pwd) throws Exception
	{
		TUser u = ClientFactory.createService(LoginService.class).login(userid, pwd);
		if (u == null || u.getToken() == null)
			throw new Exception("登录失败");
		LoginUser.setUser(u);
		AppParam.getInstance().setLogout(false);
		SysparamCache.cache.refresh();
		return u;
	}

	/**
	 * Signs in on a worker thread, then runs onSuccess on the UI thread; a failure is shown in act.
	 *
	 * @param quiet
	 *            true: no progress dialog
	 * @param errorDialog
	 *            true: a failure is shown in a dialog, false: as a toast
	 */
	public static void login(final String userid, final String pwd, boolean quiet, final Activity act, final DialogAction onSuccess,
			final boolean errorDialog, int progressDrawable)
	{
		new ProgressExecutor<TUser>(quiet ? null : act, false, progressDrawable)
		{
			{
				dialogTitle = "正在登录，请稍候...";
			}

			@Override
			public TUser execute() throws Exception
			{
				return doLogin(userid, pwd);
			}

			@Override
			public void doResult(TUser u)
			{
				if (onSuccess != null)
					onSuccess.action();
			}

			@Override
			public void doException(Exception ex)
			{
				String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				if (errorDialog)
					DialogUtils.showMessageDialog(act, "登录失败", msg, null);
				else
					DialogUtils.showShortToast(act, msg);
			}
		}.start();
	}

	/**
	 * Signs in again with the account and password remembered in AppParam (blocking). False when
	 * the user logged out or nothing is remembered; a refused login throws.
	 */
	public static Boolean autoLogin() throws Exception
	{
		AppParam p = AppParam.getInstance();
		if (p.isLogout() || Utils.isEmpty(p.getRememberAccount()) || Utils.isEmpty(p.getRememberPassword()))
			return false;
		doLogin(p.getRememberAccount(), p.getRememberPassword());
		return true;
	}
}
