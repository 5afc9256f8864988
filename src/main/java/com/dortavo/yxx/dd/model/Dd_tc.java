package com.dortavo.yxx.dd.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 套餐
 */
public class Dd_tc implements Serializable {

	/**
	 * No setter checks range or null, so a fresh instance holds 0 in every int and in the double
	 * and null elsewhere. An unset number therefore reads the same as 0.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 主键
	private int sxh;// 顺序号
	private int xxh;// 学校号
	private String mc;// 名称
	private String kmh;// 科目号
	/**
	 * Kept as a double, so a price such as 0.1 is held as the nearest binary value rather than
	 * exactly.
	 */
	private double jg;// 价格
	private int qx;// 期限
	private int cs;// 次数
	private int zt;// 状态
	private int pxh;// 排序号
	private String ms;// 描述
	private Timestamp cjsj;// 创建时间
	private String crj;// 创建人
	private Timestamp xgsj;// 修改时间
	private String xgr;// 修改人
	private String cateid;// 静态目录
	/**
	 * Held as a String while qx is an int; nothing in this class ties one to the other.
	 */
	private String yxq;// 有效期

	public String getYxq() {
		return yxq;
	}

	public void setYxq(String yxq) {
		this.yxq = yxq;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the sxh
	 */
	public int getSxh() {
		return sxh;
	}

	/**
	 * @param sxh
	 *            the sxh to set
	 */
	public void setSxh(int sxh) {
		this.sxh = sxh;
	}

	/**
	 * @return the xxh
	 */
	public int getXxh() {
		return xxh;
	}

	/**
	 * @param xxh
	 *            the xxh to set
	 */
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	/**
	 * @return the mc
	 */
	public String getMc() {
		return mc;
	}

	/**
	 * @param mc
	 *            the mc to set
	 */
	public void setMc(String mc) {
		this.mc = mc;
	}

	/**
	 * @return the kmh
	 */
	public String getKmh() {
		return kmh;
	}

	/**
	 * @param kmh
	 *            the kmh to set
	 */
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	/**
	 * @return the jg
	 */
	public double getJg() {
		return jg;
	}

	/**
	 * @param jg
	 *            the jg to set
	 */
	public void setJg(double jg) {
		this.jg = jg;
	}

	/**
	 * @return the qx
	 */
	public int getQx() {
		return qx;
	}

	/**
	 * @param qx
	 *            the qx to set
	 */
	public void setQx(int qx) {
		this.qx = qx;
	}

	/**
	 * @return the cs
	 */
	public int getCs() {
		return cs;
	}

	/**
	 * @param cs
	 *            the cs to set
	 */
	public void setCs(int cs) {
		this.cs = cs;
	}

	/**
	 * @return the zt
	 */
	public int getZt() {
		return zt;
	}

	/**
	 * @param zt
	 *            the zt to set
	 */
	public void setZt(int zt) {
		this.zt = zt;
	}

	/**
	 * @return the pxh
	 */
	public int getPxh() {
		return pxh;
	}

	/**
	 * @param pxh
	 *            the pxh to set
	 */
	public void setPxh(int pxh) {
		this.pxh = pxh;
	}

	/**
	 * @return the ms
	 */
	public String getMs() {
		return ms;
	}

	/**
	 * @param ms
	 *            the ms to set
	 */
	public void setMs(String ms) {
		this.ms = ms;
	}

	/**
	 * @return the cjsj
	 */
	public Timestamp getCjsj() {
		return cjsj;
	}

	/**
	 * @param cjsj
	 *            the cjsj to set
	 */
	public void setCjsj(Timestamp cjsj) {
		// The Timestamp is stored by reference, not copied, so a later setTime on the passed
		// object changes this field too; xgsj behaves the same.
		this.cjsj = cjsj;
	}

	/**
	 * @return the crj
	 */
	public String getCrj() {
		return crj;
	}

	/**
	 * @param crj
	 *            the crj to set
	 */
	public void setCrj(String crj) {
		this.crj = crj;
	}

	/**
	 * @return the xgsj
	 */
	public Timestamp getXgsj() {
		return xgsj;
	}

	/**
	 * @param xgsj
	 *            the xgsj to set
	 */
	public void setXgsj(Timestamp xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * @return the xgr
	 */
	public String getXgr() {
		return xgr;
	}

	/**
	 * @param xgr
	 *            the xgr to set
	 */
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	/**
	 * @return the cateid
	 */
	public String getCateid() {
		return cateid;
	}

	/**
	 * @param cateid
	 *            the cateid to set
	 */
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
}
