/*
 * Carries one registration request from the client to RegisterService.doRegister: the person's
 * name and school, the chosen region's name and server address, and the contact and login details.
 * All eight fields are plain strings with getters and setters that neither validate nor trim, so
 * every check happens before filling the object or on the service side.
 */
package com.dortavo.znpc.main.shared.model;

import eb.io.Serializable;

/**
 * 注册信息：所选区域（qyurl、qymc）与账号、密码、手机、邮箱。
 */
public class TRegister implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;// 姓名
	private String xxmc;// 学校名称
	private String qymc;// 区域名称
	private String qyurl;// 区域服务器地址
	private String mobile;
	private String email;
	/**
	 * Whether this account is already taken can be asked separately through
	 * RegisterService.isRegisterAccount; the same pattern holds for mobile and email.
	 */
	private String account;// 登录账号
	private String pwd;// 密码

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getXxmc() {
		return xxmc;
	}

	public void setXxmc(String xxmc) {
		this.xxmc = xxmc;
	}

	public String getQymc() {
		return qymc;
	}

	public void setQymc(String qymc) {
		this.qymc = qymc;
	}

	public String getQyurl() {
		return qyurl;
	}

	public void setQyurl(String qyurl) {
		this.qyurl = qyurl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
