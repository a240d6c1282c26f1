package com.dratetix.gaixuntong.im.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) keyed with the login answer's apiKey. The text form of a cipher
 * text is lower-case hex. decryptString turns the login answer's userPassword2 into the XMPP
 * password.
 */
public class Blowfish {

	private final SecretKeySpec key;

	public Blowfish(String key) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	public String decryptString(String hex) {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(run(Cipher.DECRYPT_MODE, in), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			c.init(mode, key);
			return c.doFinal(data);
		} catch (Exception e) {
			// The callers catch IllegalStateException around the XMPP login.
			throw new IllegalStateException(e);
		}
	}
}
