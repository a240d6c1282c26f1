/*
 * Holds one notice as plain fields mirrored on both sides: a from set and a to set of user id,
 * names, head, sex, number and sign. Beside them sit the notice's own id, type, status, time, and
 * group and room data. Getters and setters pass values through unchanged, and any field never set
 * reads 0 for ints or null for strings.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A notice (friend or group request) between two users; stored in the notices table, where
 * specialSign is kept as fromSpecialSign.
 */
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * type and status are int codes stored as given. This class gives them no meaning, so whoever
	 * builds the notice decides their values.
	 */
	private int type;
	private int status;
	/**
	 * Kept as text, with no parsing or format check.
	 */
	private String time;
	/**
	 * groupId reads 0 when unset, while groupName, groupHerd, roomID and roomName read null. A
	 * friend notice that never sets them keeps these defaults.
	 */
	private int groupId;
	private String groupName;
	private String groupHerd;
	private String roomID;
	private String roomName;
	private String remark;
	private String fromUserId;
	private String fromUserName;
	private String fromUserNickName;
	private String fromUserHead;
	/**
	 * fromUserSex and toUserSex are ints, unlike FindUserBean's string userSex, so copying between
	 * the two needs a conversion.
	 */
	private int fromUserSex;
	private String fromGaiNumber;
	private String fromSpecialSign;
	private String toUserId;
	private String toUserName;
	private String toUserNickName;
	private String toUserHead;
	private int toUserSex;
	private String toGaiNumber;
	private String toSpecialSign;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupHerd() {
		return groupHerd;
	}

	public void setGroupHerd(String groupHerd) {
		this.groupHerd = groupHerd;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserNickName() {
		return fromUserNickName;
	}

	public void setFromUserNickName(String fromUserNickName) {
		this.fromUserNickName = fromUserNickName;
	}

	public String getFromUserHead() {
		return fromUserHead;
	}

	public void setFromUserHead(String fromUserHead) {
		this.fromUserHead = fromUserHead;
	}

	public int getFromUserSex() {
		return fromUserSex;
	}

	public void setFromUserSex(int fromUserSex) {
		this.fromUserSex = fromUserSex;
	}

	public String getFromGaiNumber() {
		return fromGaiNumber;
	}

	public void setFromGaiNumber(String fromGaiNumber) {
		this.fromGaiNumber = fromGaiNumber;
	}

	/**
	 * Returns fromSpecialSign. There is no getFromSpecialSign, so this is the only way to read the
	 * sender's sign; the receiver's sign is read through getToSpecialSign.
	 */
	public String getSpecialSign() {
		return fromSpecialSign;
	}

	/**
	 * Pairs with getSpecialSign above rather than with a getter of the same name; both use
	 * fromSpecialSign.
	 */
	public void setFromSpecialSign(String fromSpecialSign) {
		this.fromSpecialSign = fromSpecialSign;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public void setToUserNickName(String toUserNickName) {
		this.toUserNickName = toUserNickName;
	}

	public String getToUserHead() {
		return toUserHead;
	}

	public void setToUserHead(String toUserHead) {
		this.toUserHead = toUserHead;
	}

	public int getToUserSex() {
		return toUserSex;
	}

	public void setToUserSex(int toUserSex) {
		this.toUserSex = toUserSex;
	}

	public String getToGaiNumber() {
		return toGaiNumber;
	}

	public void setToGaiNumber(String toGaiNumber) {
		this.toGaiNumber = toGaiNumber;
	}

	public String getToSpecialSign() {
		return toSpecialSign;
	}

	public void setToSpecialSign(String toSpecialSign) {
		this.toSpecialSign = toSpecialSign;
	}
}
