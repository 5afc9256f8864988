/*
 * Carries one step of a process instance as a serializable bean of approver, creator, result code
 * and time.
 */
package com.dortavo.oa.im.entity;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * OA 流程实例中的一步：spr 审批人，cjr 创建人，spjg 审批结果（0 未处理，其他为已确认）。
 */
public class OAProcessInstFlow implements Serializable {
	private static final long serialVersionUID = 1L;
	private String spr;// 审批人
	private String cjr;// 创建人
	/**
	 * A primitive short, so a step built without setSpjg reads as 0.
	 */
	private short spjg;// 审批结果
	/**
	 * Null until setSpsj is called.
	 */
	private Timestamp spsj;// 审批时间

	public String getSpr() {
		return spr;
	}

	public void setSpr(String spr) {
		this.spr = spr;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public short getSpjg() {
		return spjg;
	}

	public void setSpjg(short spjg) {
		this.spjg = spjg;
	}

	public Timestamp getSpsj() {
		return spsj;
	}

	public void setSpsj(Timestamp spsj) {
		this.spsj = spsj;
	}
}
