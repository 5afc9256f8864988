/*
 * Holds one class a candidate belongs to: stage number, class number and class name, with plain
 * accessors.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 考生所在的班级。
 */
public class Tksbj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Short, so both numbers can be null when unset, unlike a primitive that would read as
	 * 0.
	 */
	private Short xdh;// 学段号
	private Short bjh;// 班级号
	private String mc;// 班级名称

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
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
