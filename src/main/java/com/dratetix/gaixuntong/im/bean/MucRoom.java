/*
 * A Serializable description of a chat room. It holds an int room id, a JID, a name, a
 * description, the creator's JID and name, a subject, a long creation date, a maximum user count,
 * a head URL, and a gw group id and name. Every field is private and is read or written only
 * through its own getter and setter. Each getter returns whatever its setter stored, or 0 or null
 * before that.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

public class MucRoom implements Serializable{
	/**
	 * The fixed value keeps rooms serialized earlier readable after a compatible change to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private int roomID;
	private String roomJID;
	private String roomName;
	private String roomDesc;
	private String userJID;
	private String creatorName;
	private String roomSubject;
	/**
	 * Stored as the long it is given; nothing here converts it to a date.
	 */
	private long creationDate;
	/**
	 * An int that is 0 until setMaxUsers runs; no limit is checked here.
	 */
	private int maxUsers;
	private String roomHeadUrl;
	/**
	 * gwGroupId is a string while roomID is an int, so one cannot be passed where the other is
	 * expected without conversion.
	 */
	private String gwGroupId,gwGroupName;
	
	/**房间头像*/
	public String getRoomHeadUrl() {
		return roomHeadUrl;
	}
	/**房间头像*/
	public void setRoomHeadUrl(String roomHeadUrl) {
		this.roomHeadUrl = roomHeadUrl;
	}
	/**会话创建时间*/
	public long getCreationDate() {
		return creationDate;
	}
	/**会话创建时间*/
	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
	/**最大群用户数*/
	public int getMaxUsers() {
		return maxUsers;
	}
	/**最大群用户数*/
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}
	/**房间ID*/
	public int getRoomID() {
		return roomID;
	}
	/**房间ID*/
	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}
	/**房间JID*/
	public String getRoomJID() {
		return roomJID;
	}
	/**房间JID*/
	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
	}
	/**房间名称*/
	public String getRoomName() {
		return roomName;
	}
	/**房间名称*/
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	/**房间描述*/
	public String getRoomDesc() {
		return roomDesc;
	}
	/**房间描述*/
	public void setRoomDesc(String roomDesc) {
		this.roomDesc = roomDesc;
	}
	/**创建人JID*/
	public String getUserJID() {
		return userJID;
	}
	/**创建人JID*/
	public void setUserJID(String userJID) {
		this.userJID = userJID;
	}
	/**创建人用户名*/
	public String getCreatorName() {
		return creatorName;
	}
	/**创建人用户名*/
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	/**房间主题*/
	public String getRoomSubject() {
		return roomSubject;
	}
	/**房间主题*/
	public void setRoomSubject(String roomSubject) {
		this.roomSubject = roomSubject;
	}
	/**
	 * Returns the gw group id exactly as setGwGroupId stored it, or null if it was never set.
	 */
	public String getGwGroupId() {
		return gwGroupId;
	}
	public void setGwGroupId(String gwGroupId) {
		this.gwGroupId = gwGroupId;
	}
	public String getGwGroupName() {
		return gwGroupName;
	}
	public void setGwGroupName(String gwGroupName) {
		this.gwGroupName = gwGroupName;
	}
	
}
