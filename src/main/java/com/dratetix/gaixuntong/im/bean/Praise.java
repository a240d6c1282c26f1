/*
 * Holds one praise as plain fields, all nine set together by the only constructor. With no
 * no-argument constructor, every instance is built with all values supplied up front. The setters
 * then change single fields with no checks.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A praise (like) of a dynamic; uId is the numeric id of the user who gave it.
 */
public class Praise implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * An int stored as given, named the same as the field in Comment; this class only keeps it.
	 */
	private int eloId;
	/**
	 * uId is numeric and userId below is a string. Both are stored as given, and nothing here
	 * checks that they name the same user.
	 */
	private int uId;
	private int isShow;
	/**
	 * Kept as unparsed text, with no date format enforced.
	 */
	private String createTime;
	private String userId;
	private String userName;
	private String userHead;
	private String userNickname;

	public Praise(int id, int eloId, int uId, int isShow, String createTime, String userId, String userName,
			String userHead, String userNickname) {
		this.id = id;
		this.eloId = eloId;
		this.uId = uId;
		this.isShow = isShow;
		this.createTime = createTime;
		this.userId = userId;
		this.userName = userName;
		this.userHead = userHead;
		this.userNickname = userNickname;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEloId() {
		return eloId;
	}

	public void setEloId(int eloId) {
		this.eloId = eloId;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
}
