/*
 * Serializable row model for the payment screen. The activity keeps one instance per payment
 * option, holding the option's display map and its selected flag. Another instance carries the
 * order items into the screen through the intent. Serializing it serializes every field, so any
 * list or map stored here must itself be serializable.
 */
package com.dortavo.payandshare.use.pay;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 支付方式
 */
public class PayListViewSelected implements Serializable{

	// 是否选中状态
	private boolean isSelected; 

	// 用户选中套餐
	private List<Dd_tc> listDdTc;

	// 学币套餐
	private Dy_tc dytc;

	// 订单编号
	private String orderId;

	// 支付内容
	private Map<String, Object> payOrderway;

	// 订单项
	private List<Dd_order_item> orderItems;

	private Map<String, String> mapWxResult;

	private String zfbResult;

	public String getZfbResult() {
		return zfbResult;
	}

	public void setZfbResult(String zfbResult) {
		this.zfbResult = zfbResult;
	}

	public Map<String, String> getMapWxResult() {
		return mapWxResult;
	}

	public void setMapWxResult(Map<String, String> mapWxResult) {
		this.mapWxResult = mapWxResult;
	}

	/**
	 * PayOrderAdapter and the activity read the keys "icon", "title" and "info" from this map, as
	 * built by the presenter's getPay.
	 */
	public Map<String, Object> getPayOrderway() {
		return payOrderway;
	}

	public void setPayOrderway(Map<String, Object> payOrderway) {
		this.payOrderway = payOrderway;
	}

	public List<Dd_order_item> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<Dd_order_item> orderItems) {
		this.orderItems = orderItems;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<Dd_tc> getListDdTc() {
		return listDdTc;
	}

	public void setListDdTc(List<Dd_tc> listDdTc) {
		this.listDdTc = listDdTc;
	}

	public Dy_tc getDytc() {
		return dytc;
	}

	public void setDytc(Dy_tc dytc) {
		this.dytc = dytc;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
