package com.dratetix.gaixuntong.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dratetix.gaixuntong.im.db.SQLiteOperater;
import com.dratetix.gaixuntong.im.db.XUtilsDb;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.AbnormalLoginStatus;
import com.dratetix.gaixuntong.im.ui.LoginActivityG;
import com.dratetix.gaixuntong.im.util.DeviceInfoUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.MyIJsonResultAdapter;
import com.dratetix.gaixuntong.im.util.MyImageLoader;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.g.seed.SeedContext;
import com.g.seed.activity.AM;
import com.g.seed.web.resultprocessor.JsonResultProcessor;
import com.g.seed.web.service.Service;
import com.lotuseed.android.Lotuseed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets up every shared service at start-up and holds the process-wide state: the open screens,
 * the login flags and which chat is in front.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** Options for pictures shown in chat rows. */
	public static DisplayImageOptions mNormalImageOptions;

	/** Set by Utils.saveUserEntity when the login user could be stored. */
	public boolean isLogined;

	private final List<Activity> activities = new LinkedList<Activity>();
	/** True once the main menu is shown; the XMPP login waits for it. */
	private boolean loginState;
	private boolean chat;
	private boolean inMuc;
	/** No screen sets it, so a deleted group never closes a room screen. */
	private boolean room;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Netroid refuses a second init; a process only ever needs one queue.
		if (Netroid.mRequestQueue == null) {
			Netroid.init(this);
		}
		XUtilsDb.getInstance(this);
		SQLiteOperater.init(this);
		DeviceInfoUtil.init(this);

		SeedContext.encryptor = new MyEncryptor(this);
		SeedContext.imageLoader = new MyImageLoader();
		Service.setBaseUrl(Config.APP_PATH + "/");
		JsonResultProcessor.setAdapter(new MyIJsonResultAdapter());
		AM.ins().init(this);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mNormalImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		JPushInterface.init(this);
		Lotuseed.init(this);
		// Screens report themselves with onPageStart/onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * "301" and "302" mean the session was taken over or has expired; any other result code is
	 * left to the caller.
	 */
	public void checkLoginStatus(Context context, String resultCode) {
		if ("301".equals(resultCode) || "302".equals(resultCode)) {
			toLogoutConfirm();
		}
	}

	/** Tells the user the account was logged in elsewhere; confirming there calls logout. */
	public void toLogoutConfirm() {
		Intent intent = new Intent(this, AbnormalLoginStatus.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/** Ends the session locally and opens the login screen in place of every open screen. */
	public void logout() {
		isLogined = false;
		UserSp.getInstance(this).setLoginSatat(false);
		setLoginState(false);
		XmppServerManager.reset();
		exit();
		Intent intent = new Intent(this, LoginActivityG.class);
		intent.putExtra("aotulogin", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every screen that registered itself with addActivity. */
	public static void exit() {
		for (Activity activity : new ArrayList<Activity>(instance.activities)) {
			activity.finish();
		}
		instance.activities.clear();
	}

	/** The installed versionName, which the server's "version" is compared with. */
	public static String versionCode() {
		return DeviceInfoUtil.versionName;
	}

	public int getdWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public boolean getLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public boolean isChat() {
		return chat;
	}

	public void setChat(boolean chat) {
		this.chat = chat;
	}

	public boolean isInMuc() {
		return inMuc;
	}

	public void setInMuc(boolean inMuc) {
		this.inMuc = inMuc;
	}

	public boolean isRoom() {
		return room;
	}
}
