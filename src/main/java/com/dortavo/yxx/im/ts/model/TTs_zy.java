/*
 * Serializable type holding only its version id, without fields or methods.
 */
package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

/**
 * 作业（ZyService）。
 */
public class TTs_zy implements Serializable {
	private static final long serialVersionUID = 1L;
}
