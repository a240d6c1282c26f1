package com.g.seed.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA (RSA/ECB/PKCS1Padding) with a PEM public key; the answer is Base64 text. */
public class RSACoder {

	/**
	 * pem may keep or drop its BEGIN/END lines. Text longer than one block is encrypted block by
	 * block and the blocks joined. Failures are thrown unchecked.
	 */
	public static String encryptByPubkey(String pem, String text) {
		try {
			String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] data = text.getBytes("UTF-8");
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length || i == 0; i += block) {
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
