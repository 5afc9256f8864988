package com.dortavo.zypt2.zzxx.service;

import eb.service.Service;

/**
 * 视频播放统计
 */
public interface ZzxxService extends Service {
	/**
	 * 记一次播放
	 * @param pingdaoID 频道（视频）id
	 * @return 播放记录id
	 */
	String addBoFangShu(String pingdaoID) throws Exception;

	/**
	 * 更新一次播放的观看时长
	 * @param bofangId addBoFangShu 返回的播放记录id
	 * @param time 观看时长（客户端有的地方传秒，有的地方传分钟）
	 */
	void updateBoFanf(String bofangId, int time) throws Exception;
}
