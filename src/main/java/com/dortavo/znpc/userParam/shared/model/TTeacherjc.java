/*
 * A teacher's side-duty type that declares only its serialVersionUID.
 */
package com.dortavo.znpc.userParam.shared.model;

import eb.io.Serializable;

/**
 * 教师的兼职（兼任的职务）。
 */
public class TTeacherjc implements Serializable {
	private static final long serialVersionUID = 1L;
}
