package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级科目。
 */
public class Vbjks implements Serializable {
	private static final long serialVersionUID = 1L;
	private short njh;// 年级号
	private short bjh;// 班级号
	private short kmh;// 科目号
	private String mc;// 名称

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public short getBjh() {
		return bjh;
	}

	public void setBjh(short bjh) {
		this.bjh = bjh;
	}

	public short getKmh() {
		return kmh;
	}

	public void setKmh(short kmh) {
		this.kmh = kmh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
