/*
 * Describes one group or discussion group. lx tells which kind it is and jrfs how users join.
 * member, when it is filled, gives the count that getFriendNum reports.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.List;

/**
 * 群（lx 0）或讨论组（lx 1）。群聊房间为 <imAppId>_<qid>@conference.<domain>。
 * member 是成员列表（listQunAndDiscus 的 expand 为 true 时带回）；newMsgNum 由客户端维护。
 */
public class IM_Qun implements Serializable {
	private static final long serialVersionUID = 1L;
	private String qid;// 群id
	private String mc;// 名称
	private short lx;// 0 群，1 讨论组
	private short jrfs;// 加入方式：0 不需要验证，1 需要审核，2 强制加入
	private String qms;// 描述
	private String cjr;// 创建人用户id，null 为系统
	private Timestamp cjsj;// 创建时间
	private List<IM_Qun_Member> member;// 成员
	private int newMsgNum;// 未读消息数

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public short getLx() {
		return lx;
	}

	public void setLx(short lx) {
		this.lx = lx;
	}

	public short getJrfs() {
		return jrfs;
	}

	public void setJrfs(short jrfs) {
		this.jrfs = jrfs;
	}

	public String getQms() {
		return qms;
	}

	public void setQms(String qms) {
		this.qms = qms;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public List<IM_Qun_Member> getMember() {
		return member;
	}

	/**
	 * The list is stored as given, and getFriendNum reads its size on each call, so members added
	 * to it later change the count.
	 */
	public void setMember(List<IM_Qun_Member> member) {
		this.member = member;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	/**
	 * Only stored here; nothing in this class changes it when messages arrive or are read.
	 */
	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	/**
	 * 成员人数（没有成员列表时为 0）
	 */
	public int getFriendNum() {
		// Counts only the list as loaded, so a group fetched without members reports 0 even if it
		// has some; three listed members give 3.
		return member == null ? 0 : member.size();
	}
}
