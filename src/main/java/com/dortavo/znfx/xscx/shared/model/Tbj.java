package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级。
 */
public class Tbj implements Serializable {
	private static final long serialVersionUID = 1L;
	private Short xdh;// 学段号
	private Short njh;// 年级号
	private Short bjh;// 班级号
	private String mc;// 名称

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}

	public Short getNjh() {
		return njh;
	}

	public void setNjh(Short njh) {
		this.njh = njh;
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
