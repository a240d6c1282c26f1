package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetix.gaixuntong.im.util.Blowfish;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * A user registered and logged in through the backend (stubs/start must have run) logs into
 * XMPP with the password util.Blowfish derives from the login answer, as XmppServerManager does.
 */
public class ServerLoginTest {

	/** RSA with assets/rsa_public_key.pem, as the forms' @Encrypt fields are sent. */
	private static String rsa(String plain) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("src/main/assets/rsa_public_key.pem")), StandardCharsets.US_ASCII)
				.replaceAll("-----[A-Z ]+-----|\\s", "");
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem))));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static JsonObject post(String action, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(Config.APP_PATH_NO_FULL + "/backji/" + action).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void registeredUserLogsIntoXmppWithTheDerivedPassword() throws Exception {
		JsonObject reg = post("user/jsonRegUserNew", "userNickname", "tester", "userPassword", rsa("secret99"));
		assertEquals(reg.toString(), "1", reg.get("result").getAsString());
		String account = reg.getAsJsonObject("entity").get("gaiNumber").getAsString();

		JsonObject login = post("user/jsonUserLoginNew", "userName", rsa(account), "userPassword", rsa("secret99"),
				"tokenUserId", rsa(""), "token", "", "version", "1", "device", "test-device");
		assertEquals(login.toString(), "1", login.get("result").getAsString());
		JsonObject user = login.getAsJsonObject("entity");
		String password = new Blowfish(user.get("apiKey").getAsString()).decryptString(user.get("userPassword2").getAsString());

		ConnectionConfiguration config = new ConnectionConfiguration("xmpp-server.example", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection xmpp = new XMPPTCPConnection(config);
		xmpp.connect();
		try {
			xmpp.login(user.get("userId").getAsString(), password);
			assertTrue(xmpp.isAuthenticated());
		} finally {
			xmpp.disconnect();
		}
	}
}
