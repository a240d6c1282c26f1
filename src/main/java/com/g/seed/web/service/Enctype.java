package com.g.seed.web.service;

/** Body encoding of a form. */
public enum Enctype {
	urlencoded
}
