/*
 * Keeps one in-memory copy of the app's saved login and region settings, backed by a private
 * SharedPreferences file. getInstance creates the single object and loads it from preferences
 * whenever EBApplication.app differs from the application it last loaded from. A call made before
 * the application exists therefore gets the plain field defaults. Setters only change memory; save
 * writes every field in one synchronous commit and throws when the application is missing or the
 * commit fails.
 */
package eb.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persisted settings (SharedPreferences "eb_app_param"): login mode, remembered account,
 * logout flag and the chosen region (name, server URL, IM app id). Setters change memory; save()
 * persists.
 */
public class AppParam
{
	private static final String PREFS = "eb_app_param";
	private static AppParam instance;

	/** The application whose preferences were read (a new process reads them again). */
	private Object loadedFrom;
	private boolean logout;
	/**
	 * Until the first load this is false, although load uses true when the key is absent.
	 */
	private boolean loginUseAccount;
	private String rememberAccount;
	private String rememberPassword;
	private String specAppUrl;
	private String specImAppID;
	private String qy;

	public static synchronized AppParam getInstance()
	{
		if (instance == null)
			instance = new AppParam();
		// Compares by identity. Once the application exists, the first call loads. Later calls
		// reuse memory until the application object changes, and a reload then overwrites any
		// setter changes not yet saved.
		if (instance.loadedFrom != EBApplication.app && EBApplication.app != null)
			instance.load(prefs());
		return instance;
	}

	private static SharedPreferences prefs()
	{
		// Requires EBApplication.app to be set; getInstance and save both check it before getting
		// here.
		return EBApplication.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void load(SharedPreferences sp)
	{
		loadedFrom = EBApplication.app;
		logout = sp.getBoolean("logout", false);
		// These defaults apply on a fresh install: logged-out flag off, account login on, and
		// every remembered string null.
		loginUseAccount = sp.getBoolean("loginUseAccount", true);
		rememberAccount = sp.getString("rememberAccount", null);
		rememberPassword = sp.getString("rememberPassword", null);
		specAppUrl = sp.getString("specAppUrl", null);
		specImAppID = sp.getString("specImAppID", null);
		qy = sp.getString("qy", null);
	}

	public synchronized void save() throws Exception
	{
		if (EBApplication.app == null)
			throw new Exception("应用未初始化，无法保存设置");
		// Writes all seven keys together; a null string removes its key, so the next load reads it
		// back as null.
		boolean ok = prefs().edit().putBoolean("logout", logout).putBoolean("loginUseAccount", loginUseAccount)
				.putString("rememberAccount", rememberAccount).putString("rememberPassword", rememberPassword)
				.putString("specAppUrl", specAppUrl).putString("specImAppID", specImAppID).putString("qy", qy).commit();
		// commit reports failure by returning false, which is turned into an exception so callers
		// cannot miss it.
		if (!ok)
			throw new Exception("保存设置失败");
		// Marks this application as the source, so getInstance does not reload and overwrite what
		// was just saved.
		loadedFrom = EBApplication.app;
	}

	/** True after the user logged out: no auto-login then. */
	public boolean isLogout()
	{
		return logout;
	}

	public void setLogout(boolean logout)
	{
		this.logout = logout;
	}

	public void setLoginUseAccount(boolean loginUseAccount)
	{
		this.loginUseAccount = loginUseAccount;
	}

	public String getRememberAccount()
	{
		return rememberAccount;
	}

	public void setRememberAccount(String rememberAccount)
	{
		this.rememberAccount = rememberAccount;
	}

	public String getRememberPassword()
	{
		return rememberPassword;
	}

	public void setRememberPassword(String rememberPassword)
	{
		this.rememberPassword = rememberPassword;
	}

	public String getSpecAppUrl()
	{
		return specAppUrl;
	}

	public void setSpecAppUrl(String specAppUrl)
	{
		this.specAppUrl = specAppUrl;
	}

	public String getSpecImAppID()
	{
		return specImAppID;
	}

	public void setSpecImAppID(String specImAppID)
	{
		this.specImAppID = specImAppID;
	}

	public String getQy()
	{
		return qy;
	}

	public void setQy(String qy)
	{
		this.qy = qy;
	}
}
