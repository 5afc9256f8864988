/*
 * A serializable pair of a group id and that group's status code zt, with no behavior beyond
 * getters and setters.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

/**
 * 发消息时查询的群设置：zt 是群的状态（与 IMCQunService.listQunSqzt 的值相同）。
 */
public class IM_Qun_Member_SQ implements Serializable {
	private static final long serialVersionUID = 1L;
	private String qid;
	private short zt;// 状态

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}
}
