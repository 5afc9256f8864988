/*
 * A serializable carrier for one user's avatar: its id, owner, uploaded file name and raw image
 * bytes, as returned by IMCIconService.getMyIcon and uploadMyIcon.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

/**
 * 用户头像：img 是 JPEG 图片数据，iconid 是头像id。
 */
public class IM_Icon implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iconid;// 头像id
	private String userid;// 用户id
	private String mc;// 上传时的文件名
	private byte[] img;// 图片数据

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public byte[] getImg() {
		return img;
	}

	/**
	 * Keeps the given array itself, so later changes to it show through getImg.
	 */
	public void setImg(byte[] img) {
		this.img = img;
	}
}
