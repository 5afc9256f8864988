package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Icon;

import eb.service.Service;

/**
 * 用户头像服务
 */
public interface IMCIconService extends Service {
	/**
	 * 取用户的头像
	 * @param userId 用户id（任意用户）
	 * @return 头像，没有时为 null（或 img 为 null）
	 */
	IM_Icon getMyIcon(String userId) throws Exception;

	/**
	 * 上传头像
	 * @param userId 用户id
	 * @param data JPEG 图片数据
	 * @param fileName 文件名
	 * @return 保存后的头像
	 */
	IM_Icon uploadMyIcon(String userId, byte[] data, String fileName) throws Exception;
}
