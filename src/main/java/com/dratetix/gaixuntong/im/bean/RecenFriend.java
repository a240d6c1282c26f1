/*
 * Holds the profile of a conversation partner together with the fields of the message exchanged
 * with them, as one mutable Serializable bean. Every value, including the times, dates and ids, is
 * kept as a String. Anything that sorts by time, compares ids or reads dates has to parse these
 * strings itself. The accessors only store and return values: none of them checks a format or
 * derives one field from another, so the profile part and the message part are filled
 * independently by whoever builds the bean.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A recent conversation partner: the user's profile plus the last message exchanged.
 */
public class RecenFriend implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy still reads back after compatible field changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from timeSend further down and never set from it, so code that shows or orders by
	 * time must use one of the two consistently.
	 */
	private String time;
	/**
	 * Stored alongside userId with nothing linking the two; a caller that sets one has to set the
	 * other itself.
	 */
	private String jid;
	private String userId;
	private String userName;
	private String userNickname;
	/**
	 * Separate from the head field below; setting one leaves the other untouched, so a view that
	 * shows a picture must pick the field its data source filled.
	 */
	private String userHead;
	private String userDescription;
	private String userState;
	private String userBirthday;
	private String userBg;
	private String signName;
	private String gaiNumber;
	private String addr;
	private String school;
	private String email;
	private String company;
	private String mobile;
	private String constellation;
	/**
	 * Kept as text, like every date here, so comparing two registration dates needs parsing by the
	 * caller.
	 */
	private String registerDate;
	private String specialSign;
	/**
	 * content, head, fromUserName, type and timeSend are set on their own by callers; clearing the
	 * profile fields above does not clear them.
	 */
	private String content;
	private String head;
	private String fromUserName;
	private String type;
	private String timeSend;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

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

	public String getUserBg() {
		return userBg;
	}

	public void setUserBg(String userBg) {
		this.userBg = userBg;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeSend() {
		return timeSend;
	}

	public void setTimeSend(String timeSend) {
		this.timeSend = timeSend;
	}
}
