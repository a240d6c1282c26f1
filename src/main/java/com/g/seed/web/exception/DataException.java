package com.g.seed.web.exception;

/** The answer could not be read; raw is the text that was received. Unchecked. */
public class DataException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String raw;

	public DataException(Throwable cause, String raw) {
		super(cause);
		this.raw = raw;
	}

	public String getRaw() {
		return raw;
	}
}
