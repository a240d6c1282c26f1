package com.g.seed.web.service;

/** Where the parameters of a request are collected. */
public interface IParamPository {
	void addHeader(String name, Object value);
}
