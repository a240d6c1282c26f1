/*
 * Each call looks up the default SharedPreferences for the given context. Getters return defValue
 * when the key is absent, and each setter writes one key in its own edit.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 设置项 in the app's default SharedPreferences.
 */
public class PreferenceUtils {

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// commit writes to disk synchronously and blocks the calling thread until it finishes, so
		// later reads see the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setSettingLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}
}
