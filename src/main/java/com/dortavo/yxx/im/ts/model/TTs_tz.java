package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 通知（TzService）。
 */
public class TTs_tz implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tzid;
	private int fsXxh;// 发送学校号
	private String title;
	private String content;
	private String sendTo;// 接收者
	private String filename;// 附件名
	private Timestamp fssj;// 发送时间

	public String getTzid() {
		return tzid;
	}

	public void setTzid(String tzid) {
		this.tzid = tzid;
	}

	public int getFsXxh() {
		return fsXxh;
	}

	public void setFsXxh(int fsXxh) {
		this.fsXxh = fsXxh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTo() {
		return sendTo;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Timestamp getFssj() {
		return fssj;
	}

	public void setFssj(Timestamp fssj) {
		this.fssj = fssj;
	}
}
