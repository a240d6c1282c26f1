/*
 * Callback for each incoming chat message, flagged by room origin and offline delivery.
 */
package com.dratetix.gaixuntong.im.xmpp.listener;

import com.dratetix.gaixuntong.im.xmpp.MChatMessage;

public interface MessageListener {

	boolean onNewMessage(MChatMessage gXTChat, boolean isRoomPacket, boolean isOffLine);

}
