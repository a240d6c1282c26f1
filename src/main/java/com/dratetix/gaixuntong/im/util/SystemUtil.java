/*
 * Static helpers over Android system services: hiding the soft keyboard, checking for a connected
 * network, and deleting a file tree.
 */
package com.dratetix.gaixuntong.im.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class SystemUtil {

	/** 隐藏软键盘 of the activity's focused view (or its window when nothing has focus). */
	public static void hideSoftKeyborad(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view still gives the window token that the input method
		// manager needs.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 是否有可用网络 */
	public static boolean hasNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 删除文件或目录（含子目录）; true when nothing of it is left. */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// Children go first because File.delete fails on a non-empty directory; their results are
		// ignored, and a file already gone counts as deleted.
		return file.delete() || !file.exists();
	}
}
