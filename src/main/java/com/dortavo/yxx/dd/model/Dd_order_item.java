/*
 * Serializable order line bean holding a package id, a subject number and a price as a double;
 * getters and setters only, with no checks.
 */
package com.dortavo.yxx.dd.model;

import eb.io.Serializable;

/**
 * 订单项：所购套餐、科目及价格。
 */
public class Dd_order_item implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tcid;// 套餐id
	private String kmh;// 科目号
	private double jg;// 价格

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public double getJg() {
		return jg;
	}

	public void setJg(double jg) {
		this.jg = jg;
	}
}
