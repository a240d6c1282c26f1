package com.g.seed.web;

/** Encrypts one parameter value; set as {@link com.g.seed.SeedContext#encryptor}. */
public interface IEncryptor {
	String exe(String plainData, EncryptType eType, EKeyType kType);
}
