/*
 * Checks whether a text is a date in a given SimpleDateFormat pattern, without lenient rollover.
 */
package com.dratetix.gaixuntong.im.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** 是否为该格式的日期: strict parsing, so "2015-02-30" or a wrong layout is false. */
	public static boolean isDate(String date, String pattern) {
		if (date == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			// parse(String) accepts trailing text, so this second parse checks that every
			// character was consumed; "2015-02-03x" stops at index 10 of 11.
			ParsePosition pos = new ParsePosition(0);
			format.parse(date, pos);
			return pos.getIndex() == date.length();
		} catch (ParseException e) {
			return false;
		}
	}
}
