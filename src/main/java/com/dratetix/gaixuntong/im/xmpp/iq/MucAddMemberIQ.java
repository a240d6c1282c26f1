/*
 * Builds a SET IQ asking the room handler to add a member with a nickname to a room. The
 * constructor fixes sender, namespace and type, and getChildElementXML writes the stored room JID
 * and nickname as attributes of one self-closing query element.
 */
package com.dratetix.gaixuntong.im.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MucAddMemberIQ extends IQ {

	private String roomJID;
	private String nickName;

	public MucAddMemberIQ(String userJId, String nickName, String roomJID) {
		this.setFrom(userJId);
		this.setDefaultXmlns("jabber:iq:jixiong:RoomIQHandler");
		this.setType(IQ.Type.SET);
		this.nickName = nickName;
		this.roomJID = roomJID;
	}

	@Override
	public String getChildElementXML() {

		String roomJidAttr = "roomJID=" + "\"" + roomJID + "\" ";
		// 昵称由用户输入，需转义后再放入属性
		String actionAttr = "action=" + "\"" + "memberAdd" + "\"" + " nickname=" + "\""
				+ StringUtils.escapeForXML(nickName) + "\"" + " />";

		// The action fragment carries the closing " />", so it has to stay last in this
		// concatenation.
		String str = "<query xmlns=\"jabber:iq:jixiong:RoomIQHandler\" " + roomJidAttr + actionAttr;
		return str;
	}
}
