package com.g.seed.util;

import android.content.Context;

/**
 * Resources of the app looked up by name. The application Context comes from init, which
 * ActivityBase and ViewManager call.
 */
public class SrcDynamicAccess {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	/** 0 when there is no such resource. */
	public static int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(String name) {
		return context.getString(getIdentifier(name, "string"));
	}

	public static Integer getInteger(String name) {
		return context.getResources().getInteger(getIdentifier(name, "integer"));
	}

	public static int getDrawableIdx(String name) {
		return getIdentifier(name, "drawable");
	}
}
