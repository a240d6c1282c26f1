/*
 * Callback that gets a connection state code and a reason text when the state changes.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState, String reason);
}
