/*
 * Implements eb.io.Serializable; holds just a version id, no fields.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级某科目的成绩统计。
 */
public class DataBjKmZf implements Serializable {
	private static final long serialVersionUID = 1L;
}
