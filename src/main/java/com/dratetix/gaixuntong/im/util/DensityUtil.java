package com.dratetix.gaixuntong.im.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 语音气泡宽度 for a clip length in milliseconds (values up to 60 are taken as seconds): 70dp,
	 * growing 3dp a second up to 60 s (250dp).
	 */
	public static int getVoiceViewWidth(Context context, int timeLen) {
		int seconds = timeLen <= 60 ? timeLen : timeLen / 1000;
		seconds = Math.max(1, Math.min(60, seconds));
		return dip2px(context, 70 + seconds * 3);
	}
}
