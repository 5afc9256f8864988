/*
 * Holds one parent returned by a friend search: user id, name, school name and the children as
 * Friend_xs records, each carrying their own classes. It has only plain getters and setters, with
 * no checks.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 查找好友的结果：家长，lsXs 是其孩子。
 */
public class Friend_jz implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String xm;// 姓名
	private String xxmc;// 学校名称
	/**
	 * May be null when never set; setLsXs keeps the caller's list object itself, so later changes
	 * to that list show here.
	 */
	private List<Friend_xs> lsXs;// 孩子

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getXxmc() {
		return xxmc;
	}

	public void setXxmc(String xxmc) {
		this.xxmc = xxmc;
	}

	public List<Friend_xs> getLsXs() {
		return lsXs;
	}

	public void setLsXs(List<Friend_xs> lsXs) {
		this.lsXs = lsXs;
	}
}
