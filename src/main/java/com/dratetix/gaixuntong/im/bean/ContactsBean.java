/*
 * Holds one list row as mutable fields: identity strings, a group id and several flags. They are
 * read and written only through plain getters and setters with no checks. roomFlag starts at "0"
 * from its initializer, while status starts null until it is set.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A row of the contact, group and phone-contact lists. roomFlag stays "0" (a friend) unless a
 * group row sets "1"; status is "0" not registered, "1" friend, "2" registered stranger.
 */
public class ContactsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userNickName;
	private String userHead;
	private String userPhone;
	private String gwNumber;
	private String content;
	private int groupId;
	/**
	 * Because of this initializer, a row built without setRoomFlag already reads "0". Calling
	 * setRoomFlag(null) replaces it with null.
	 */
	private String roomFlag = "0";
	private int starFriend;
	/**
	 * status is a string code, while isReg and isFriend are separate booleans. No setter keeps
	 * them in step, so a caller that changes one must set the others itself.
	 */
	private String status;
	private boolean isReg;
	private boolean isFriend;
	/**
	 * Defaults to false. It is not transient, so a selection mark is serialized together with the
	 * contact data.
	 */
	private boolean isSel;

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

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getGwNumber() {
		return gwNumber;
	}

	public void setGwNumber(String gwNumber) {
		this.gwNumber = gwNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getRoomFlag() {
		return roomFlag;
	}

	public void setRoomFlag(String roomFlag) {
		this.roomFlag = roomFlag;
	}

	public int getStarFriend() {
		return starFriend;
	}

	public void setStarFriend(int starFriend) {
		this.starFriend = starFriend;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getIsReg() {
		return isReg;
	}

	public void setIsReg(boolean isReg) {
		this.isReg = isReg;
	}

	public boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean getIsSel() {
		return isSel;
	}

	public void setIsSel(boolean isSel) {
		this.isSel = isSel;
	}
}
