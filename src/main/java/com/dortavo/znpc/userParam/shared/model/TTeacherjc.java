package com.dortavo.znpc.userParam.shared.model;

import eb.io.Serializable;

/**
 * 教师的兼职（兼任的职务）。
 */
public class TTeacherjc implements Serializable {
	private static final long serialVersionUID = 1L;
	private String teacherId;
	private String jc;// 兼任职务

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}
}
