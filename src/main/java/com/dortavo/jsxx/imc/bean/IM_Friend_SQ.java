/*
 * A serializable pair of a user id and that user's friend-request setting zt, with only getters
 * and setters.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

/**
 * 用户的好友申请设置：zt 是该用户的申请状态（与 IMCService.listFriendSqzt 的值相同）。
 */
public class IM_Friend_SQ implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private short zt;// 申请状态

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}
}
