package com.dratetix.gaixuntong.im.xmpp.listener;

/**
 * 阅读数通知监听
 */

public interface MessageReadStateListener {

	/**
	 * 阅读数改变时发送通知
	 */
	void messageStateChange();
}
