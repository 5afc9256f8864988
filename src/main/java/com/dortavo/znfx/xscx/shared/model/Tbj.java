/*
 * A class type that declares only its serialVersionUID and carries no data.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级。
 */
public class Tbj implements Serializable {
	private static final long serialVersionUID = 1L;
}
