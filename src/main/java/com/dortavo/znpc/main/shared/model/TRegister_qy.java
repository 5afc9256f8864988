/*
 * Describes one region: its name, its server address, its IM app id and a sort number. It also
 * implements CacheValue, so a cache can store it with the region name serving as both lookup key
 * and display name.
 */
package com.dortavo.znpc.main.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 区域：qymc 名称，qyurl 区域服务器地址，imAppID 区域的 IM 应用id，pxh 排序号。
 * 在 RegisterQyCache 中按 qymc 缓存。
 */
public class TRegister_qy implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private String qymc;// 区域名称
	private String qyurl;// 区域服务器地址
	private String imAppID;// IM 应用id
	/**
	 * Held as text, so any ordering by it compares strings, where "10" comes before "9".
	 */
	private String pxh;// 排序号

	public String getQymc() {
		return qymc;
	}

	public void setQymc(String qymc) {
		this.qymc = qymc;
	}

	public String getQyurl() {
		return qyurl;
	}

	public void setQyurl(String qyurl) {
		this.qyurl = qyurl;
	}

	public String getImAppID() {
		return imAppID;
	}

	public void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}

	public String getPxh() {
		return pxh;
	}

	public void setPxh(String pxh) {
		this.pxh = pxh;
	}

	/**
	 * Two regions with the same qymc produce the same key, so a cache keyed by this value keeps
	 * only one of them.
	 */
	public Object getValueKey() {
		return qymc;
	}

	public String getValueName() {
		return qymc;
	}

	/**
	 * No region is ever marked as the default value.
	 */
	public boolean isDefaultValue() {
		return false;
	}
}
