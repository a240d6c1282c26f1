/*
 * Holds a RESULT IQ from the room handler. The provider fills room JID, action, nickname and
 * result through the setters, and getChildElementXML writes them back with the nickname and result
 * escaped and the result as a child element.
 */
package com.dratetix.gaixuntong.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MucResultIQ extends IQ {

	private String roomJID;
	private String action;
	private String nickName;
	private String result;

	/**
	 * The type is fixed here; the provider only sets the four fields.
	 */
	public MucResultIQ() {
		this.setType(IQ.Type.RESULT);
	}

	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRoomJID() {
		return roomJID;
	}

	public String getNickName() {
		return nickName;
	}

	@Override
	public String getChildElementXML() {

		String roomJidAttr = "roomJID=" + "\"" + roomJID + "\" ";
		String actionAttr = "action=" + "\"" + action + "\" ";
		String nickNameAttr = "nickname=" + "\"" + StringUtils.escapeForXML(nickName) + "\"" + ">";
		String resultAttr = "<result xmlns=\"\">" + StringUtils.escapeForXML(result) + "</result>";

		// The nickname fragment ends with ">" to close the opening tag, so the result child and
		// closing tag must follow it in this order.
		String str = "<query xmlns=\"jabber:iq:jixiong:RoomIQHandler\" subdomain=\"conference\" " + roomJidAttr
				+ actionAttr + nickNameAttr + resultAttr + "</query>";
		return str;
	}
}
