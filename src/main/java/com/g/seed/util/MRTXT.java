package com.g.seed.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Text formats used by the EL processors. */
public class MRTXT {

	/** Keeps digits decimals, rounding half up: ("3.14159", 2) gives "3.14". */
	public static Object holdC(Object value, int digits) {
		return new BigDecimal(value.toString().trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	/** An 11-digit mobile number is grouped 3-4-4 ("138 0013 8000"); anything else is kept. */
	public static String phoneFormat(String phone) {
		String p = phone.trim();
		if (p.matches("\\d{11}")) {
			return p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7);
		}
		return phone;
	}
}
