package eb.user;

import eb.service.Service;
import eb.user.model.TUser;

public interface LoginService extends Service
{
	/** Checks the password and opens a session; a wrong user or password fails with a message. */
	TUser login(String userid, String password) throws Exception;

	/** A one-time SSO id for the caller's session (used in ssologin.do?rpc=...); appcs may be null. */
	String createRpcSsoLogin(String appcs) throws Exception;
}
