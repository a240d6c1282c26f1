/*
 * Carries one comment as a plain value object. The ten-argument constructor fills the author and
 * text, and the fifteen-argument one delegates to it before adding the replied-to user, so both
 * paths set the same base fields. Getters and setters store and return values unchanged, with no
 * validation.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A comment on a dynamic; the to* fields name the user replied to and stay unset for a plain comment.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int eloId;
	/**
	 * uId is a numeric id and userId below is a string id. Both are stored as given, and nothing
	 * here checks that they name the same user.
	 */
	private int uId;
	private int isShow;
	private String content;
	/**
	 * Kept as unparsed text; no date format is enforced.
	 */
	private String createTime;
	private String userId;
	private String userName;
	private String userHead;
	private String userNickname;
	/**
	 * For a plain comment touId stays at 0 and the to* strings stay null, so 0 or null is how a
	 * reader tells that there is no reply target.
	 */
	private int touId;
	private String toUserHead;
	private String toUserId;
	private String toUserName;
	private String toUserNickname;

	/**
	 * Sets only the ten base fields and leaves the to* fields at their Java defaults.
	 */
	public Comment(int id, int eloId, int uId, int isShow, String content, String createTime, String userId,
			String userName, String userHead, String userNickname) {
		this.id = id;
		this.eloId = eloId;
		this.uId = uId;
		this.isShow = isShow;
		this.content = content;
		this.createTime = createTime;
		this.userId = userId;
		this.userName = userName;
		this.userHead = userHead;
		this.userNickname = userNickname;
	}

	/**
	 * Runs the ten-argument constructor first through this(...), so a change to how the base
	 * fields are set belongs there and reaches both constructors.
	 */
	public Comment(int id, int eloId, int uId, int isShow, String content, String createTime, String userId,
			String userName, String userHead, String userNickname, int touId, String toUserHead, String toUserId,
			String toUserName, String toUserNickname) {
		this(id, eloId, uId, isShow, content, createTime, userId, userName, userHead, userNickname);
		this.touId = touId;
		this.toUserHead = toUserHead;
		this.toUserId = toUserId;
		this.toUserName = toUserName;
		this.toUserNickname = toUserNickname;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public int getTouId() {
		return touId;
	}

	public void setTouId(int touId) {
		this.touId = touId;
	}

	public String getToUserHead() {
		return toUserHead;
	}

	public void setToUserHead(String toUserHead) {
		this.toUserHead = toUserHead;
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

	public String getToUserNickname() {
		return toUserNickname;
	}

	public void setToUserNickname(String toUserNickname) {
		this.toUserNickname = toUserNickname;
	}
}
