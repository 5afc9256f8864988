package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 学校的班级统计。
 */
public class DataXxBj implements Serializable {
	private static final long serialVersionUID = 1L;
	private int xxh;// 学校号
	private Short bjh;// 班级号
	private String mc;// 班级名称

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public Short getBjh() {
		return bjh;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
