package com.dratetix.gaixuntong.im.xmpp.service;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: toasts; duration is Toast.LENGTH_SHORT / LENGTH_LONG (other values are passed on as they
 * are).
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
