/*
 * Holds one entry as plain mutable fields with pass-through getters and setters and no validation.
 * The author is kept as a UserEntity reference, not as a copy.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * One eloquence (culture) entry as parsed from elo/* replies.
 */
public class Eloquence implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int uId;
	private String title;
	/**
	 * content and description are separate strings, each set on its own; neither is derived from
	 * the other.
	 */
	private String content;
	private String picPath;
	private String description;
	/**
	 * The counters are plain ints that default to 0 and change only through their setters.
	 */
	private int commentNum;
	private int praiseNum;
	private String createTime;
	/**
	 * Null until setUserEntity runs, so a caller reading author details must check for null first.
	 */
	private UserEntity userEntity;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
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
}
