/*
 * Serializable score record for one candidate, exam and subject, returned by
 * XscxService.queryKmcj; plain getters and setters, with the score held as a double.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 考生某次考试某科目的成绩（XscxService.queryKmcj）。
 */
public class DataKmZf implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;// 考试号
	private String ksh;// 考生号
	private String kmh;// 科目号
	/**
	 * Unset fields keep Java defaults: 0 for testh and zf, null for the strings.
	 */
	private double zf;// 得分

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public double getZf() {
		return zf;
	}

	public void setZf(double zf) {
		this.zf = zf;
	}
}
