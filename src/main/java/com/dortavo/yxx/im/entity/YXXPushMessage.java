/*
 * Classifies a push message by the integer type code it inherits through getTy(), and carries
 * extra fields for scheduling and sender data. Most predicates compare that code with one constant
 * declared in this class. isCj, isDajx and isZiyuan instead test an inclusive range, so the
 * constants in each group must stay contiguous. The addParam helpers nest, so each one writes the
 * keys of the one before it and then adds its own.
 */
package com.dortavo.yxx.im.entity;

import com.dortavo.jsxx.imc.PushMsg;

import eb.io.Serializable;

import java.sql.Timestamp;

public class YXXPushMessage extends PushMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private int dx;
	public static final int TY_GG = 1;
	private short priority;
	/**
	 * pushTime backs the overridden getPushTime below, while startTime and endTime have only plain
	 * accessors here.
	 */
	private Timestamp startTime, endTime,pushTime;
	private String fsr;
	
	/**
	 * Type 0 has no named constant in this class and is compared as a literal.
	 */
	public boolean isSys(){
		return this.getTy()==0;
		
		
	}
	public boolean isNotice(){
		return this.getTy()==TY_NOTICE;
	}
	public boolean isGg(){
		return this.getTy()==TY_GG;
	}
	public boolean isCourse(){

		return this.getTy()==TY_COURSE;
	}
	public boolean isXiaoyuanTongzhi(){
		return this.getTy()==TY_XYTZ;
	}
	public boolean isNews(){
		return this.getTy()==TY_NEWS;
	}

	/**
	 * Inclusive range from TY_TZ_KSCJ (11) to TY_TZ_LJ (13), so it also covers TY_TZ_KMCJ (12).
	 * For example, a type of 12 gives true and a type of 14 gives false.
	 */
	public boolean isCj() {
		int ty = this.getTy();
		return ty >= TY_TZ_KSCJ && ty <= TY_TZ_LJ;
	}

	public boolean isJytz(){
		return this.getTy()==TY_JYTZ;
	}

	public boolean isKscj(){
		return this.getTy()==TY_TZ_KSCJ;
	}
	public boolean isKmcj(){
		return this.getTy()==TY_TZ_KMCJ;
	}
	public boolean isLjcj(){
		return this.getTy()==TY_TZ_LJ;
	}

	/**
	 * OA审核流程
	 */
	public static final int TY_OA=41;

	public boolean isOA(){
		return this.getTy() == TY_OA;
	}

	public static final int TY_DAJX=14;
	public static final int TY_DTK=15;

	/**
	 * Range 14 to 15 covers TY_DAJX and TY_DTK and nothing else.
	 */
	public boolean isDajx(){
		int ty =this.getTy();
		return ty >= TY_DAJX && ty <= TY_DTK;
	}
	/**
	 *教学提醒
	 * **/
	public static final int TY_JYTZ=18;//教学提醒

	public boolean isJpbg(){
		return this.getTy() == TY_JPBG;
	}
	/**
	 *教学评议
	 * **/
	public static final int TY_JPBG=16;//教学评议

	/**
	 * 作业
	 */
	public static final int TY_ZY=4;

	public boolean isZy(){
		return this.getTy() == TY_ZY;
	}

	/**
	 * 请假审批
	 */
	public static final int TY_LEAVE=7;

	public boolean isQjsp(){
		return this.getTy() == TY_LEAVE;
	}


	/**
	 * 资源信息
	 */
	public static  final int TY_ZY_WK=31;
	public static final int TY_ZY_SJ=32;

	/**
	 * Range 31 to 32 covers the micro-lesson type TY_ZY_WK and the paper type TY_ZY_SJ.
	 */
	public boolean isZiyuan(){
		int ty =this.getTy();
		return ty >= TY_ZY_WK && ty <= TY_ZY_SJ;
	}

	public boolean isWeike(){
		return this.getTy() == TY_ZY_WK;
	}
	/**
	 * 课程动态
	 */
	public static final int TY_COURSE=8;
	/**
	 * 校园通知
	 */
	public static final int TY_XYTZ=19;

	/**
	 * 新闻
	 */
	public static final int TY_NEWS = 2;
	/**
	 * 通知
	 */
	public static final int TY_NOTICE = 3;
	/**
	 * 辅导反馈任务，提示任务
	 */
	public static final int TY_TASK_TS = 21;
	/**
	 * 辅导反馈任务，辅导任务
	 */
	public static final int TY_TASK_FX = 22;
	
	/**
	 * These are declared out of numeric order, but isCj needs only that TY_TZ_KSCJ is the lowest
	 * value and TY_TZ_LJ the highest.
	 */
	public static final int TY_TZ_LJ = 13;
	public static final int TY_TZ_KSCJ = 11;
	public static final int TY_TZ_KMCJ = 12;
	/**
	 * 教学活动
	 */
	public static final int TY_JYHD = 17;

	public boolean isTishen() {
		return this.getTy() == TY_TASK_TS;
	}

	public boolean isFuxi(){
		return this.getTy() == TY_TASK_FX;
	}

	public boolean isShijuan() {
		return this.getTy() == TY_ZY_SJ;
	};


	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * The exam number is stored as its decimal string under "testh"; for example, 105 becomes
	 * "105".
	 */
	public void addParamTest(int testh){
		this.addParam("testh", String.valueOf(testh));
	}
	
	/**
	 * Writes "testh" first through addParamTest, then "kmh".
	 */
	public void addParamKm(int testh,String kmh){
		this.addParamTest(testh);
		this.addParam("kmh", kmh);
	}
	/**
	 * Adds all three keys. Calling more than one of these helpers on the same message passes the
	 * earlier keys to addParam again.
	 */
	public void addParamXt(int testh,String kmh,short xth){
		this.addParamKm(testh,kmh);
		this.addParam("xth", String.valueOf(xth));
	}

	public int getDx() {
		return dx;
	}

	public void setDx(int dx) {
		this.dx = dx;
	}

	private String diyid;

	public String getDiyid() {
		return diyid;
	}

	public void setDiyid(String diyid) {
		this.diyid = diyid;
	}

	private String xgks;

	public String getXgks() {
		return xgks;
	}

	public void setXgks(String xgks) {
		this.xgks = xgks;
	}

	/**
	 * Returns this class's own field, so the value comes only from setPushTime on this object.
	 */
	@Override
	public Timestamp getPushTime() {
		return pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	public String getFsr() {
		return fsr;
	}

	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
}
