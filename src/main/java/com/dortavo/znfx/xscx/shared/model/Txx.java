/*
 * Serializable, cacheable record identified by the int xxh: equals, hashCode and getValueKey all
 * use it, so equal instances may still differ in mc, sxh or any other field. Everything else is
 * plain get/set state with no validation or cross-field rules. toString and getValueName both
 * return mc, which stays null until a constructor or setMc supplies it.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

public class Txx implements Serializable,CacheValue{
	private static final long serialVersionUID = 1L;
	private int xxh;
	private String mc;
	private String jc;
	private short sxh;
	private short ty;
	private int ksnum;
	private short bjnum;
	private short jb;
	private String directorid;
	private String directorname;
	private String sxhCn;
	/**
	 * Boxed, so unlike sxh it can be null; nothing here keeps sxh, sxh0 and sxhCn in step.
	 */
	private Integer sxh0;
	public Txx(){}
	public Txx(int xxh){
		this.xxh = xxh;
	}
	/**
	 * The first argument, named bbh, is stored as xxh.
	 */
	public Txx(int bbh, String mc, String jc) {
		super();
		this.xxh = bbh;
		this.mc = mc;
		this.jc = jc;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
	public int getXxh() {
		return xxh;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getMc() {
		return mc;
	}
	public void setJc(String jc) {
		this.jc = jc;
	}
	public String getJc() {
		return jc;
	}
	public void setSxh(short sxh) {
		this.sxh = sxh;
	}
	public short getSxh() {
		return sxh;
	}
	public void setTy(short ty) {
		this.ty = ty;
	}
	public short getTy() {
		return ty;
	}
	public void setBjnum(short bjnum) {
		this.bjnum = bjnum;
	}
	public short getBjnum() {
		return bjnum;
	}
	public void setKsnum(int ksnum) {
		this.ksnum = ksnum;
	}
	public int getKsnum() {
		return ksnum;
	}
	public void setJb(short jb) {
		this.jb = jb;
	}
	public short getJb() {
		return jb;
	}
	public void setDirectorid(String directorid) {
		this.directorid = directorid;
	}
	public String getDirectorid() {
		return directorid;
	}
	public void setDirectorname(String directorname) {
		this.directorname = directorname;
	}
	public String getDirectorname() {
		return directorname;
	}
	public String toString() {
		return mc;
	}
	public String getSxhCn() {
		return sxhCn;
	}
	public void setSxhCn(String sxhCn) {
		this.sxhCn = sxhCn;
	}
	public Integer getSxh0() {
		return sxh0;
	}
	public void setSxh0(Integer sxh0) {
		this.sxh0 = sxh0;
	}
	/**
	 * Returns xxh itself, so instances that equals treats as the same get the same hash.
	 */
	public	int hashCode(){
		return xxh;
	}
	public boolean equals(Object o){
		if(o instanceof Txx){
			Txx t = (Txx)o;
			if(t.getXxh()==xxh){
				return true;
			}
		}
		return false;
	}
	/*
	 * 映射管理
	 * (非 Javadoc)
	 * eb.cache.CacheValue#getValueKey()
	 */
	public Object getValueKey(){
		// The key is the boxed xxh, so lookups by an Integer match; Tsx instead keys on the object
		// itself.
		return xxh;
	}
	public String getValueName(){
		return mc;
	}
	public boolean isDefaultValue(){
		return false;
	}
}
