/*
 * Holds one process instance as a plain serializable bean: its id, its name and the ordered list
 * of step records, each an OAProcessInstFlow. The setter stores the list reference and the getter
 * returns it, so callers share one list.
 */
package com.dortavo.oa.im.entity;

import eb.io.Serializable;

import java.util.List;

/**
 * OA 流程实例（会话 IMMsg.getInst()），flowList 是各步的处理情况。
 */
public class OAProcessInst implements Serializable {
	private static final long serialVersionUID = 1L;
	private String piid;// 流程实例id
	private String mc;// 名称
	private List<OAProcessInstFlow> flowList;// 各步

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public List<OAProcessInstFlow> getFlowList() {
		return flowList;
	}

	public void setFlowList(List<OAProcessInstFlow> flowList) {
		this.flowList = flowList;
	}
}
