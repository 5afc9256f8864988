/*
 * Serializable type carrying only a version id, with no fields or behavior.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 学校的班级统计。
 */
public class DataXxBj implements Serializable {
	private static final long serialVersionUID = 1L;
}
