package com.dratetix.gaixuntong.im.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播 (android.net.conn.CONNECTIVITY_CHANGE, declared in the manifest). Every registered
 * listener (JuyouService adds itself in onCreate and leaves in onDestroy) is told through
 * onNetChange. The device's boot starts JuyouService with com.juyou.action.BOOT_COMPLETED.
 */
public class XXBroadcastReceiver extends BroadcastReceiver {

	public static final List<EventHandler> mListeners = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onNetChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			L.i(XXBroadcastReceiver.class, "network state changed: " + NetUtil.getNetworkState(context));
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
				handler.onNetChange();
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, JuyouService.class).setAction("com.juyou.action.BOOT_COMPLETED"));
		}
	}
}
