package com.dratetix.gaixuntong.im.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding). The 128-bit key is the MD5 of the seed text; a cipher text is written
 * as lower-case hex, as in Blowfish.
 */
public class AESEncryptor {

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] in = new byte[encrypted.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}
}
