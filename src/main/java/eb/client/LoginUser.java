package eb.client;

import android.util.Log;
import eb.user.model.TUser;

/**
 * The login session as the app's screens read it; same state as {@link ClientLoginUser}.
 */
public class LoginUser extends ClientLoginUser
{
	private static TUser model()
	{
		ClientUser u = user;
		return u == null ? null : u.getUser();
	}

	public static short getUty()
	{
		TUser u = model();
		return u == null ? 0 : u.getUty();
	}

	public static String getRole()
	{
		TUser u = model();
		return u == null ? null : u.getRole();
	}

	public static boolean isTeacher()
	{
		return getUty() == TUser.UTY_TEACHER;
	}

	public static boolean isStudent()
	{
		return getUty() == TUser.UTY_STUDENT;
	}

	public static boolean isParent()
	{
		return getUty() == TUser.UTY_PARENT;
	}

	/**
	 * The single-sign-on address for url (any thread: the server call runs on its own thread).
	 * Falls back to url itself when no SSO id can be had.
	 */
	public static String genSsoUrl(final String url)
	{
		try
		{
			return new SyncThread<String, Exception>()
			{
				@Override
				public String doMethod() throws Exception
				{
					return ClientFactory.genSsoUrl(url, null, null);
				}
			}.execute();
		}
		catch (Exception e)
		{
			Log.w("LoginUser", "genSsoUrl " + url, e);
			return url;
		}
	}
}
