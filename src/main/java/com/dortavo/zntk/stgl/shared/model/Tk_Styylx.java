/*
 * A question application-type type that declares only its serialVersionUID.
 */
package com.dortavo.zntk.stgl.shared.model;

import eb.io.Serializable;

/**
 * 试题应用类型（YylxClientCache 的值，服务器缓存 StyylxServerCache）。
 */
public class Tk_Styylx implements Serializable {
	private static final long serialVersionUID = 1L;
}
