/*
 * Serializable type with only its version id; no fields or logic.
 */
package com.dortavo.znfx.njz.shared.model;

import eb.io.Serializable;

/**
 * 分析表格的一列：name 数据列名，title 表头。
 */
public class FxTableColumn implements Serializable {
	private static final long serialVersionUID = 1L;
}
