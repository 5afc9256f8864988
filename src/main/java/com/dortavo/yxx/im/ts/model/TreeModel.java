/*
 * Implements eb.io.Serializable with a version id and nothing else.
 */
package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

/**
 * 通知接收者树的一个节点。
 */
public class TreeModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
