/*
 * Registers an account through the backend, logs it in with RSA-wrapped credentials, turns the
 * login answer into the XMPP password with Blowfish keyed by the answer's apiKey, then logs into
 * XMPP over plain TCP and expects the session to be authenticated.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetix.gaixuntong.im.util.Blowfish;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

/**
 * A user registered and logged in through the backend (stubs/start must have run) logs into
 * XMPP with the password util.Blowfish derives from the login answer, as XmppServerManager does.
 */
public class ServerLoginTest {

	@Test
	public void registeredUserLogsIntoXmppWithTheDerivedPassword() throws Exception {
		String account = AppTestSupport.register("tester", "secret99").gaiNumber;
		JsonObject login = AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(account),
				"userPassword", AppTestSupport.rsa("secret99"), "tokenUserId", AppTestSupport.rsa(""), "token", "",
				"version", "1", "device", "test-device");
		// The whole response is the failure message, so a rejected login shows the server's
		// answer.
		assertEquals(login.toString(), "1", login.get("result").getAsString());
		JsonObject user = login.getAsJsonObject("entity");
		// Key and ciphertext both come from the same login entity.
		String password = new Blowfish(user.get("apiKey").getAsString()).decryptString(user.get("userPassword2").getAsString());

		ConnectionConfiguration config = new ConnectionConfiguration("xmpp-server.example", 5222);
		// With TLS disabled the connection does no TLS negotiation.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection xmpp = new XMPPTCPConnection(config);
		xmpp.connect();
		try {
			xmpp.login(user.get("userId").getAsString(), password);
			assertTrue(xmpp.isAuthenticated());
		} finally {
			// In finally, so the socket closes even when login or the assertion fails.
			xmpp.disconnect();
		}
	}
}
