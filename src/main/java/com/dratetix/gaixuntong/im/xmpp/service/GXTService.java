/*
 * Service that bound screens reach through XXBinder and that decides whether to run in the
 * foreground. Bind, unbind, rebind and the resume and pause hooks all schedule monitorStatus,
 * which checks whether this app's task is on top. If it is not, the check sets isBackRun and
 * starts a foreground notification; if it is, the check clears isBackRun, leaves the foreground
 * and cancels the builder notification. newMessage posts only while isBackRun is set, reusing the
 * builder from initNotify under notifyId.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;

import java.util.HashSet;
import java.util.List;

public class GXTService extends BaseService implements BackPressHandler {

	// Service绑定的IBinder
	private IBinder mBinder = new XXBinder();

	private Handler mMainHandler = new Handler();
	// 当前正在聊天的Jid
	private HashSet<String> mIsBoundTo = new HashSet<String>();
	/**
	 * Set by monitorStatus; newMessage posts only while it is true.
	 */
	public static boolean isBackRun = false;

	Runnable monitorStatus = new Runnable() {
		@Override
		public void run() {
			try {
				// Drops pending copies, so a burst of events scheduled before this run leads to
				// one check.
				mMainHandler.removeCallbacks(monitorStatus);
				if (!isAppOnForeground()) {
					L.i("app run in background...");
					isBackRun = true;
					updateServiceNotification(getString(R.string.run_bg_ticker));
				} else {
					isBackRun = false;
					L.i("app no run in background...");
					// true also removes the foreground notification.
					stopForeground(true);
					clearNotify(notifyId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private ActivityManager mActivityManager;

	public class XXBinder extends Binder {
		public GXTService getService() {
			return GXTService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		initNotify();
	}

	/**
	 * IBinder接口
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		L.i(GXTService.class, "[SERVICE] onBind");
		mMainHandler.removeCallbacks(monitorStatus);
		// Dropping any pending check and reposting it a second later means only the last of
		// several quick events triggers a check.
		mMainHandler.postDelayed(monitorStatus, 1000);
		// Intents without a data string add nothing to the set.
		String chatPartner = intent.getDataString();

		if (chatPartner != null) {
			mIsBoundTo.add(chatPartner);
		}
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		L.i(GXTService.class, "[SERVICE] onRebind");
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			mIsBoundTo.add(chatPartner);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(GXTService.class, "[SERVICE] onUnbind");
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
		String chatPartner = intent.getDataString();

		if (chatPartner != null) {
			mIsBoundTo.remove(chatPartner);
		}
		return true; // true will allow us to get onRebind calls
	}

	public void newMessage(MChatMessage chatMessageEntity) {
		// Type 6 never notifies. Room messages (isRoom "1") take the room name as title and put
		// "sender：" before the text, and direct ones (isRoom "0") take the sender as title. Types
		// 2, 3 and 7 show fixed labels instead of content. For any other isRoom value the builder
		// keeps its previous title and text. setProgress(0, 0, false) removes any progress bar
		// left by setNotify.
		if (isBackRun && chatMessageEntity.type != 6) {
			if (chatMessageEntity.isRoom != null && chatMessageEntity.isRoom.equals("1")) {
				String str = chatMessageEntity.fromUserName + "：";
				mBuilder.setContentTitle(chatMessageEntity.toUserName)
						// 设置下拉列表里的标题
						.setContentText(chatMessageEntity.type == 2 ? str + "[图片]" : chatMessageEntity.type == 3 ? str + "[语言]"
								: chatMessageEntity.type == 6 ? str + "[消息提示]" : chatMessageEntity.type == 7 ? chatMessageEntity.fromUserName
										+ "发来一个红包" : str + chatMessageEntity.content) // 设置上下文内容
						.setProgress(0, 0, false);
			} else if (chatMessageEntity.isRoom != null && chatMessageEntity.isRoom.equals("0")) {
				mBuilder.setContentTitle(chatMessageEntity.fromUserName)
						// 设置下拉列表里的标题
						.setContentText(chatMessageEntity.type == 2 ? "[图片]" : chatMessageEntity.type == 3 ? "[语言]"
								: chatMessageEntity.type == 6 ? "[消息提示]" : chatMessageEntity.type == 7 ? "发来一个红包" : chatMessageEntity.content)
						.setProgress(0, 0, false);
			}
			// The content intent set here replaces the builder's default one and opens
			// MenuActivity with extra flags=1.
			Notification notification = mBuilder.build();
			Intent intent = new Intent(this, MenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flags", 1);
			PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pintent;
			mNotificationManager.notify(notifyId, notification);
		}
	}

	public boolean isAppOnForeground() {

		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		// Compares the package of the most recent task's top activity with this app's package; an
		// empty list counts as background.
		return taskInfos.size() > 0 && TextUtils.equals(getPackageName(), taskInfos.get(0).topActivity.getPackageName());

	}

	/**
	 * The title is the user nickname from UserSp; under SERVICE_NOTIFICATION the notification
	 * stays ongoing and can't be cleared until stopForeground.
	 */
	public void updateServiceNotification(String message) {
		PreferenceUtils.getPrefString(this, "account", "");
		String nickName = "";
		nickName = UserSp.getInstance(this).getUserNickName(null);
		// 标题使用用户昵称

		String title = nickName;
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		Class mClass;

		mClass = MenuActivity.class;

		n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(this, mClass);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		n.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(this, title, message, n.contentIntent);

		startForeground(SERVICE_NOTIFICATION, n);
	}

	@Override
	public void activityOnResume() {
		System.out.println("执行OnResume");
		// Runs at once; because monitorStatus drops pending copies when it runs, a delayed check
		// queued by an earlier pause is discarded.
		mMainHandler.post(monitorStatus);

	}

	@Override
	public void activityOnPause() {
		System.out.println("执行OnPause");
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

	@Override
	public void onDestroy() {
		// Removing the pending check first keeps it from running after destruction and starting
		// the foreground again.
		mMainHandler.removeCallbacks(monitorStatus);
		super.onDestroy();
		// Cancels the builder notification that newMessage and setNotify post.
		clearNotify(notifyId);
	}
}
