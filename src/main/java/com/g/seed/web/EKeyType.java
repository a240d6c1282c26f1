package com.g.seed.web;

/** Key used by an {@link IEncryptor}. */
public enum EKeyType {
	PublicKey, PrivateKey
}
