/*
 * Holds one string constant whose value equals its name.
 */
package com.g.seed.util;

public class LOGTAG {

	public static final String RequestInfo = "RequestInfo";

}
