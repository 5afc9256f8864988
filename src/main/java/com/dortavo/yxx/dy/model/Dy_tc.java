/*
 * Serializable Q&A package bean, passed to OrderService.createOrder, with id, name, double price
 * and description; plain getters and setters without checks or defaults.
 */
package com.dortavo.yxx.dy.model;

import eb.io.Serializable;

/**
 * 答疑套餐。
 */
public class Dy_tc implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 主键
	private String mc;// 名称
	private double jg;// 价格
	private String ms;// 描述

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public double getJg() {
		return jg;
	}

	public void setJg(double jg) {
		this.jg = jg;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}
}
