package com.dortavo.zntk.stgl.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 试题应用类型（YylxClientCache 的值，服务器缓存 StyylxServerCache）。
 */
public class Tk_Styylx implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private String id;// 类型代码
	private String mc;// 名称
	private int pxh;// 排序号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public int getPxh() {
		return pxh;
	}

	public void setPxh(int pxh) {
		this.pxh = pxh;
	}

	public Object getValueKey() {
		return id;
	}

	public String getValueName() {
		return mc;
	}

	public boolean isDefaultValue() {
		return false;
	}
}
