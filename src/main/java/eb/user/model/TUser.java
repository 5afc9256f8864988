package eb.user.model;

import eb.io.Serializable;

/**
 * The signed-in user as answered by {@link eb.user.LoginService#login}: the token is the session key
 * for every later call and the IM password.
 */
public class TUser implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** User types (uty). */
	public static final short UTY_TEACHER = 1, UTY_STUDENT = 2, UTY_PARENT = 3;

	private String userid;
	private String userName;
	private String token;
	private short uty;
	/** Role name shown/reported for the user, e.g. "教师". */
	private String role;

	public TUser(String userid, String userName, String token, short uty, String role)
	{
		this.userid = userid;
		this.userName = userName;
		this.token = token;
		this.uty = uty;
		this.role = role;
	}

	public String getUserid()
	{
		return userid;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getToken()
	{
		return token;
	}

	public short getUty()
	{
		return uty;
	}

	public String getRole()
	{
		return role;
	}
}
