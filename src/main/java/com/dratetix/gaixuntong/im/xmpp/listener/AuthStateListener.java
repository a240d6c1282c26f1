package com.dratetix.gaixuntong.im.xmpp.listener;

/**
 * Auth callbacks receive one of these three values, numbered 1 to 3.
 */
public interface AuthStateListener {
	/**
	 * 无登录认证
	 */
	int AUTH_STATE_NOT = 1;
	/**
	 * 认证中
	 */
	int AUTH_STATE_ING = 2;
	/**
	 * 认证成功
	 */
	int AUTH_STATE_SUCCESS = 3;

	/**
	 * @param authState
	 *            登陆认证状态改变
	 */
	void onAuthStateChange(int authState);
}
