/*
 * A Serializable holder for a group's name, description, admin user id, header, room JID, gw group
 * name and an int id, with one getter and setter per field.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

public class FindGroup implements Serializable {

	/**
	 * A fixed serialVersionUID lets objects serialized before a compatible change to this class
	 * still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String groupName,description,adminUserId,groupHeader,roomJid,gwGroupName;
	private int id;

	/**
	 * Reads groupName, which setGroupName writes.
	 */
	public String getGrouName(){
		return groupName;
	}
	/**
	 * The int id is 0 until setID is called.
	 */
	public int getID(){
		return id;
	}
	public void setID(int mid){
		id = mid;
	}
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	public String getdescription(){
		return description;
	}
	public void setdescription(String description){
		this.description = description;
	}
	public String getadminUserId(){
		return adminUserId;
	}
	public void setadminUserId(String adminUserId){
		this.adminUserId = adminUserId;
	}
	public String getGroupHeader() {
		return groupHeader;
	}
	public void setGroupHeader(String groupHeader) {
		this.groupHeader = groupHeader;
	}
	public String getRoomJid() {
		return roomJid;
	}
	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}
	public String getGwGroupName() {
		return gwGroupName;
	}
	public void setGwGroupName(String gwGroupName) {
		this.gwGroupName = gwGroupName;
	}

}
