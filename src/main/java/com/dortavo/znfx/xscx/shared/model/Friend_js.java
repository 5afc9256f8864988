/*
 * Serializable teacher result of a friend search, with user id, name and school name; it fills the
 * first list in the array that FriendsService.queryFriends returns. Plain getters and setters
 * only.
 */
package com.dortavo.znfx.xscx.shared.model;

import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.io.Serializable;

import java.util.List;

/**
 * 查找好友的结果：教师，lsBj 是任教班级。
 */
public class Friend_js implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String xm;// 姓名
	private String xxmc;// 学校名称
	/**
	 * Stored and returned as given, without copying; null until set.
	 */
	private List<TTeachBjSet> lsBj;// 任教班级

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

	public List<TTeachBjSet> getLsBj() {
		return lsBj;
	}

	public void setLsBj(List<TTeachBjSet> lsBj) {
		this.lsBj = lsBj;
	}
}
