package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 作业（ZyService）。
 */
public class TTs_zy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String zyid;
	private int classid;// 班级
	private short kmh0;
	private short kmh;// 科目号
	private String zymc;// 作业名称
	private String zynr;// 作业内容
	private String fjm;// 附件名
	private Timestamp cjsj;// 创建时间

	public String getZyid() {
		return zyid;
	}

	public void setZyid(String zyid) {
		this.zyid = zyid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public short getKmh0() {
		return kmh0;
	}

	public void setKmh0(short kmh0) {
		this.kmh0 = kmh0;
	}

	public short getKmh() {
		return kmh;
	}

	public void setKmh(short kmh) {
		this.kmh = kmh;
	}

	public String getZymc() {
		return zymc;
	}

	public void setZymc(String zymc) {
		this.zymc = zymc;
	}

	public String getZynr() {
		return zynr;
	}

	public void setZynr(String zynr) {
		this.zynr = zynr;
	}

	public String getFjm() {
		return fjm;
	}

	public void setFjm(String fjm) {
		this.fjm = fjm;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}
}
