/*
 * Holds one notice directory's id, name, numeric type code and the text and time of its latest
 * notice, all as strings. The is* predicates classify the directory by matching noticetype against
 * fixed codes. All of them use exact string comparison except isCj, which parses the code as an
 * int.
 */
package com.dortavo.yxx.android.hd.tz;

public class NoticeDir {
	private  String id;
	private String name;
	private String noticetype;//系统消息：0 公告：1 信息：2 消息中心：3 作业：4
	private String lastnotice;
	private String lastnoticetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoticetype() {
		return noticetype;
	}

	public void setNoticetype(String noticetype) {
		this.noticetype = noticetype;
	}

	public String getLastnotice() {
		return lastnotice;
	}

	public void setLastnotice(String lastnotice) {
		this.lastnotice = lastnotice;
	}

	public String getLastnoticetime() {
		return lastnoticetime;
	}

	public void setLastnoticetime(String lastnoticetime) {
		this.lastnoticetime = lastnoticetime;
	}

	/**
	 * 判断是否是消息中心，即notice目录
	 * 
	 * @return true是消息中心
	 */
	public boolean isNotice() {
		// Each string check here throws NullPointerException if noticetype was never set. It
		// matches only the exact text, so " 3" or "03" is not the message center.
		return this.noticetype.equals(String.valueOf(3));
	}

	/**
	 * 判断是否是系统消息
	 * 
	 * @return
	 */
	public boolean isSys() {
		return this.noticetype.equals(String.valueOf(0));
	}

	/**
	 * 判断是否是公告
	 * 
	 * @return
	 */
	public boolean isGg() {
		return this.noticetype.equals(String.valueOf(1));
	}

	/**
	 * 判断是否是信息
	 * 
	 * @return
	 */
	public boolean isInformation() {
		return this.noticetype.equals(String.valueOf(2));
	}

	/**
	 * 判断是否是成绩
	 * 
	 * @return
	 */
	public boolean isCj() {
		// A null or non-numeric code throws NumberFormatException. For example, "13" parses to 13
		// and lies within 11–15, while "16" does not.
		int ty_int = Integer.parseInt(noticetype);
		//11-15 为成绩类型
		return ty_int >= 11 && ty_int <= 15;
	}

	/**
	 * 判断是否是作业，提升练习
	 * 
	 * @return
	 */
	public boolean isZy() {
		return this.noticetype.equals(String.valueOf(4));
	}

	/**
	 * 判断是否 精品笔改，老师点评
	 * 
	 * @return
	 */
	public boolean isJpbg() {
		return this.noticetype.equals(String.valueOf(16));
	}
	
	/**
	 * 判断是否是微课
	 * @return
	 */
	public boolean isWeike() {
		return this.noticetype.equals(String.valueOf(31));
	}
	
	/**
	 * 判断是否是提升练习
	 * @return
	 */
	public boolean isTishen(){
		return this.noticetype.equals(String.valueOf(21));
	}
	
	/**
	 * 判断是否是复习
	 * @return
	 */
	public boolean isFuxi(){
		return this.noticetype.equals(String.valueOf(22));
	}
	
	/**
	 * 判断是否是试卷分析
	 * @return
	 */
	public boolean isShijuan(){
		return this.noticetype.equals(String.valueOf(32));
	}
	
}
