package com.g.seed.web.exception;

/** The server answered with an HTTP status other than 2xx. */
public class StatusCodeException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public StatusCodeException(int statusCode) {
		super("HTTP " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
