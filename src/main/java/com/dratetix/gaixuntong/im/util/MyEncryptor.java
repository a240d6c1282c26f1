package com.dratetix.gaixuntong.im.util;

import android.content.Context;

import com.g.seed.util.RSACoder;
import com.g.seed.web.EKeyType;
import com.g.seed.web.EncryptType;
import com.g.seed.web.IEncryptor;

/**
 * The public key goes into a static field, so each new instance reloads and replaces it for every caller.
 */
public class MyEncryptor implements IEncryptor {

	public static String pubkey;

	public MyEncryptor(Context context) {
		try {
			pubkey = com.g.seed.util.Util.loadFile(context.getAssets().open("rsa_public_key.pem"));
		} catch (Exception e) {
			// A missing or unreadable key asset fails construction with a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String exe(String plainData, EncryptType eType, EKeyType kType) {
		try {
			// RSA with the public key encrypts. RSA with any other key type throws. Any non-RSA
			// type returns the input unchanged.
			if (eType == EncryptType.RSA) {
				if (kType == EKeyType.PublicKey) {
					return RSACoder.encryptByPubkey(pubkey, plainData);
				} else {
					throw new RuntimeException();
				}
			}
			return plainData;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
