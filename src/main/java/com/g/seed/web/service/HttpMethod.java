package com.g.seed.web.service;

/** GET sends the parameters as the query, POST in the body. */
public enum HttpMethod {
	GET, POST
}
