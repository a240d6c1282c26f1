/*
 * Formats the variable's time, or the current time when the variable evaluates to null, with the
 * SimpleDateFormat pattern in params[0] and the default locale.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;
import com.g.seed.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ${var$ProcessorDate$format}
 */
public class ProcessorDate extends BaseProcessor {

	public ProcessorDate(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		String reference;
		if (value == null) {
			reference = String.valueOf(System.currentTimeMillis());
		} else {
			reference = Util.toJavaTime(value.toString());
		}

		// Util.toJavaTime has to return a decimal millisecond count, or Long.parseLong throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(reference));
		String format = params[0];
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);

	}

}
