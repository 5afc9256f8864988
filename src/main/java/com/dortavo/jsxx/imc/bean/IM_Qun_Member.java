/*
 * Holds one member of a group or discussion group, tied to it by qid, with the member's name and
 * rank jb.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

/**
 * 群或讨论组成员。userid 是应用的用户id；jb 是级别：9 群主，2 管理员，0 普通成员。
 */
public class IM_Qun_Member implements Serializable {
	private static final long serialVersionUID = 1L;
	private String qid;// 群id
	private String userid;// 成员用户id
	private String xm;// 姓名
	private short jb;// 级别

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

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

	public short getJb() {
		return jb;
	}

	/**
	 * Any short is accepted; only 9, 2 and 0 carry the meanings listed above.
	 */
	public void setJb(short jb) {
		this.jb = jb;
	}
}
