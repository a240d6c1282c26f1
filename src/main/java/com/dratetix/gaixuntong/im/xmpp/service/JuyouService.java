/*
 * Keeps an XMPP session for the app alive as a started, bindable Android service and reports its
 * state (DISCONNECTED, CONNECTED, CONNECTING) to one registered callback. Connection results from
 * worker threads are posted to mMainHandler, so the state field, the backoff timer and the
 * callback are touched on the main thread. After a failure with network present, an AlarmManager
 * broadcast caught by ReconnectAlarmReceiver retries the login, with a delay that doubles from 5 s
 * up to 600 s. The monitorStatus runnable, queued by lifecycle hooks and activity events, shows a
 * foreground notification while the app is in the background and removes it otherwise. The service
 * also shows message notifications and downloads and opens update APKs.
 */
package com.dratetix.gaixuntong.im.xmpp.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.util.Blowfish;
import com.dratetix.gaixuntong.im.util.XmppConnectionUtil;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class JuyouService extends BaseService implements XXBroadcastReceiver.EventHandler, BackPressHandler {

	/**
	 * Reason strings passed to connectionFailed and on to the callback. Only LOGOUT cancels the
	 * reconnect alarm without telling the callback; the others may schedule a retry.
	 */
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
	public static final String NETWORK_ERROR = "network error";
	public static final String LOGIN_FAILED = "login failed";
	public static final String LOGOUT = "logout";
	public static final String PONG_TIMEOUT = "pong timeout";

	/**
	 * State codes handed to IConnectionStatusCallback.connectionStatusChanged together with a
	 * reason string.
	 */
	public static final int DISCONNECTED = -1;
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;

    // We use the reconnect_after pattern for setting up a reconnect alarm
    private static final int RECONNECT_AFTER = 5;
    /**
     * Upper limit of the backoff in seconds (600, ten minutes).
     */
    private static final int RECONNECT_MAXIMUM = 10 * 60;
    /**
     * The same action names the alarm intent and the receiver's IntentFilter, so the two must stay
     * equal for alarms to arrive.
     */
    private static final String RECONNECT_ALARM = "com.juyou.im.RECONNECT_ALARM";

    private IBinder mBinder = new XXBinder();

    private IConnectionStatusCallback mConnectionStatusCallback;
	private XmppConnectionUtil mConnectionUtil;

    private Handler mMainHandler = new Handler();
	private Thread mConnectingThread;

	/**
	 * Set by connectionFailed, connectionScuessed and connecting. The alarm receiver retries only
	 * while this is DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;

	/**
	 * Seconds until the next reconnect alarm: doubled after each scheduled retry and reset to
	 * RECONNECT_AFTER on success.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
    private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
    /**
     * Built once in onCreate. Every set and cancel uses this same PendingIntent, so cancel removes
     * whichever alarm is pending.
     */
    private PendingIntent mPAlarmIntent;
    private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();

    // a set of chatting interfaces the server is bound to. When we have a new message, we only notify user when no chat interface is bound to the server 
	private HashSet<String> mIsBoundTo = new HashSet<String>();

	private ActivityManager mActivityManager;
	private String mPackageName;            //获取包名
    /**
     * Written by monitorStatus and read by newMessage(MChatMessage), which posts notifications
     * only while this is true.
     */
    public static boolean isBackRun = false;
	/**
	 * When true and a callback is registered, connectionFailed returns after notifying it and
	 * schedules no alarm.
	 */
	private boolean mIsFirstLoginAction;
	//放在主线程定时检查界面状态
	Runnable monitorStatus = new Runnable() {
		
		@Override
		public void run() {
			try{
				L.i("juyouservice-------monitorStatus is running... " + mPackageName);
				// Drops queued copies of itself, because several hooks post it with a delay and
				// only the latest check needs to run.
				mMainHandler.removeCallbacks(monitorStatus);
				if(!isAppOnForeground()){
					L.i("app run in background...");
                    isBackRun = true;
                    // Promotes the service to the foreground with the ongoing notification;
                    // stopForeground(true) below also removes that notification.
                    updateServiceNotification(getString(R.string.run_bg_ticker));
				}else{
                    isBackRun = false;
					L.i("app no run in background...");
                    stopForeground(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    private XmppServerManager xmppServerManager;
    
    
    /**
     * 注册链接状态
     * @param cb
     */
	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		// Only one callback is held: registering replaces the previous one and unregistering sets
		// it to null.
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		L.i(JuyouService.class,"[SERVICE] onBind");
		// The data string names the chat partner of the binding screen. newMessage(from, message)
		// checks this set to pick the sound flag.
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			mIsBoundTo.add(chatPartner);
		}
        // Fetched again on each bind because logout sets the field to null.
        mConnectionUtil = XmppConnectionUtil.getInstance(getApplicationContext());
		String action = intent.getAction();
		return mBinder;
	}

	@Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        L.i(JuyouService.class,"[SERVICE] onRebind");
        // update our notification
    	mMainHandler.removeCallbacks(monitorStatus);
		// Queues a foreground check one second later, replacing any check already waiting.
		mMainHandler.postDelayed(monitorStatus, 1000);
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.add(chatPartner);
        }
        String action = intent.getAction();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        L.i(JuyouService.class,"[SERVICE] onUnbind");
        // update our notification
        mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.remove(chatPartner);
        }
        // Returning true makes the system call onRebind rather than onBind for later binds.
        return true;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		L.i(JuyouService.class,"[SERVICE] onCreate");
        xmppServerManager = XmppServerManager.getInstance(this);
        xmppServerManager.startService(true);
        mConnectionUtil = XmppConnectionUtil.getInstance(getApplicationContext());
		// Registers for network-change events, which arrive in onNetChange; onDestroy removes the
		// registration.
		XXBroadcastReceiver.mListeners.add(this);
		mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);  
		mPackageName = this.getPackageName();
				
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action and request code 0.
        mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Receiver for the reconnect alarm, paired with unregisterReceiver in onDestroy.
        registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
        initNotify();
        
	}

	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(JuyouService.class,"[SERVICE] onStartCommand=======");
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
		try{ 
			// Only this action triggers an automatic login, using the stored user id and the
			// stored password decrypted with Blowfish keyed by the stored API key. Empty values
			// skip the login, and any exception is swallowed so START_STICKY is still returned.
			if(intent != null && intent.getAction() != null && TextUtils.equals(intent.getAction(), "com.juyou.action.BOOT_COMPLETED")) {
				String account = UserSp.getInstance(this).getUserId(null);
				String password = new Blowfish(UserSp.getInstance(this).getUserApikey(null)).decryptString(UserSp.getInstance(this).getUserPassword2(null));
				if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
					XmppServerManager.getInstance(this).login(account,password);
				}
				
			}
		}catch (Exception e) {
		}
    	// START_STICKY asks the system to recreate the service after it is killed, and it may then
    	// deliver a null intent, hence the null check above.
    	return START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Clears the shared notification, stops listening for events and cancels the alarm before
        // logout, so a failure reported during teardown cannot bring it back.
        clearNotify(notifyId);
		XXBroadcastReceiver.mListeners.remove(this);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);        
        unregisterReceiver(mAlarmReceiver);
		logout();
	}

	/**
	 * Stops any connecting thread, logs out through the connection utility and ends with
	 * connectionFailed(LOGOUT). That last call marks the state DISCONNECTED and cancels the alarm
	 * without invoking the callback. Returns the utility's logout result, or false when no utility
	 * was held.
	 */
	public boolean logout() {
        boolean isLogout = false;
        if (mConnectingThread != null) {
            synchronized (mConnectingThread) {
                try {
                    mConnectingThread.interrupt();
                    // Waits at most 50 ms for the interrupted thread; the reference is cleared
                    // whether or not it has finished.
                    mConnectingThread.join(50);
                } catch (InterruptedException e) {
                    L.e("doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }

        if (mConnectionUtil != null) {
        	isLogout = mConnectionUtil.logout();
        	// Until onBind or onCreate assigns it again, isAuthenticated returns false.
        	mConnectionUtil = null;
        }
        connectionFailed(LOGOUT);
        return isLogout;
    }

    public boolean isAuthenticated() {
        if (mConnectionUtil != null) {
            return mConnectionUtil.isAuthenticated();
        }
        return false;
    }
    
    public void clearNotifications(String Jid){
    	clearNotification(Jid);
    }

    public void postConnectionFailed(final String reason) {
        // Lets worker threads report a failure; the state change, the callback and the alarm
        // scheduling then happen on the main thread.
        mMainHandler.post(new Runnable() {
            public void run() {
                connectionFailed(reason);
            }
        });
    }

    /**
     * The roster methods delegate straight to the connection utility and need an active one, since
     * they do not check for null.
     */
    public void addRosterItem(String user, String alias, String group) throws XXException{
        
        mConnectionUtil.addUser(user, alias, group);
    
    }

	public void addRosterGroup(String group) {
		mConnectionUtil.addGroup(group);

	}

    public void removeRosterItem(String user) throws XXException{
        
        mConnectionUtil.removeUser(user);

    }

	public void moveRosterItemToGroup(String user, String group) {
		mConnectionUtil.moveRosterItemToGroup(user, group);

	}
    public void renameRosterItem(String user, String newName) throws XXException{
        
        mConnectionUtil.renameRosterItem(user, newName);

    }
    public void renameRosterGroup(String group, String newGroup) {
		
    	mConnectionUtil.renameRosterGroup(group, newGroup);
	}

	private void connectionFailed(String reason) {
	    L.i(JuyouService.class,"connectionFailed: " + reason);
		mConnectedState = DISCONNECTED;

		// An explicit logout only cancels the alarm, and the callback is not told.
		if (TextUtils.equals(reason, LOGOUT)) {
            // clear the reconnecting alarm if we are asked to log out
            ((AlarmManager) getSystemService(ALARM_SERVICE))
                    .cancel(mPAlarmIntent);
		} else {
			// The callback hears of the failure before any retry is scheduled.
			if (mConnectionStatusCallback != null) {
				mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
				if(mIsFirstLoginAction)return;
			}
	
			// connection has failed, we need to register a ReconnectAlarm
	        if (NetUtil.getNetworkState(this) == 0) {
	            // If no network, don't set a reconnect alarm
	            ((AlarmManager) getSystemService(ALARM_SERVICE))
	                    .cancel(mPAlarmIntent);
	        } else {
	        	// These preference values only decide whether to schedule. The alarm receiver
	        	// reads the actual credentials from UserSp.
	        	String account = PreferenceUtils.getPrefString(this, "account", "");
	        	String password = PreferenceUtils.getPrefString(this, "password", "");
	        	if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
		            L.d("account = null || password = null");
		        }else{ 
		        	
		        	// The reconnect preference defaults to true when it has never been set.
		        	boolean reconnect = PreferenceUtils.getPrefBoolean(this,
		            		"reconnect", true);
		        	if (reconnect) {
		        		L.d("connectionFailed(): registering reconnect in "
		                     + mReconnectTimeout + "s");
		        		((AlarmManager) getSystemService(ALARM_SERVICE))
		        		.set(AlarmManager.RTC_WAKEUP,
		                     System.currentTimeMillis() + mReconnectTimeout
		                     * 1000, mPAlarmIntent);
		        		// Doubling comes after scheduling, so the retries wait 5, 10, 20, 40, 80,
		        		// 160, 320 s, then 640 is clamped to 600 and stays there.
		        		mReconnectTimeout = mReconnectTimeout * 2;
		        		if (mReconnectTimeout > RECONNECT_MAXIMUM) {
		        			mReconnectTimeout = RECONNECT_MAXIMUM;
		        		}
		        	}else{
		        		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);
		            }
	        	}
	        }			
		}
	}

	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionScuessed();
			}
		});
	}

	private void connectionScuessed() {
		mConnectedState = CONNECTED;
	    // A successful login resets the backoff, so the next failure starts again at 5 s.
	    mReconnectTimeout = RECONNECT_AFTER;
		if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}

	private void postConnecting() {
		mMainHandler.post(new Runnable() {
			public void run() {
				connecting();
			}
		});
	}

	private void connecting() {
		mConnectedState = CONNECTING;
		if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}

    /**
     * Runs on the main thread. The notification is posted only when the ringtone preference is
     * false and the app is not in front, and its last argument is true when no bound chat screen
     * belongs to the sender. The toast appears in every case.
     */
    public void newMessage(final String from, final String message) {
		mMainHandler.post(new Runnable() {
			public void run() {
                // notify the user only when the app is in background; the sound flag depends on whether a chat interface is bound
				if (!PreferenceUtils.getPrefBoolean(JuyouService.this, "ringtone", false) 
						&& !isAppOnForeground() ) {
					notifyClient(from,mConnectionUtil.getNameForJID(from),message, !mIsBoundTo.contains(from));
				}
				
				T.showLong(JuyouService.this, from+ ": "+message);
			}
		});
	}

	/**
	 * 如果连接出了问题，再次登陆的时候使用
	 */
	public void rosterChanged() {
		// With no connection utility, nothing is reported. With one that is not authenticated, the
		// failure path runs and may schedule a reconnect alarm.
		if(mConnectionUtil == null){
			return;
		}
		if((mConnectionUtil == null)||(!mConnectionUtil.isAuthenticated())){
			L.i("rosterChanged(): " + DISCONNECTED_WITHOUT_WARNING);
			connectionFailed(DISCONNECTED_WITHOUT_WARNING);
		}
	}


	/**
	 * Local binder: a client in the same process calls getService to reach this instance directly.
	 */
	public class XXBinder extends Binder {
		public JuyouService getService() {
			return JuyouService.this;
		}
	}



	/**
	 * Builds an ongoing, non-clearable notification titled with the user's nickname and showing
	 * text. Tapping it opens MenuActivity with CLEAR_TOP. It then makes the service a foreground
	 * service under id SERVICE_NOTIFICATION.
	 */
	public void updateServiceNotification(String text) {

        
        String account = PreferenceUtils.getPrefString(this,
                "account", "");
        String tickerText = UserSp.getInstance(this).getUserNickName(null);
       
        int icon = R.drawable.ic_launcher;
        
        Notification notification = new Notification(icon, tickerText,
                System.currentTimeMillis());

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        Intent notificationIntent = new Intent(this, MenuActivity.class); 
        
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        notification.setLatestEventInfo(this, tickerText, text, notification.contentIntent);

        startForeground(SERVICE_NOTIFICATION, notification);
        
    }
    
    /**
     * check is the app on foreground
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns the most recent running task on the device  
    	List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
    	// getRunningTasks(1) returns at most the top task, and the app counts as in front only
    	// when that task's top activity belongs to this package.
    	if (taskInfos.size() > 0) {  
    		if (TextUtils.equals(this.getPackageName(),taskInfos.get(0).topActivity.getPackageName())) {  
    			return true;
    		}
       }  
    	return false;
    }
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
		    try{
			L.d("Alarm received.");
			// The reconnect preference can turn retries off even after an alarm has fired.
			if (!PreferenceUtils.getPrefBoolean(JuyouService.this,
                    "reconnect", true)) {
                return;
            }

            // A login that has already succeeded or is under way makes this alarm redundant.
            if (mConnectedState != DISCONNECTED) {
                L.d("Reconnect attempt aborted: we are connected again!");
                return;
            }
            String account = UserSp.getInstance(JuyouService.this).getUserId(null);
			String password = new Blowfish(UserSp.getInstance(JuyouService.this).getUserApikey(null)).decryptString(UserSp.getInstance(JuyouService.this).getUserPassword2(null));
			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
				L.d("account = null || password = null");
			}else{
				final String loginAccount = account;
				final String loginPassword = password;
				// The login runs off the main thread because it uses the network. Success resets
				// the state and backoff, while any exception posts LOGIN_FAILED, which schedules
				// the next alarm with the doubled delay.
				new Thread() {
					@Override
					public void run() {
						try {
							mConnectionUtil.getConnection().login(loginAccount, loginPassword);
							postConnectionScuessed();
						} catch (Exception e) {
							e.printStackTrace();
							postConnectionFailed(LOGIN_FAILED);
						}
					}
				}.start();
			}
			}catch (Exception e) {
				e.printStackTrace();
	        }
		}
	}

	 /**
     * 实现网络监听
     *      
     *
     */
	@Override
    public void onNetChange() {
        try{
	        // With no network, connectionFailed marks the state DISCONNECTED and cancels the
	        // alarm, since its own network check also sees 0.
	        if (NetUtil.getNetworkState(this) == 0) {
	            connectionFailed(NETWORK_ERROR);
	        } else {
	        	// Logs in again only when the session is not authenticated, credentials are
	        	// present and the reconnect preference allows it.
	        	if(!mConnectionUtil.isAuthenticated()){
	        		String account = UserSp.getInstance(this).getUserId(null);
	    			String password = new Blowfish(UserSp.getInstance(this).getUserApikey(null)).decryptString(UserSp.getInstance(this).getUserPassword2(null));
	    			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
	    				return;
	    			}
	    			if(!PreferenceUtils.getPrefBoolean(this, "reconnect", true)){
	    				return;
	    			}
	    			XmppServerManager.getInstance(this).login(account,password);
	    		}
	        }
        }catch (Exception e) {
			e.printStackTrace();
        }
    }
    
	@Override
	public void activityOnResume() {
		L.i("activity onResume ...");
		// Resume checks at once; pause waits a second so that the next screen's resume can run
		// first.
		mMainHandler.post(monitorStatus);
	}
	
	@Override
	public void activityOnPause() {
		L.i("activity onPause ...");
		mMainHandler.postDelayed(monitorStatus, 1000);
	}
	
    /**
     * 下载新版本安装包，完成后打开安装界面
     * @param url
     * @param version
     */
    public void FileDownloader(final String url, final String version) {
        // The version string becomes the file name. A value such as "../x" resolves outside the
        // cache directory and is refused.
        String target = Config.Cache + version + ".apk";
        if (!isInCacheFolder(target)) {
            L.e("FileDownloader: invalid version " + version);
            return;
        }
        HttpUtils http = new HttpUtils();
        // The two flags ask xUtils to resume a partial download and to keep the given target name.
        http.download(url, target, true, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        mBuilder.setContentTitle("正在下载最新版本").setContentText(version);
                        setNotify((int) current);
                        // Stores the total size reported with each progress callback under
                        // "filesize".
                        PreferenceUtils.setSettingLong(getApplicationContext(), "filesize", total);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
                        // ACTION_VIEW with the APK MIME type opens the system installer on the
                        // finished file.
                        clearNotify(notifyId);
                        String apk_path = Config.Cache + version+ ".apk";
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(apk_path)),
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	// Progress values 0, 0, false remove the bar, so the same notification id
                    	// now shows only the failure text.
                    	mBuilder.setContentTitle("下载失败").setContentText("网络太慢或已断开网络").setProgress(0, 0, false);
                    	mNotificationManager.notify(notifyId, mBuilder.build());

                    }
                });
    }

    private static boolean isInCacheFolder(String path) {
        try {
            // Appending a dummy name and taking the parent gives the directory that Config.Cache
            // plus a name lands in, built the same way as the target. Both paths are
            // canonicalized, so ".." and links are resolved before the parents are compared. An
            // IOException counts as outside.
            File base = new File(Config.Cache + "_").getCanonicalFile().getParentFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return base != null && base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

	public void newMessage(final MChatMessage chatMessageEntity) {
		// Only while the app is backgrounded. Types 2, 3 and 6 show fixed placeholder labels
		// instead of the content. This uses notifyId, the id of the download progress
		// notification, so the two replace each other.
		if (isBackRun) {
            mBuilder.setContentTitle(chatMessageEntity.fromUserName + "　　　" + "发来消息").
            setContentText(chatMessageEntity.type==2?"[图片]":chatMessageEntity.type==3?"[语言]":chatMessageEntity.type==6?"[消息提示]":chatMessageEntity.content).setProgress(0, 0, false);
            Notification notification = mBuilder.build();
            Intent intent = new Intent(this,MenuActivity.class);
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            intent.setFlags(flags);
            intent.putExtra("flags", 1);
            // Request code 0 and the same MenuActivity component as the service notification's
            // intent make them share one PendingIntent. FLAG_UPDATE_CURRENT therefore writes the
            // "flags" extra into that shared PendingIntent.
            PendingIntent appIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = appIntent;
            mNotificationManager.notify(notifyId, notification);
        }
        
    }
}
