package com.dortavo.yxx.dy.service;

import com.dortavo.yxx.dy.model.Dy_tc;

import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 答疑订单服务
 */
public interface OrderService extends Service {
	/**
	 * 支付渠道
	 * @param lx 客户端传 2
	 * @return 每个渠道一项："tgsbh" 提供商编号（4 支付宝，5 微信），"app_id" 应用id
	 */
	List<Map<String, Object>> getPayProvider(short lx) throws Exception;

	/**
	 * 创建订单
	 * @param tc 套餐
	 * @param ksh 考生号
	 * @param zffs 支付方式
	 * @param memo 备注
	 * @return 订单id，失败时为空
	 */
	String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception;

	/**
	 * 取消订单
	 * @return 大于 0 表示成功
	 */
	int cancelOrder(String orderId) throws Exception;
}
