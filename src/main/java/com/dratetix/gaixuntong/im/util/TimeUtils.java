package com.dratetix.gaixuntong.im.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。Times are stored as "yyyy-MM-dd HH:mm:ss", so they sort as text (timeSend,
 * timeCreate columns).
 */
public class TimeUtils {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Parses a stored time, or the Date.toString() form; null when it is neither. */
	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(FULL, Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static String getCurrentTime() {
		return format(FULL, new Date());
	}

	public static String getCurrentTime(long millis) {
		return format(FULL, new Date(millis));
	}

	/** 文件名用：digits only, down to the millisecond. */
	public static String getCurrentTime2() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	public static String getSimpleDateTime(Date date) {
		return format(FULL, date);
	}

	/** "HH:mm" of a stored time; the text itself when it cannot be read. */
	public static String getTimeHM(String time) {
		Date date = parse(time);
		return date == null ? (time == null ? "" : time) : format("HH:mm", date);
	}

	/**
	 * 聊天分隔时间，to the minute: "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm". Messages of the same minute give the same text.
	 */
	public static String getChatSimpleTime(String time) {
		return byDay(time, true);
	}

	/** 会话列表时间: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
	public static String getSimpleTime1(String time) {
		return byDay(time, false);
	}

	/** The day part of a stored time as seen from now, with " HH:mm" after it when withMinute. */
	private static String byDay(String time, boolean withMinute) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		String hm = withMinute ? " " + format("HH:mm", date) : "";
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (sameDay(now, c)) {
			return withMinute ? "今天" + hm : format("HH:mm", date);
		}
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(now, c)) {
			return "昨天" + hm;
		}
		if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return format("MM-dd", date) + hm;
		}
		return format("yyyy-MM-dd", date) + hm;
	}

	/** 相对时间描述 of a time in milliseconds: 刚刚, n分钟前, n小时前, n天前, then the date. */
	public static String getLastUpdateTimeDesc(long millis) {
		long diff = System.currentTimeMillis() - millis;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (diff < 30 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		return format("yyyy-MM-dd", new Date(millis));
	}
}
