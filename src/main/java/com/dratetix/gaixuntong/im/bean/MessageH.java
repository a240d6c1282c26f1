/*
 * Holds a message's content, sender and packet id as strings. The field getPacketID is reached
 * through set_getPacketID and get_getPacketID.
 */
package com.dratetix.gaixuntong.im.bean;

public class MessageH {

	String content, from, getPacketID;

	public void set_content(String content) {
		this.content = content;
	}

	public String get_content() {
		return this.content;
	}

	public void set_from(String from) {
		this.from = from;
	}

	public String get_from() {
		return this.from;
	}

	public void set_getPacketID(String getPacketID) {
		this.getPacketID = getPacketID;
	}

	public String get_getPacketID() {
		return this.getPacketID;
	}
}
