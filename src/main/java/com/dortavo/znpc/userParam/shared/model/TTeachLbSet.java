/*
 * Records one category setting for a teacher: the teacher id, the category code and an optional
 * grade number.
 */
package com.dortavo.znpc.userParam.shared.model;

import eb.io.Serializable;

/**
 * 教师的类别设置，lb 取 TTeacher.TEACH_LB_* 的值。
 */
public class TTeachLbSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String teacherId;
	/**
	 * Primitive short, so an unset category reads as 0 rather than null.
	 */
	private short lb;// 类别
	/**
	 * Boxed, so null means no grade is tied to this setting.
	 */
	private Short njh;// 年级号

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public short getLb() {
		return lb;
	}

	public void setLb(short lb) {
		this.lb = lb;
	}

	public Short getNjh() {
		return njh;
	}

	public void setNjh(Short njh) {
		this.njh = njh;
	}
}
