/*
 * Shows a short toast built from either literal text or a string resource id, each with
 * Toast.LENGTH_SHORT.
 */
package com.g.seed.util;

import android.content.Context;
import android.widget.Toast;

/** A short message shown as a toast. */
public class MessageBox {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int stringRes) {
		Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
	}
}
