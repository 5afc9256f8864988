/*
 * Serializable bean of three boxed Short codes and two strings, each null until set.
 * TTeacher.getBj compares a short with getXdh(), which unboxes it, so entries reaching that filter
 * need a non-null xdh.
 */
package com.dortavo.znpc.userParam.shared.model;

import eb.io.Serializable;

public class TTeachBjSet implements Serializable{
	private static final long serialVersionUID = 1L;
	private Short     xdh		;
	private Short     bjh		;
	private String kmh		;
	private String mc;
	private Short njh;
	public Short getNjh() {
		return njh;
	}
	public void setNjh(Short njh) {
		this.njh = njh;
	}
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
	public String getKmh() {
		return kmh;
	}
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	
}
