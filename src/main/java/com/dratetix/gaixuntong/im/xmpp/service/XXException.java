/*
 * Checked exception with a message and, through the second constructor, an underlying cause that
 * getCause() returns.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

/**
 * 花名册操作失败 (XmppConnectionUtil roster calls through JuyouService).
 */
public class XXException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);
	}

	public XXException(String message, Throwable cause) {
		super(message, cause);
	}
}
