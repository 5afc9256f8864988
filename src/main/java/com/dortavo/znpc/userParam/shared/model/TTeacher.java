package com.dortavo.znpc.userParam.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;
import eb.user.model.TRole;

import java.util.ArrayList;
import java.util.List;

public class TTeacher implements Serializable, CacheValue{
	/**
	 * Category codes compared with TTeachLbSet.getLb; 4 to 8 are not defined here.
	 */
	public static final short TEACH_LB_JDZR = 0;
	public static final short TEACH_LB_NJZ = 1;
	public static final short TEACH_LB_BKZZ = 2;
	public static final short TEACH_LB_BZR = 3;
	public static final short TEACH_LB_XZ = 9;
	private static final long serialVersionUID = 1L;
	private int xb;
	/**
	 * Boxed, so it may be null, unlike the int fields.
	 */
	private Integer sxh;
	
	private String kmh0;
	private int jb;
	private int ty;
	private String note;
	private String xm;
	private String stsjk_id;
	private String teacherId;
	private String sfz;
	private int state=0;
	private String pwd;
	private List<TRole> roles;
	private List<TRole> selectedRoles;
	private List<TTeacherjc> teacherjcs;
	private List<TTeachLbSet> teachLbList;
	private List<TTeachBjSet> teachBjList;
	private String email;
	private String mobile;
	private String tel;
	private Integer xxh;
	/**
	 * Checks only teachLbList; roles are not consulted.
	 */
	public boolean isBzr(){
		if(teachLbList != null){
			for(TTeachLbSet tl : teachLbList){
				if(tl.getLb() == TEACH_LB_BZR){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	/**
	 * jb is narrowed to short, so values outside the short range wrap.
	 */
	public short getNjh(){
		return (short)jb;
	}
	/**
	 * Matches either the category in teachLbList or the SUPER_JDZR role id. The category list is
	 * checked first, and null lists count as no match.
	 */
	public boolean isJdzr(){
		if(teachLbList != null){
			for(TTeachLbSet tl : teachLbList){
				if(tl.getLb() == TEACH_LB_JDZR){
					return true;
				}
			}
		}
		//---权限
		List<TRole> vTRole = getRoles();
		if (vTRole!=null && vTRole.size()>0){
			for(TRole tr: vTRole){
				if("SUPER_JDZR".equals(tr.getRid())){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Matches either the category in teachLbList or the SUPER_XZ role id. Null lists count as no
	 * match.
	 */
	public boolean isXz(){
		if(teachLbList != null){
			for(TTeachLbSet tl : teachLbList){
				if(tl.getLb() == TEACH_LB_XZ ){
					return true;
				}
			}
		}
		//---权限
		List<TRole> vTRole = getRoles();
		if (vTRole!=null && vTRole.size()>0){
			for(TRole tr: vTRole){
				if("SUPER_XZ".equals(tr.getRid())){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Also true for the JDZR and XZ categories. Roles are not checked, so a teacher with only the
	 * SUPER_JDZR role is isJdzr but not isNjz.
	 */
	public boolean isNjz(){
		if(teachLbList != null){
			for(TTeachLbSet tl : teachLbList){
				if(tl.getLb() == TEACH_LB_NJZ || tl.getLb() == TEACH_LB_JDZR || tl.getLb() == TEACH_LB_XZ){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	public boolean isBkzz(){
		if(teachLbList != null){
			for(TTeachLbSet tl : teachLbList){
				if(tl.getLb() == TEACH_LB_BKZZ){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	/**
	 * True only when teachBjList is non-null and has at least one entry.
	 */
	public boolean isKrjs(){
		if(teachBjList != null && !teachBjList.isEmpty()){
			return true;
		}
		return false;
	}
	/**
	 * Always returns a new list, never null, and it is empty when nothing matches. Each entry's
	 * xdh is unboxed for the comparison, so a null xdh throws.
	 */
	public List<TTeachBjSet> getBj(short xdh){
		List<TTeachBjSet> vBj = new ArrayList<TTeachBjSet>();
		if(teachBjList != null && !teachBjList.isEmpty()){
			for(TTeachBjSet bj : teachBjList){
				if(xdh == bj.getXdh()){
					vBj.add(bj);
				}
			}
			return vBj;
		}
		return vBj;
	}
	/**
	 * @return the teacherId
	 */
	public String getTeacherId() {
		return teacherId;
	}
	/**
	 * @param id the teacherId to set
	 */
	public void setTeacherId(String id) {
		this.teacherId = id;
	}
	/**
	 * @return the xm
	 */
	public String getXm() {
		return xm;
	}
	/**
	 * @param name the xm to set
	 */
	public void setXm(String name) {
		this.xm = name;
	}
	/**
	 * @return the xxh
	 */
	public Integer getXxh() {
		return xxh;
	}
	/**
	 * @param xxh the xxh to set
	 */
	public void setXxh(Integer xxh) {
		this.xxh = xxh;
	}
	/**
	 * @return the teachLbList
	 */
	public List<TTeachLbSet> getTeachLbList() {
		return teachLbList;
	}
	/**
	 * @param teachLbList the teachLbList to set
	 */
	public void setTeachLbList(List<TTeachLbSet> teachLbList) {
		this.teachLbList = teachLbList;
	}
	/**
	 * @return the teachBjList
	 */
	public List<TTeachBjSet> getTeachBjList() {
		return teachBjList;
	}
	/**
	 * @param teachBjList the teachBjList to set
	 */
	public void setTeachBjList(List<TTeachBjSet> teachBjList) {
		this.teachBjList = teachBjList;
	}
	/**
	 * @return the pwd
	 */
	public String getPwd() {
		return pwd;
	}
	/**
	 * @param pwd the pwd to set
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	/**
	 * @return the teacherjcs
	 */
	public List<TTeacherjc> getTeacherjcs() {
		return teacherjcs;
	}
	/**
	 * @param njmks the teacherjcs to set
	 */
	public void setTeacherjcs(List<TTeacherjc> njmks) {
		this.teacherjcs = njmks;
	}
	/**
	 * @return the xb
	 */
	public int getXb() {
		return xb;
	}
	/**
	 * @param dm the xb to set
	 */
	public void setXb(int dm) {
		this.xb = dm;
	}
	/**
	 * @return the kmh0
	 */
	public String getKmh0() {
		return kmh0;
	}
	/**
	 * @param kmh0 the kmh0 to set
	 */
	public void setKmh0(String kmh0) {
		this.kmh0 = kmh0;
	}
	/**
	 * @return the ty
	 */
	public int getTy() {
		return ty;
	}
	/**
	 * @param ty the ty to set
	 */
	public void setTy(int ty) {
		this.ty = ty;
	}
	/**
	 * @return the jb
	 */
	public int getJb() {
		return jb;
	}
	/**
	 * @param jb the jb to set
	 */
	public void setJb(int jb) {
		this.jb = jb;
	}
	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * @return the sfz
	 */
	public String getSfz() {
		return sfz;
	}
	/**
	 * @param sfz the sfz to set
	 */
	public void setSfz(String sfz) {
		this.sfz = sfz;
	}
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the tel
	 */
	public String getTel() {
		return tel;
	}
	/**
	 * @param tel the tel to set
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getStsjk_id() {
		return stsjk_id;
	}
	public void setStsjk_id(String stsjk_id) {
		this.stsjk_id = stsjk_id;
	}
	public List<TRole> getRoles() {
		return roles;
	}
	public List<TRole> getSelectedRoles() {
		return selectedRoles;
	}
	public void setSelectedRoles(List<TRole> selectedRoles) {
		this.selectedRoles = selectedRoles;
	}
	public void setRoles(List<TRole> roles) {
		this.roles = roles;
	}
	public Integer getSxh() {
		return sxh;
	}
	public void setSxh(Integer sxh) {
		this.sxh = sxh;
	}
	/**
	 * Cache key is teacherId. equals and hashCode are not overridden, so collections compare
	 * instances by reference.
	 */
	public Object getValueKey() {
		return teacherId;
	}
	public String getValueName() {
		return xm;
	}
	public boolean isDefaultValue() {
		return false;
	}
}
