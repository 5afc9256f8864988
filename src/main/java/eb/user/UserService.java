package eb.user;

import eb.service.Service;

public interface UserService extends Service
{
	/** 1 = changed, anything else = wrong old password. */
	int changePassword(String userid, String oldPwd, String newPwd) throws Exception;

	/** 1 = saved, 0 = failed (wrong password), -1 = mobile or e-mail already used. */
	int changeMobileEmail(String userid, String password, String tel, String email) throws Exception;
}
