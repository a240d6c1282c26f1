package com.g.seed.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {
	private static final String[] TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Milliseconds as text: a number is taken as milliseconds already, a date as
	 * "yyyy-MM-dd[ HH:mm[:ss]]" (or with "/") in the default time zone.
	 */
	public static String toJavaTime(String time) {
		String t = time.trim();
		if (t.matches("\\d+")) {
			return t;
		}
		for (String f : TIME_FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
				sdf.setLenient(false);
				return String.valueOf(sdf.parse(t).getTime());
			} catch (ParseException e) {
				// next format
			}
		}
		throw new IllegalArgumentException("not a time: " + time);
	}

	/** Reads the whole stream as UTF-8 and closes it. */
	public static String loadFile(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
