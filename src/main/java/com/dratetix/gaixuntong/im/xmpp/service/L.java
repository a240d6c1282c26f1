package com.dratetix.gaixuntong.im.xmpp.service;

import android.util.Log;

/**
 * 日志: tag "juyou" unless a tag or a class (its simple name) is given.
 */
public class L {

	private static final String TAG = "juyou";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}
