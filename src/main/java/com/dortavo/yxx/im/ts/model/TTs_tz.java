/*
 * Implements eb.io.Serializable with only a version id; no fields or behavior.
 */
package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

/**
 * 通知（TzService）。
 */
public class TTs_tz implements Serializable {
	private static final long serialVersionUID = 1L;
}
