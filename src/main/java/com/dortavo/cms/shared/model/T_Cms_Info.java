/*
 * A serializable bean that carries one information item (id, title, HTML body, publish time)
 * through plain getters and setters, with no checks or conversion.
 */
package com.dortavo.cms.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 资讯（公告、新闻、通知）：nr 是 HTML 正文。
 */
public class T_Cms_Info implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String bt;// 标题
	private String nr;// 正文 HTML
	private Timestamp fbsj;// 发布时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public Timestamp getFbsj() {
		return fbsj;
	}

	public void setFbsj(Timestamp fbsj) {
		this.fbsj = fbsj;
	}
}
