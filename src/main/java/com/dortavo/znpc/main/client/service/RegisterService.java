package com.dortavo.znpc.main.client.service;

import com.dortavo.znpc.main.shared.model.TRegister;

import eb.service.Service;

/**
 * 注册账号
 */
public interface RegisterService extends Service {
	/**
	 * 注册，失败时抛出异常
	 */
	void doRegister(TRegister register) throws Exception;

	/**
	 * @return 手机号是否已被使用
	 */
	boolean isRegisterMobile(String mobile) throws Exception;

	/**
	 * @return 邮箱是否已被使用
	 */
	boolean isRegisterEmail(String email) throws Exception;

	/**
	 * @return 账号是否已被使用
	 */
	boolean isRegisterAccount(String account) throws Exception;
}
