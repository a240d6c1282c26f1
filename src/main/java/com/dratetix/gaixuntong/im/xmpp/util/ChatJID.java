package com.dratetix.gaixuntong.im.xmpp.util;

import com.dratetix.gaixuntong.im.Config;

/**
 * JID 解析. A user is "userId@" + Config.SERVER_NAME (+ "/resource"); a room is "room" +
 * Config.MUC_SERVICE, and "room@conference.server/nick" is an occupant of it.
 */
public class ChatJID {

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static String domain(String jid) {
		String bare = bare(jid);
		return bare.substring(bare.indexOf('@') + 1);
	}

	/** 用户ID: the part before '@' (the whole text when there is none); null for null. */
	public static String getID(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at < 0 ? bare(jid) : jid.substring(0, at);
	}

	/** 是否为ID: a non-empty id part on the XMPP server or in one of its rooms (a room's messages come from "room@conference.server/nick"). */
	public static boolean isID(String jid) {
		if (jid == null || jid.indexOf('@') <= 0) {
			return false;
		}
		return domain(jid).equalsIgnoreCase(Config.SERVER_NAME) || isMucJID(Config.SERVER_NAME, jid);
	}

	/** 群JID without the occupant nickname: "room@conference.server". */
	public static String getRoomJID(String jid) {
		return jid == null ? null : bare(jid);
	}

	/** 群ID: the room part before '@'. */
	public static String getRoomJIDPrefix(String jid) {
		return getID(jid);
	}

	/** 群成员昵称: the part after '/', "" when the room itself is the sender. */
	public static String getRoomUserNick(String jid) {
		if (jid == null) {
			return "";
		}
		int slash = jid.indexOf('/');
		return slash < 0 ? "" : jid.substring(slash + 1);
	}

	/** 是否为群JID: the domain is the conference service of serviceName, or Config.MUC_SERVICE. */
	public static boolean isMucJID(String serviceName, String jid) {
		if (jid == null || jid.indexOf('@') <= 0) {
			return false;
		}
		String domain = domain(jid);
		return domain.equalsIgnoreCase("conference." + serviceName)
				|| ("@" + domain).equalsIgnoreCase(Config.MUC_SERVICE);
	}
}
