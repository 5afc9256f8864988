package com.dortavo.znpc.main.client.service;

import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.service.Service;

import java.util.List;

/**
 * 区域列表（在选定区域之前，经 AppUrlRpcFactory 访问 QyCodeURL）
 */
public interface RegisterQyService extends Service {
	/**
	 * @param zt 客户端总是传 0
	 * @return 所有区域
	 */
	List<TRegister_qy> getRegQys(int zt) throws Exception;
}
