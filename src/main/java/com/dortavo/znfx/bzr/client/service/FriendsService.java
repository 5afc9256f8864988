package com.dortavo.znfx.bzr.client.service;

import eb.service.Service;

import java.util.List;

/**
 * 查找好友
 */
public interface FriendsService extends Service {
	/**
	 * 按关键字（姓名或用户id）查找人员
	 * @param gjc 关键字
	 * @param lx 查找范围（界面上的单选项：1、2、4、7）
	 * @return 长度为 3 的数组：[0] List&lt;Friend_js&gt; 教师，[1] List&lt;Friend_xs&gt; 学生，[2] List&lt;Friend_jz&gt; 家长（元素可为 null）
	 */
	@SuppressWarnings("rawtypes")
	List[] queryFriends(String gjc, short lx) throws Exception;
}
