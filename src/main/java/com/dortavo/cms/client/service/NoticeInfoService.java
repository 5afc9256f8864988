package com.dortavo.cms.client.service;

import com.dortavo.cms.shared.model.T_Cms_Info;

import eb.service.Service;

/**
 * 资讯（公告、新闻、通知）服务
 */
public interface NoticeInfoService extends Service {
	/**
	 * @param infoId 资讯id（推送消息的 infoId 参数）
	 * @return 资讯，不存在时为 null
	 */
	T_Cms_Info getInfo(String infoId) throws Exception;
}
