/*
 * Holds one search result as nineteen string fields, each with a plain getter and setter and no
 * checks. Every value, numeric-looking ones included, comes back exactly as set, or null if it was
 * never set. Only the implicit no-argument constructor exists, so an instance starts with every
 * field null and is filled through the setters.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A user found by the search request.
 */
public class FindUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The user is identified only by this string; unlike Comment and Praise, there is no numeric
	 * uId beside it.
	 */
	private String userId;
	private String userName;
	private String userNickname;
	private String userHead;
	private String userDescription;
	/**
	 * userSex and userAge are strings, so any arithmetic or comparison needs parsing by the
	 * caller, which must also handle empty or null values.
	 */
	private String userSex;
	private String userAge;
	private String userPhone;
	private String userState;
	/**
	 * Like registerDate, kept as unparsed text with no format enforced.
	 */
	private String userBirthday;
	/**
	 * Held separately from userId and userName; no setter derives one from another.
	 */
	private String gaiNumber;
	private String addr;
	private String job;
	private String company;
	private String school;
	private String email;
	private String constellation;
	private String registerDate;
	/**
	 * Free text stored as given, with no length or content check.
	 */
	private String specialSign;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getGaiNumber() {
		return gaiNumber;
	}

	public void setGaiNumber(String gaiNumber) {
		this.gaiNumber = gaiNumber;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getSpecialSign() {
		return specialSign;
	}

	public void setSpecialSign(String specialSign) {
		this.specialSign = specialSign;
	}
}
