/*
 * Holder for the logged-in user's profile and login token, filled from login results and read
 * elsewhere, for example by the bind page to prefill the bound phone or email.
 */
package com.elbevan.sdk.bean;

/**
 * 登录用户信息
 */
public class CxUserInfo {

	/** 用户ID */
	private String uid;
	/** 账号 */
	private String account;
	/** 绑定的邮箱 */
	private String bindEmail;
	/** 绑定的手机 */
	private String bindPhone;
	/** 登录类型，见LoginType */
	private int loginType;
	/** 昵称 */
	private String nickName;
	/** 登录token */
	private String token;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBindEmail() {
		return bindEmail;
	}

	public void setBindEmail(String bindEmail) {
		this.bindEmail = bindEmail;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	/**
	 * Meant to be compared against LoginType values; CxSDK.login reads the cached type from
	 * UserDateCacheUtil, not this field.
	 */
	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
