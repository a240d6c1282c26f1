/*
 * Holds one post as plain mutable fields: the post's own id, author, text, counters and time, an
 * embedded UserEntity for the author, and a second set of ori fields for a reposted original.
 * Getters and setters pass values through untouched. The UserEntity is stored by reference, so
 * changing the object returned by getUserEntity changes this post's author too.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * One dynamic (post). The ori* fields describe the reposted original and stay null for an own post.
 */
public class DyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int uId;
	private String content;
	private String description;
	/**
	 * Counts are kept exactly as given. Nothing here updates them when a comment or praise is
	 * added, so the caller must change them through the setters.
	 */
	private int commentNum;
	private int praiseNum;
	private String createTime;
	private UserEntity userEntity;
	/**
	 * oriId and oriuId are ints, so for an own post they read 0 while the ori_ strings read null.
	 */
	private int oriId;
	private int oriuId;
	private String ori_UserId;
	private String ori_UserNickname;
	private String ori_UserHead;
	private String ori_Content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public UserEntity getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	public int getOriId() {
		return oriId;
	}

	public void setOriId(int oriId) {
		this.oriId = oriId;
	}

	public int getOriuId() {
		return oriuId;
	}

	public void setOriuId(int oriuId) {
		this.oriuId = oriuId;
	}

	public String getOri_UserId() {
		return ori_UserId;
	}

	public void setOri_UserId(String ori_UserId) {
		this.ori_UserId = ori_UserId;
	}

	public String getOri_UserNickname() {
		return ori_UserNickname;
	}

	public void setOri_UserNickname(String ori_UserNickname) {
		this.ori_UserNickname = ori_UserNickname;
	}

	public String getOri_UserHead() {
		return ori_UserHead;
	}

	public void setOri_UserHead(String ori_UserHead) {
		this.ori_UserHead = ori_UserHead;
	}

	public String getOri_Content() {
		return ori_Content;
	}

	public void setOri_Content(String ori_Content) {
		this.ori_Content = ori_Content;
	}
}
