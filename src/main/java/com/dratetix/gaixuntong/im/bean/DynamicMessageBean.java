/*
 * Plain holder for one dynamic message. It stores strings (coment, picture path, content, create
 * time, user name and head), int ids (uid, eventId, dyInfoId) and a type, all read and written
 * through get_/set_ accessors.
 */
package com.dratetix.gaixuntong.im.bean;

public class DynamicMessageBean {

	private String coment;
	private String picPath;
	private String content;

	/**
	 * Kept as text and never parsed here; like every string field, it stays null until set.
	 */
	private String createTime;
	private String userName;
	private String userHead;
	/**
	 * The int fields read 0 until set, so an id of 0 cannot be told apart from one that was never
	 * set.
	 */
	private int uid;
	private int eventId;
	private int dyInfoId;
	private int type;

	public String get_coment() {
		return this.coment;
	}

	public void set_coment(String coment) {
		this.coment = coment;
	}

	public String get_picPath() {
		return this.picPath;
	}

	public void set_picPath(String path) {
		this.picPath = path;
	}

	public String get_content() {
		return this.content;
	}

	public void set_content(String content) {
		this.content = content;
	}

	public String get_createTime() {
		return this.createTime;
	}

	public void set_createTime(String createtime) {
		this.createTime = createtime;
	}

	public String get_userName() {
		return this.userName;
	}

	public void set_userName(String name) {
		this.userName = name;
	}

	public String get_userHead() {
		return this.userHead;
	}

	public void set_userHead(String Head) {
		this.userHead = Head;
	}

	public int get_uid() {
		return this.uid;
	}

	public void set_uid(int uid) {
		this.uid = uid;
	}

	public int get_eventId() {
		return this.eventId;
	}

	public void set_eventId(int eventid) {
		this.eventId = eventid;
	}

	public int get_dyInfoId() {
		return this.dyInfoId;
	}

	public void set_dyInfoId(int dyInfoId) {
		this.dyInfoId = dyInfoId;
	}

	public int get_type() {
		return this.type;
	}

	public void set_type(int type) {
		this.type = type;
	}

}
