package com.dortavo.znfx.njz.shared.model;

import eb.io.Serializable;

/**
 * 分析表格的一列：name 数据列名，title 表头。
 */
public class FxTableColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
