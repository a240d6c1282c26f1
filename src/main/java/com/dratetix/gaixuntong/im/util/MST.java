/*
 * Declares the shared string constant YEAR, whose value is "year".
 */
package com.dratetix.gaixuntong.im.util;

public class MST {

	
	/**
	 * 年
	 */
	public static final String YEAR = "year";
}
