package com.dratetix.gaixuntong.im.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (CBC, PKCS5 padding). The first 8 bytes of the key text are the key; each call takes a fresh
 * random IV, which leads the result. The result is Base64 without line breaks.
 */
public class DesUtil {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		byte[] key = new byte[8];
		byte[] keyBytes = encryptKey.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(keyBytes, 0, key, 0, Math.min(8, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		byte[] data = cipher.doFinal(encryptString.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(cipher.getIV(), 8 + data.length);
		System.arraycopy(data, 0, out, 8, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
