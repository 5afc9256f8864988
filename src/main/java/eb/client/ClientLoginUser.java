package eb.client;

import java.io.File;

import android.content.Context;
import eb.android.EBApplication;
import eb.user.model.TUser;

/**
 * The one login session of the app (also seen as {@link LoginUser}).
 */
public class ClientLoginUser
{
	/** Null before login and after logout. */
	public static ClientUser user;

	/** Opens the session (null closes it). */
	public static void setUser(TUser u)
	{
		user = u == null ? null : new ClientUser(u);
	}

	public static ClientUser getClientUser()
	{
		return user;
	}

	public static String getUserid()
	{
		ClientUser u = user;
		return u == null ? null : u.getUserid();
	}

	/** The session token, null before login. */
	public static String getToken()
	{
		ClientUser u = user;
		return u == null ? null : u.getUser().getToken();
	}

	/** The signed-in user's local directory (created), or null without a session or context. */
	public static String getUserDir()
	{
		String userid = getUserid();
		Context ctx = EBApplication.app;
		if (userid == null || ctx == null)
			return null;
		File root = ctx.getExternalFilesDir(null);
		if (root == null)
			root = ctx.getFilesDir();
		File dir = new File(new File(root, "users"), userid);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
