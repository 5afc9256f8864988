/*
 * Cacheable, serializable node of a hierarchy coded in sxh: 0 is the root, multiples of 100 are
 * top-level entries, and other values above 100 sit under the hundred below them. Equality, hash
 * and cache key all depend on sxh alone, so instances with different mc but equal sxh are
 * interchangeable in sets, maps and the cache.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

public class Tsx implements Serializable,CacheValue{
	private static final long serialVersionUID = 1L;
	private String mc;
	private short sxh;
	private short dsh;
	private short sxlb;
	/**
	 * Changed only through setParent; belong() uses its own argument, not this field.
	 */
	Tsx parent;
	public Tsx(){}
	public Tsx(short sxh){
		this.sxh = sxh;
	}
	public String getMc() {
		return mc;
	}
	public short getSxh() {
		return sxh;
	}
	public short getDsh() {
		return dsh;
	}
	public short getSxlb() {
		return sxlb;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public void setSxh(short sxh) {
		this.sxh = sxh;
	}
	public void setDsh(short dsh) {
		this.dsh = dsh;
	}
	public void setSxlb(short sxlb) {
		this.sxlb = sxlb;
	}
	@Override
	public String toString() {
		return mc;
	}
	public boolean equals(Object o){
		if(o instanceof Tsx){
			Tsx t = (Tsx)o;
			if(t.sxh==sxh){
				return true;
			}
		}
		return false;
	}
	public boolean isS(){
		return sxh==0;
	}
	public boolean isDs(){
		// True for 100, 200 and so on; values 1 to 99 satisfy none of isS, isDs or isSx.
		return  sxh!=0 && sxh>=100 && sxh%100==0;
	}
	public boolean isSx(){
		return  sxh!=0 && sxh>100 && sxh%100!=0;
	}
	/**
	 * Example: 523 belongs to 500 (difference 23, 23/100 is 0) but not to 400 (123/100 is 1); a
	 * null parent gives false, and parent 0 accepts any sxh.
	 */
	public boolean belong(Tsx parent){
		boolean belong = false;
		if(parent!=null){
			if(parent.getSxh()==0){
				belong = true;
			}else{
				int dsh = sxh - parent.getSxh();
				if ( dsh >= 0 ){
					dsh = dsh/100;
					if ( dsh < 1 ){
						belong = true;
					}
				}
			}
		}
		return belong;
	}
	/**
	 * 523 gives 500; 0 and top-level values give -1.
	 */
	public short getDsSxh(){
		return isSx()?(short)(sxh-sxh%100):-1;
	}
	public int hashCode(){
		return sxh+203;
	}
	public boolean isDsXx(){
		return "市属学校".equals(mc);
	}
	public boolean isSsXx(){
		return "省属学校".equals(mc);
	}
	/*
	 * 映射管理
	 * (非 Javadoc)
	 * eb.cache.CacheValue#getValueKey()
	 */
	public Object getValueKey(){
		// Returning the object itself makes cache lookups rely on the sxh-based equals and
		// hashCode.
		return this;
	}
	public String getValueName(){
		return mc;
	}
	public boolean isDefaultValue(){
		return false;
	}
	public Tsx getParent() {
		return parent;
	}
	public void setParent(Tsx parent) {
		this.parent = parent;
	}
}
