/*
 * Reports Wi-Fi, mobile data or no connection from the per-type network states that
 * ConnectivityManager returns. Each call also leaves the states it read in the public wifiState
 * and mobileState fields.
 */
package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	private Context mContext;


	public static enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	public NetUtil(Context context) {
		mContext = context;
	}

	public NetWorkState getConnectState() {

		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		manager.getActiveNetworkInfo();

		NetworkInfo networkInfokk = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备可能没有该类型的网络（如仅WiFi的平板）
		wifiState = networkInfokk != null ? networkInfokk.getState() : null;


		networkInfokk = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		mobileState = networkInfokk != null ? networkInfokk.getState() : null;

		// A connected Wi-Fi wins whatever the mobile state. With both types present and Wi-Fi
		// down, the mobile state decides between MOBILE and NONE, and any other combination
		// returns NONE.
		if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
			return NetWorkState.MOBILE;
		} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
			return NetWorkState.NONE;
		} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
			return NetWorkState.WIFI;
		}

		return NetWorkState.NONE;
	}

	public NetworkInfo.State wifiState = null;
	public NetworkInfo.State mobileState = null;
}
