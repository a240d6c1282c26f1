/*
 * Reads the default display's height in pixels once, in the constructor, and returns that stored
 * value afterwards.
 */
package com.dratetix.gaixuntong.im.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** 屏幕尺寸（像素） */
public class ScreenInfo {

	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
