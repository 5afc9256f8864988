package com.dortavo.znfx.xz.service;

import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 校长用户服务
 */
public interface XzUserService extends Service {
	/**
	 * 用户可切换的年级
	 * @return 每个年级一项："mc" 名称（String），"njh" 年级号（Short）
	 */
	List<Map<String, Object>> queryNjs(String userid) throws Exception;
}
