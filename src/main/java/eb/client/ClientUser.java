package eb.client;

import eb.user.model.TUser;

/**
 * The session held in {@link ClientLoginUser#user}: the user answered by the login call.
 */
public class ClientUser
{
	private final TUser user;

	public ClientUser(TUser user)
	{
		this.user = user;
	}

	public TUser getUser()
	{
		return user;
	}

	public String getUserid()
	{
		return user.getUserid();
	}

	public String getUserName()
	{
		return user.getUserName();
	}
}
