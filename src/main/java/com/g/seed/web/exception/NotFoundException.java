/*
 * Exception for a 404 status, thrown by JsonResultListener2.onResponse.
 */
package com.g.seed.web.exception;

/** HTTP 404. */
public class NotFoundException extends StatusCodeException {
	private static final long serialVersionUID = 1L;

	public NotFoundException(int statusCode) {
		super(statusCode);
	}
}
