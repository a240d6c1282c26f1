/*
 * Builds a GET IQ asking for a room's member list; getChildElementXML writes the stored room JID
 * and the fixed memberList action into one self-closing query element.
 */
package com.dratetix.gaixuntong.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class MucGetMemberIQ extends IQ {

	private String roomJID;

	public MucGetMemberIQ(String userJId, String roomJID) {
		this.setFrom(userJId);
		this.setType(IQ.Type.GET);
		this.roomJID = roomJID;
	}

	@Override
	public String getChildElementXML() {

		String roomJidAttr = "roomJID=" + "\"" + roomJID + "\" ";
		String str = "<query xmlns=\"jabber:iq:jixiong:RoomIQHandler\"  " + roomJidAttr + "action=\"memberList\" />";
		return str;
	}
}
