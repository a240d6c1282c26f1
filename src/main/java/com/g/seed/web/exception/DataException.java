package com.g.seed.web.exception;

/** The answer could not be read; raw, the text that was received, is the message. Unchecked. */
public class DataException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataException(Throwable cause, String raw) {
		super(raw, cause);
	}
}
