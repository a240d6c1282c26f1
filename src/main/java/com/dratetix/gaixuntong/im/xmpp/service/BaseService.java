/*
 * Base Android service that shows one notification per message sender and one builder-based
 * notification. onCreate gets the vibrator, a partial wake lock and the notification manager.
 * notifyClient then builds a notification with setNotification, adds lights with
 * setLEDNotification and posts it under an id assigned once per sender JID. Per-sender unread
 * counts and ids live in two maps, which resetNotificationCounter and clearNotification act on by
 * JID. initNotify prepares the shared builder that setNotify posts under notifyId, so subclasses
 * must call initNotify before setNotify.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.ui.ChatActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {

	private static final String APP_NAME = "juyou";
	public NotificationManager mNotificationManager;
	/**
	 * Unread count per sender JID; it is shown as the notification number once it exceeds 1 and is
	 * removed by resetNotificationCounter.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	/**
	 * Notification id per sender JID, assigned once and reused so later messages from that sender
	 * replace its notification.
	 */
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
	/**
	 * Incremented before use, so the first sender gets id 3, the next new sender 4.
	 */
	private int mLastNotificationId = 2;
	// 通知栏消息的跳转Intent
	private Intent mNotificationIntent;
	// 在通知信息的发送中是需要放置通知信息的，这里使用的类就是Notification了
	private Notification mNotification;
	// 这将被用于写到系统的通知栏显示图标
	protected static int SERVICE_NOTIFICATION = 1;
	// 通知栏短信息摘要的最大长度
	private static final int MAX_TICKER_MSG_LEN = 50;
	// 调试用的TAG
	private static final String TAG = "BaseService";
	// 震动
	private Vibrator mVibrator;
	// 保持cpu一直运行，不管屏幕是否黑屏
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Id under which setNotify and subclasses post the builder's notification.
	 */
	int notifyId = 102;
	/**
	 * Created by initNotify and null until then, so setNotify needs initNotify first.
	 */
	NotificationCompat.Builder mBuilder;

	@Override
	public IBinder onBind(Intent arg0) {
		L.i(TAG, "called onBind()");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(TAG, "called onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		L.i(TAG, "called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		L.i(TAG, "called onCreate()");
		super.onCreate();
		// 获取系统服务
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
		// notifyClient holds this lock only while it builds and posts one notification.
		mWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				// 保持CPU 运转，屏幕和键盘灯有可能是关闭的
				APP_NAME);
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		L.i(TAG, "called onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG, "called onStartCommand()");
		// START_STICKY asks the system to restart the service after killing it.
		return Service.START_STICKY;
	}

	/**
	 * 初始化NotificationMGR相关对象
	 */
	private void addNotificationMGR() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置点击通知后,重新打开程序的入口，实际可根据需要定制
		mNotificationIntent = new Intent(this, ChatActivity.class);
	}

	/**
	 * Does nothing when showNotify is false. setNotification must run first because it creates the
	 * mNotification that setLEDNotification then changes. For example, a first message from a new
	 * JID gets id 3, and a repeat from the same JID reuses 3 and replaces that notification.
	 */
	protected void notifyClient(String fromJid, String fromUserName, String message, boolean showNotify) {
		if (showNotify) {
			// we should keep the wake lock until we finish
			mWakeLock.acquire();
			// 显示该消息的通知
			setNotification(fromJid, fromUserName, message);
			// 在设置中读取通知激活情况,再闪烁
			setLEDNotification();
			int notifyId;
			if (mNotificationId.containsKey(fromJid)) {
				notifyId = mNotificationId.get(fromJid);
			} else {
				mLastNotificationId++;
				notifyId = mLastNotificationId;
				mNotificationId.put(fromJid, notifyId);
			}
			// 设置振动
			boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);

			// 根据用户的选择进行振动
			if (vibraNotify) {
				// Vibrates 400 ms when the vibration preference is on, which it is by default.
				mVibrator.vibrate(400);
			}
			mNotificationManager.notify(notifyId, mNotification);
			mWakeLock.release();
		}
	}

	/**
	 * Increments the sender's count, picks the title (the user name, or the JID if that is null or
	 * empty), then builds the ticker and a notification whose click reopens the chat screen with
	 * the JID as data.
	 */
	private void setNotification(String fromJid, String fromUserId, String message) {
		// 更新当前Jid的通知数量
		int mNotificationCounter = 0;
		if (mNotificationCount.containsKey(fromJid)) {
			mNotificationCounter = mNotificationCount.get(fromJid);
		}
		mNotificationCounter++;
		mNotificationCount.put(fromJid, mNotificationCounter);

		String title;
		if (fromUserId == null || fromUserId.length() == 0) {
			title = fromJid;
		} else {
			title = fromUserId;
		}
		String ticker = title;
		// a nicer ticker text
		boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);
		if (isTicker) {
			int newline = message.indexOf('\n');
			// limit starts at the first newline's index, or 0 without one, and becomes 50 when
			// that exceeds 50 or the message is longer than 50. A non-zero limit cuts the text and
			// adds " [...]": "hi\nthere" gives "hi [...]", a 30-character line stays whole, and an
			// 80-character line keeps its first 50 characters.
			int limit = newline >= 0 ? newline : 0;
			String messageSummary = message;
			if (limit > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN)
				limit = MAX_TICKER_MSG_LEN;
			if (limit > 0)
				messageSummary = message.substring(0, limit) + " [...]";
			ticker = title + ":\n" + messageSummary;
		}

		mNotification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());

		// The shared intent is reused, so each call overwrites its data and extra;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
		Uri userNameUri = Uri.parse(fromJid);
		mNotificationIntent.setData(userNameUri);
		mNotificationIntent.putExtra("fromuserId", fromUserId);
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(this, title, message, pendingIntent);

		// The count badge appears only from the second unread message on.
		if (mNotificationCounter > 1)
			mNotification.number = mNotificationCounter;

		// A plain assignment that comes before setLEDNotification ORs in FLAG_SHOW_LIGHTS, so the
		// order keeps both flags.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

	}

	private void setLEDNotification() {
		// Magenta light, 300 ms on and 1000 ms off, when the led preference is on (default true).
		boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);

		if (isLEDNotify) {
			mNotification.ledARGB = Color.MAGENTA;
			mNotification.ledOnMS = 300;
			mNotification.ledOffMS = 1000;
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}

	/***
	 * 注销某个Jid的通知数量，标示知重新打开
	 * 
	 * @param userJid
	 */
	public void resetNotificationCounter(String userJid) {
		// The next message from this JID counts from 1 again; its notification id stays assigned.
		mNotificationCount.remove(userJid);
	}

	/***
	 * 根据Jid清除某个通知栏
	 * 
	 * @param Jid
	 */
	public void clearNotification(String Jid) {
		// Only cancels the shown notification; the JID keeps its id and count.
		if (mNotificationId.containsKey(Jid)) {
			int notifyId = mNotificationId.get(Jid);

			mNotificationManager.cancel(notifyId);
		}
	}

	/***
	 * 保持程序在后台运行，统一使用一个系统通知栏，不经常变化
	 */
	protected void initNotify() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);

		// Auto-cancel on and ongoing off let the user dismiss it; clicks use getDefalutIntent(0).
		mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(getDefalutIntent(0)).setPriority(Notification.PRIORITY_DEFAULT)
				// 设置该通知优先级
				.setAutoCancel(true).setOngoing(false)
				// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setSmallIcon(R.drawable.ic_launcher);// 设置通知小ICON
	}

	/***
	 * 更新进度条
	 * 
	 * @param progress
	 */
	public void setNotify(int progress) {
		mBuilder.setProgress(14077125, progress, false);
		// Every call posts under the same notifyId, so repeated calls update one notification in
		// place.
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/***
	 * 清除通知
	 * 
	 * @param notifyId
	 */
	public void clearNotify(int notifyId) {
		// Takes any id, whether a per-sender id or notifyId.
		mNotificationManager.cancel(notifyId);
	}

	/***
	 * 取消所有的通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 绑定默认的Intent
	 * 
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 with an Intent that names no target. flags are passed through as
		// PendingIntent flags, made immutable so no one can fill in a target.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}

}
