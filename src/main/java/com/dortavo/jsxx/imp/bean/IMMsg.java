package com.dortavo.jsxx.imp.bean;

import com.dortavo.oa.im.entity.OAProcessInst;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 会话列表的一项（IMCService.listSession*）：每个会话最近的一条消息。
 * friendid 是对方用户id或群id，senderid 是发送者用户id，content 是消息内容（MsgParse 的 body），
 * sj 是发送时间，ty 0 个人、1 讨论组、2 群，zt 状态；inst 是 OA 流程消息所属的流程实例。
 */
public class IMMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String friendid;// 对方用户id或群id
	private String senderid;// 发送者
	private String content;// 消息内容
	private Timestamp sj;// 发送时间
	private short ty;// 0 个人，1 讨论组，2 群
	private short zt;// 状态
	private OAProcessInst inst;// OA 流程实例，非 OA 消息为 null

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getSj() {
		return sj;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	public short getTy() {
		return ty;
	}

	public void setTy(short ty) {
		this.ty = ty;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public OAProcessInst getInst() {
		return inst;
	}

	public void setInst(OAProcessInst inst) {
		this.inst = inst;
	}

	/**
	 * 是否 OA 流程消息（带有流程实例）
	 */
	public boolean isOAMessage() {
		return inst != null;
	}
}
