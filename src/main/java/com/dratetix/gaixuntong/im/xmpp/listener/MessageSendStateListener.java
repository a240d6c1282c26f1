/*
 * Reports a message's send state, one of the three constants below, with that message's id.
 */
package com.dratetix.gaixuntong.im.xmpp.listener;

public interface MessageSendStateListener {
	/**
	 * 正在发送
	 */
	int MESSAGE_SEND_ING = 0;
	/**
	 * 发送成功
	 */
	int MESSAGE_SEND_SUCCESS = 1;
	/**
	 * 发送失败
	 */
	int MESSAGE_SEND_FAILED = 2;

	/**
	 * @param messageState
	 *            消息状态改变
	 */
	void onMessageSendStateChange(int messageState, long id);
}
