/*
 * Holds a saved login: an account, a password and a head URI, set together by the three-argument
 * constructor or one at a time, plus a curr flag.
 */
package com.dratetix.gaixuntong.im.bean;

public class LoginAccountRecord {
	public LoginAccountRecord() {
	}
	private String account;
	private String password;
	private String headUri;
	/**
	 * A boxed Boolean that is null until setCurr runs; unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean curr;
	
	public LoginAccountRecord(String account, String password, String headUri) {
		this.account = account;
		this.password = password;
		this.headUri = headUri;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getHeadUri() {
		return headUri;
	}
	public void setHeadUri(String headUri) {
		this.headUri = headUri;
	}
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getCurr() {
		return curr;
	}

	public void setCurr(Boolean curr) {
		this.curr = curr;
	}
}
