package com.g.seed.web.exception;

/** A request that took too long. */
public class TimeOutException extends Exception {
	private static final long serialVersionUID = 1L;
}
