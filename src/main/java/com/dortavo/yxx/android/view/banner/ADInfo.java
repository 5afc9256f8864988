/*
 * Plain bean for one home banner item with four string properties: icon URL, content, url and act.
 * It has getters and setters only, with no checks or defaults.
 */
package com.dortavo.yxx.android.view.banner;

/** 首页轮播图的一项 */
public class ADInfo {
	private String iconUrl;
	private String content;
	private String url;
	private String act;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}
}
