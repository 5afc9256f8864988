/*
 * Message content tagged with id "OAS" that carries an OA process step: the href holds the piid,
 * and named params hold pid, flow id and related people (xgr). Setters call removeParam before
 * addParam so setting a key again replaces its value. copyFrom turns a generic NrObject with a
 * matching id into this type, or returns null.
 */
package com.dortavo.oa;

import com.dortavo.jsxx.imc.msg.NrObject;

public class NrOAStep extends NrObject {
	public static final String P_PID="pid";
	public static final String P_FLOWID="flowid";
	public static final String P_XGR="xgr";
	private static final String ID = "OAS";
	public NrOAStep() {
		setHref("");
		setId(ID);
	}
	public String getPid(){
		return getParam(P_PID);
	}
	public void setPid(String pid){
		removeParam(P_PID);
		addParam(P_PID, pid);
	}
	public String getPiid(){
		return getHref();
	}
	public void setPiid(String piid){
		setHref(piid);
	}
	public String getFlowId(){
		return this.getParam(P_FLOWID);
	}
	public void setFlowId(String flowId){
		removeParam(P_FLOWID);
		addParam(P_FLOWID, flowId);
	}
	public String getXgr(){
		return this.getParam(P_XGR);
	}
	public void setXgr(String xgr){
		removeParam(P_XGR);
		addParam(P_XGR, xgr);
	}
	public static boolean isMe(String id) {
		// Prefix match, so any id beginning with "OAS" counts; null gives false.
		return id != null && id.startsWith(ID);
	}
	public static NrOAStep copyFrom(NrObject nr) {
		if (nr != null && isMe(nr.getId())) {
			NrOAStep n = new NrOAStep();
			nr.copyTo(n);
			return n;
		}
		return null;
	}
	public static void main(String[] args){
		NrOAStep nr=new NrOAStep();
		nr.setHref("piid1");//必要，指向修改步骤的流程。
		nr.setFlowId("001");//非必要，流程ID。
		nr.setXgr("130101,130102,130103");//非必要，指向此流程的相关人员。
		nr.setDesc("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u036c\ufffd\ufffd");//必要，流程的详细进度。
		System.out.println(nr.getBody());
	}
}
