/*
 * Holds one contact as a serializable bean. IM_Group keeps lists of these in its friends and adds
 * up their online and newMsgNum values across the whole group tree.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

/**
 * 好友（联系人）。friendid 是应用的用户id（不带IM前缀），zid 是所在好友分组的id。
 * online 和 newMsgNum 由客户端维护（在线状态、未读消息数）。
 */
public class IM_Friend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String friendid;// 好友用户id
	private String xm;// 姓名
	private String zid;// 所在分组id
	private String mobile;// 手机号，多个以逗号分隔
	private String bz;// 备注
	/**
	 * Counted by IM_Group.getOnlineNum for the group this friend sits in and every group above it
	 * that lists it.
	 */
	private boolean online;// 是否在线
	/**
	 * Summed by IM_Group.getNewMsgNum with no range check, so a negative value here lowers the
	 * group total.
	 */
	private int newMsgNum;// 未读消息数

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}
}
