package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级某科目的成绩统计。
 */
public class DataBjKmZf implements Serializable {
	private static final long serialVersionUID = 1L;
	private Short bjh;// 班级号
	private String kmh;// 科目号
	private double zf;// 总分
	private double pjf;// 平均分

	public Short getBjh() {
		return bjh;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public double getZf() {
		return zf;
	}

	public void setZf(double zf) {
		this.zf = zf;
	}

	public double getPjf() {
		return pjf;
	}

	public void setPjf(double pjf) {
		this.pjf = pjf;
	}
}
