/*
 * Serializable bundle of what one share action needs: an app id per platform, title, short text,
 * link, image address and a fallback logo resource, each settable on its own.
 */
package com.dortavo.payandshare.share;

import java.io.Serializable;

/**
 * 分享内容：各平台的 app id，标题、摘要、链接、图片地址，没有图片时用的 logo（BitmapDrawable 资源 id）
 */
public class ShareEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qqAppId;
	private String wbAppId;
	private String wxAppId;
	private String title;
	/**
	 * Shorter text used alongside the title as the share summary.
	 */
	private String short_title;
	private String url;
	private String type_img;
	/**
	 * Drawable resource id used when there is no image; being an int, it reads as 0 until
	 * setDrawableLogo is called.
	 */
	private int drawableLogo;

	public String getQqAppId() { return qqAppId; }
	public void setQqAppId(String qqAppId) { this.qqAppId = qqAppId; }
	public String getWbAppId() { return wbAppId; }
	public void setWbAppId(String wbAppId) { this.wbAppId = wbAppId; }
	public String getWxAppId() { return wxAppId; }
	public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getShort_title() { return short_title; }
	public void setShort_title(String short_title) { this.short_title = short_title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getType_img() { return type_img; }
	public void setType_img(String type_img) { this.type_img = type_img; }
	public int getDrawableLogo() { return drawableLogo; }
	public void setDrawableLogo(int drawableLogo) { this.drawableLogo = drawableLogo; }
}
