/*
 * Exception JsonResultListener2.onResponse throws for statuses 500 and above.
 */
package com.g.seed.web.exception;

/** HTTP 5xx. */
public class ServerException extends StatusCodeException {
	private static final long serialVersionUID = 1L;

	public ServerException(int statusCode) {
		super(statusCode);
	}
}
