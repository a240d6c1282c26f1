package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A member of a group, as listed on the group info and member screens.
 */
public class GroupUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userNickname;
	private String userHead;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
}
