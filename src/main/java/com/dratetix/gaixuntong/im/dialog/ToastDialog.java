package com.dratetix.gaixuntong.im.dialog;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short message shown over an activity. duration is a Toast length (0 short, 1 long).
 */
public class ToastDialog {

	public static void show(final Activity activity, final String msg, final int duration) {
		// Callers pass results of background requests, also after finish(); an empty text shows nothing.
		if (activity == null || msg == null || msg.length() == 0)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
