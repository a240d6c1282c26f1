package com.g.seed.web;

/** How a parameter is encrypted; NONE leaves it as it is. */
public enum EncryptType {
	RSA, NONE
}
