/*
 * Splash entry screen that decides where the app goes next. When the application already holds a
 * logged-in state, it jumps straight to MenuActivity. Otherwise it starts two background services
 * and the XMPP manager, and a first-run preference then picks either the guide after 3 s or
 * init_home at once. init_home sends the user to the login screen unless a complete stored account
 * with the login flag set exists; in that case login() runs an automatic login after 1.5 s and
 * routes to the menu or the login screen. Back is swallowed while waiting, and the service binding
 * is undone on destroy.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.g.seed.activity.ActivityBase;
import com.g.seed.util.DialogSetting;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.Utils;
import com.dratetix.gaixuntong.im.web.form.AutoLoginForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.GXTService;
import com.dratetix.gaixuntong.im.xmpp.service.IConnectionStatusCallback;
import com.dratetix.gaixuntong.im.xmpp.service.JuyouService;
import com.dratetix.gaixuntong.im.xmpp.service.L;
import com.dratetix.gaixuntong.im.xmpp.service.PreferenceUtils;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;

public class WelcomeSelectActivity extends ActivityBase implements IConnectionStatusCallback {
 
	public static final String LOGIN_ACTION = "com.juyou.action.LOGIN";
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Set from the binder when the bind made by bindXMPPService connects, and reset to null when
	 * the service disconnects.
	 */
	private JuyouService juyouService;
	private boolean idIsEmpty;
	private boolean nameIsEmpty;
	private boolean passwordIsEmpty;
	private Context mContext;

	boolean isFirstIn = false;
	
	/**
	 * Message 1000 runs init_home, and 1001 opens the guide and closes this screen; other codes
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				init_home();//获取登录用户信息并进行判断进入哪个界面
				break;
			case 1001:
				Intent intent = new Intent(WelcomeSelectActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}

		
	};
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			juyouService = ((JuyouService.XXBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			juyouService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title and fullscreen flags are set before the base onCreate, because window features
		// must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState,R.layout.activity_splash);
		mContext = this;
		if(MyApplication.getInstance().getLoginState()){
			Intent in = new Intent(this, MenuActivity.class);
			// CLEAR_TOP closes any activities above an existing MenuActivity in the task.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			this.finish();
		}else{
			startService(new Intent(this, GXTService.class));
			startService(new Intent(this, JuyouService.class));
			XmppServerManager.getInstance(this).startService(true);
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        JPushInterface.onResume(this);// 统计时长
        Lotuseed.onResume(this);
        MobclickAgent.onPageStart("WelcomeSelectActivity"); // 统计页面
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        JPushInterface.onPause(this);// 统计时长
        Lotuseed.onPause(this);
        MobclickAgent.onPageEnd("WelcomeSelectActivity"); // 统计页面
        MobclickAgent.onPause(this);
	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// A missing key counts as the first launch.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			// Even with zero delay the message goes through the queue, so init_home runs after
			// onCreate has returned.
			mHandler.sendEmptyMessageDelayed(1000, 0);//直接发送该message
		} else {
			mHandler.sendEmptyMessageDelayed(1001, 3000);
		}
	}

	private void init_home() {
		//验证登录状态
		if(!PreferenceUtils.getPrefBoolean(mContext, "is_remember_pwd", false)){//不是记住密码，则清理用户信息
			UserSp.getInstance(this).clearUserInfo();//清除用户信息
		}
		if(UserSp.getInstance(this).getUserId(null)!=null){//获取用户id
			if("".equals(UserSp.getInstance(this).getUserId(null)));
		}
		idIsEmpty = TextUtils.isEmpty(UserSp.getInstance(this).getUserId(null));//是否获取到用户id
		nameIsEmpty = TextUtils.isEmpty(UserSp.getInstance(this).getUserName(null));//是否获取到用户名
		passwordIsEmpty = TextUtils.isEmpty(UserSp.getInstance(this).getUserPassword(null));//是否获取到密码
		if (idIsEmpty || nameIsEmpty || passwordIsEmpty) {//用户id、用户名、密码任一为空，进入登录页面
			Intent in = new Intent(this, LoginActivityG.class);
			in.putExtra("aotulogin", false);
			startActivity(in);
			finish();
		} else {
			// The stored login flag defaults to false, so a missing value also leads to the login
			// screen.
			if(UserSp.getInstance(this).getLoginSatat(false)){
				// 自动登录
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						login();  //登录				
					}
				}, 1500);
			}else{
				Intent in = new Intent(this, LoginActivityG.class);
				in.putExtra("aotulogin", false);
				startActivity(in);
				finish();
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the splash cannot be left by hand; other keys return false as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return false;
	}

	

	
	/**
	 * Unbinding without an earlier bind throws IllegalArgumentException, which is caught and
	 * logged, so onDestroy can call this every time.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivityG.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivityG.class, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		L.i(LoginActivityG.class, "[SERVICE] bind");
		Intent mServiceIntent = new Intent(this, JuyouService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if it is not running, and the intent carries
		// LOGIN_ACTION.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}
	
	public void login() {
		submit(new AutoLoginForm(this), new MyResultListener(this, new DialogSetting().setShow(false)) {
			// Set by normalResult, abnormalResult or exception, and read in after(), which needs
			// one of them to have run first.
			Intent intent;
			@Override
			public void normalResult(JsonResult result) {
				// Saves the returned user payload before the route to the menu is chosen.
				Utils.saveUserEntity(self(), result.getProtype().toString());
				intent = new Intent(self(), MenuActivity.class);
			}

			@Override
			public void abnormalResult(Result result) {
				super.abnormalResult(result);
				intent = new Intent(self(), LoginActivityG.class);
			}

			@Override
			public void exception(Exception e) {
				super.exception(e);
				intent = new Intent(self(), LoginActivityG.class);
			}

			@Override
			public void after(Result result) {
				super.after(result);
				// CLEAR_TASK together with NEW_TASK empties the back stack, so the next screen is
				// the only one and back cannot return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Returns a fixed list of 33 column names; the userEntity argument is not read.
	 */
	protected String[] inFlaterDate2Db(UserEntity userEntity) {
		// 赋值
		String[] columnNames = { "userId", "userName", "constellation",
				"userPassword2", "userNickname", "addr", "userHead",
				"userDescription", "registerDateTime", "longitude", "latitude",
				"userBirthday", "userBg", "signName", "city", "province",
				"userSex", "userAge", "userQq", "userPhone", "userState",
				"isSimple", "apiKey", "is_login_check", "job", "gaiNumber",
				"school", "email", "company", "specialSign", "salt", "mobile",
				"userPassword" };
		return columnNames;
	}
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Shows a long toast on every status change; connectedState and reason are not used.
		T.showLong(this, "改变连接状态");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
	}
}
