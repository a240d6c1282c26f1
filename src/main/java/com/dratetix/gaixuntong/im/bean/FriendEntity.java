package com.dratetix.gaixuntong.im.bean;

import com.handmark.pulltorefresh.del.SlideView;

/**
 * A contact, group or conversation row of the friends table, or a member of a group. roomFlag is 0
 * for a user, 1 for a group and -1 for the official account; stick marks a pinned conversation.
 */
public class FriendEntity extends UserEntity {
	private static final long serialVersionUID = 1L;
	private int roomFlag;
	private int groupId;
	private String roomId;
	private String timeCreate;
	private String timeSend;
	private String content;
	private int type;
	private int unReadNum;
	private boolean stick;
	private String action;
	private int affiliation;
	private int status;

	/** The list row showing this conversation, kept so a click can close it. */
	public transient SlideView slideView;

	public int getRoomFlag() {
		return roomFlag;
	}

	public void setRoomFlag(int roomFlag) {
		this.roomFlag = roomFlag;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTimeCreate() {
		return timeCreate;
	}

	public void setTimeCreate(String timeCreate) {
		this.timeCreate = timeCreate;
	}

	public String getTimeSend() {
		return timeSend;
	}

	public void setTimeSend(String timeSend) {
		this.timeSend = timeSend;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public boolean getStick() {
		return stick;
	}

	public void setStick(boolean stick) {
		this.stick = stick;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(int affiliation) {
		this.affiliation = affiliation;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
