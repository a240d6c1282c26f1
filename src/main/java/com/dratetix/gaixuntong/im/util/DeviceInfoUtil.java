/*
 * Reads screen size, density, device id, a phone-number prefix chosen from the SIM and the app
 * version into public static fields when init is given a Context. Other code reads the fields
 * directly, so they keep their defaults until init has run.
 */
package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceInfoUtil {

	public static final String TAG = DeviceInfoUtil.class.getSimpleName();
	public static int displayWith = 0;
	public static int displayHeight = 0;
	public static float density = 0;
	public static String deviceId = null;
	public static String phoneNum = "+86";
	public static String imsi = "460";
	public static int areaRid = 0;
	public static String defaultCode = "";
	public static String versionName = null;
	public static int versionCode = 0;

	public static void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		displayWith = display.getWidth();
		displayHeight = display.getHeight();

		DisplayMetrics dm = (DisplayMetrics) context.getResources().getDisplayMetrics();
		density = dm.density;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a device id a random UUID is used instead, and each init call makes a new one.
		deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}

		// The default "460" is overwritten and may become null, in which case the prefix stays
		// "+86".
		imsi = tm.getSubscriberId();
		if (imsi != null) {
			// An IMSI starting with "460" gives "+86"; any other non-null IMSI gives "+88".
			if (imsi.startsWith("460")) {
				phoneNum = "+86";
			} else {
				phoneNum = "+88";
			}
		} else {
			phoneNum = "+86";
		}

		PackageManager manager = context.getPackageManager();

		// If the package is not found, the version fields keep their earlier values.
		try {
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {

		}

		// areaRid and defaultCode are not set by init, so these lines log whatever they already
		// hold.
		Log.d(TAG,"displayWith:" + displayWith);
		Log.d(TAG,"displayHeight:" + displayHeight);
		Log.d(TAG,"density:" + density);
		Log.d(TAG,"deviceId:" + deviceId);
		Log.d(TAG,"phoneNum:" + phoneNum);
		Log.d(TAG,"imsi:" + imsi);
		Log.d(TAG,"areaRid:" + areaRid);
		Log.d(TAG,"defaultCode:" + defaultCode);
		Log.d(TAG,"versionCode:" + versionCode);
		Log.d(TAG,"versionName:" + versionName);

	}
}
