package com.dortavo.yxx.func.service;

import eb.service.Service;

/**
 * 首页相关服务
 */
public interface YxxIndexService extends Service {
	/**
	 * 登录后调用
	 * @return 是否需要先设置当前用户的手机和邮箱
	 */
	boolean showSetupMobiEmail() throws Exception;
}
