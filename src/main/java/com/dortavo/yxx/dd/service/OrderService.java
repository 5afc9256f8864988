/*
 * Declares the order operations: Dd_tc lists looked up by school number, optionally narrowed by
 * app id or user id, and creating an order from items that returns its new id. Two differently
 * typed check methods exist here and in OrderCheckService.
 */
package com.dortavo.yxx.dd.service;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;

import eb.service.Service;

import java.util.List;
import java.util.Map;

public interface OrderService extends Service {
	List<Dd_tc> getTcs(int schoolNum) throws Exception;

	/**
	 * Overload of the school-number lookup that also takes an app id.
	 */
	List<Dd_tc> getTcs(int schoolNum, String appId) throws Exception;

	/**
	 * 创建一个订单
	 * 
	 * @param userId用户id
	 * @param items商品项
	 * @param money钱数
	 * @param zfqd支付渠道
	 * @param bz备注
	 * @return 返回创建好的订单id
	 * @throws Exception
	 */
	String createOrder(String userId, List<Dd_order_item> items, double money, short zfqd, String bz) throws Exception;

	List<Map<String, String>> getTcKm(int xxh, String userId) throws Exception;

	List<Dd_tc> getTcFxs(int xxh, String appId, String userId) throws Exception;

	/**
	 * Takes a kmh and a tc id as strings, unlike OrderCheckService.check, which takes a whole
	 * Dd_tc.
	 */
	boolean check(String userid, String kmh, String tcId) throws Exception;
	
	public List<Dd_tc> getYhTc(String appId, String userId, int xxh);

}
