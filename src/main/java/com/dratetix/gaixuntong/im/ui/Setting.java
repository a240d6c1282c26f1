/*
 * Lets the user switch message sound and vibration on or off, pick one of five alert sounds, clear
 * the local cache folder and log out. Switch and sound choices are saved through UserSp at once
 * and applied through SoundManager or a settings broadcast. The field checked mirrors the stored
 * sound number, so the five check boxes act as a single choice. Cache clearing and logout each
 * open a QueueDialog whose token is kept in a field and closed when the work ends. The activity
 * registers with MyApplication on create, and removes itself on destroy, where the SoundPool is
 * also released.
 */
package com.dratetix.gaixuntong.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.SoundManager;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity implements View.OnClickListener {

	CheckBox sound,dong;
	CheckBox mCheckBox1,mCheckBox2,mCheckBox3,mCheckBox4,mCheckBox5;
	/**
	 * Number 1 to 5 of the selected sound check box. Any other value leaves every box unchecked
	 * and makes setDisChecked do nothing.
	 */
	int checked;
	LinearLayout mLinearLayout;

	private Vibrator vibrator;
 	/**
 	 * Vibration pattern in milliseconds: 100 off, 200 on, 100 off, 200 on, so one run lasts 600
 	 * ms. vibrate is called with repeat index -1, so the pattern plays once.
 	 */
 	long[] pattern = { 100, 200, 100, 200 }; // 停止 开启 停止 开启
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Handle to the busy dialog opened by ClearCache or LoginOut. Each path closes it when its
	 * work ends, and a second call replaces the token of the first.
	 */
	private QueueDialog.Token token;
	private DialogSetting dialogSetting = new DialogSetting();
	
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
			
			sound = (CheckBox) findViewById(R.id.sound);// 开启声音
			dong = (CheckBox) findViewById(R.id.dong);// 震动开关
			mCheckBox1 = (CheckBox) findViewById(R.id.setcheckBox1);
			mCheckBox2 = (CheckBox) findViewById(R.id.setcheckBox2);
			mCheckBox3 = (CheckBox) findViewById(R.id.setcheckBox3);
			mCheckBox4 = (CheckBox) findViewById(R.id.setcheckBox4);
			mCheckBox5 = (CheckBox) findViewById(R.id.setcheckBox5);
			mLinearLayout = (LinearLayout) findViewById(R.id.soundlist);// 声音列表
			
			sound.setOnClickListener(this);
			dong.setOnClickListener(this);
			mCheckBox5.setOnClickListener(this);
			mCheckBox4.setOnClickListener(this);
			mCheckBox3.setOnClickListener(this);
			mCheckBox2.setOnClickListener(this);
			mCheckBox1.setOnClickListener(this);

			// 发声开关
			if (UserSp.getInstance(this).getKeySetSound(1) == 1) {
				sound.setChecked(true);
			} else {
				sound.setChecked(false);
				// With sound off the sound list is hidden, so no alert can be picked until sound
				// is switched back on.
				mLinearLayout.setVisibility(View.GONE);
			}
			// 震动开关
			if (UserSp.getInstance(this).getKeyDong(1) == 1) {
				dong.setChecked(true);
			} else {
				dong.setChecked(false);
			}
			
			//选中的是哪个
			checked = UserSp.getInstance(this).getKeySetSoundNumber(1);
			// Restores the stored choice. For example, a stored 3 checks only mCheckBox3 and sets
			// checked to 3, so later taps know which box to clear.
			if(checked == 1){
				mCheckBox1.setChecked(true);
			}else if(checked == 2){
				mCheckBox2.setChecked(true);
			}else if(checked == 3){
				mCheckBox3.setChecked(true);
			}else if(checked == 4){
				mCheckBox4.setChecked(true);
			}else if(checked == 5){
				mCheckBox5.setChecked(true);
			}
			
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A pool with a single stream on the music stream. Each raw sound is loaded once here,
			// under the key that matches its check box number.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundPoolMap = new HashMap<Integer, Integer>();
			// 可以先load到Map
			soundPoolMap.put(1, soundPool.load(this, R.raw.one, 1));
			soundPoolMap.put(2, soundPool.load(this, R.raw.two, 2));
			soundPoolMap.put(3, soundPool.load(this, R.raw.three, 3));
			soundPoolMap.put(4, soundPool.load(this, R.raw.four, 4));
			soundPoolMap.put(5, soundPool.load(this, R.raw.fine, 5));			
			
		// 添加
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * A CheckBox toggles its own state before this listener runs, so each branch reads the box's
	 * new state.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.sound:
			// Ticking shows the sound list and saves 1, unticking hides it and saves 0, and
			// SoundManager is given the same value.
			if (sound.isChecked()) {
				mLinearLayout.setVisibility(View.VISIBLE);
				// 能否声音
				UserSp.getInstance(this).setKeySetSound(1);
				SoundManager.getInstance(this).ChangeSoundStatus(1);
			} else {
				UserSp.getInstance(this).setKeySetSound(0);
				mLinearLayout.setVisibility(View.GONE);
				SoundManager.getInstance(this).ChangeSoundStatus(0);
			}
			break;

		case R.id.dong:
			if (dong.isChecked()) {
				// Vibrates once as a preview of the new setting, before it is saved and broadcast.
				vibrator.vibrate(pattern, -1);
				UserSp.getInstance(this).setKeyDong(1);
				// Only the last extra carries the new vibration state; the sound number and sound
				// extras are sent as -1.
				sendBroad(2, -1, -1, 1);
			} else {
				UserSp.getInstance(this).setKeyDong(0);
				sendBroad(2, -1, -1, 0);
			}

			break;

		case R.id.clearcache_layout:// 清楚本地缓存
			ClearCache();
			break;

		case R.id.setcheckBox1:						
			// Tapping the box already chosen toggles it off, so it is checked again to keep one
			// choice selected; tapping another box unchecks the old one first. Example: with
			// checked 2, a tap on box 4 clears box 2, play(4) saves and plays sound 4, and checked
			// becomes 4.
			if(checked == 1){
				mCheckBox1.setChecked(true);
			}else{
				setDisChecked();
			}			
			play(1);
			checked = 1;
			break;
		case R.id.setcheckBox2:
			if(checked == 2){
				mCheckBox2.setChecked(true);
			}else{
				setDisChecked();
			}			
			play(2);
			checked = 2;
			break;
		case R.id.setcheckBox3:
			if(checked == 3){
				mCheckBox3.setChecked(true);
			}else{
				setDisChecked();
			}			
			play(3);
			checked = 3;
			break;
		case R.id.setcheckBox4:
			if(checked == 4){
				mCheckBox4.setChecked(true);
			}else{
				setDisChecked();
			}			
			play(4);
			checked = 4;
			break;
		case R.id.setcheckBox5:
			if(checked == 5){
				mCheckBox5.setChecked(true);
			}else{
				setDisChecked();
			}			
			play(5);
			checked = 5;
			break;
			
		case R.id.setting_loginout:
			loginout();			
			break;
		default:
			break;
		}
	}

	/**
	 * Unchecks the box numbered by checked. It must run before checked is updated, or the old box
	 * stays ticked.
	 */
	public void setDisChecked(){
		if(checked == 1){
			mCheckBox1.setChecked(false);
		}else if(checked == 2){
			mCheckBox2.setChecked(false);
		}else if(checked == 3){
			mCheckBox3.setChecked(false);
		}else if(checked == 4){
			mCheckBox4.setChecked(false);
		}else if(checked == 5){
			mCheckBox5.setChecked(false);
		}
	}
	
	/**
	 * 发送设置变更广播
	 * 
	 * 
	 * */
	public void sendBroad(int type, int num, int sound, int shaketype) {
		// Sent as an implicit broadcast with no target package, so every receiver registered for
		// this action gets the four extras.
		Intent it = new Intent();
		it.putExtra("Type", type);
		it.putExtra("SoundNumber", num);
		it.putExtra("Sound", sound);
		it.putExtra("shake", shaketype);
		it.setAction("com.dratetix.gxt.im.setting");
		sendBroadcast(it);// 发送广播
	}

	/**
	 * Saves the chosen number first, then lets SoundManager switch to it and play it. A vibration
	 * preview is added only when vibration is switched on.
	 */
	public void play(int type) {
		UserSp.getInstance(this).setKeySetSoundNumber(type);
		SoundManager.getInstance(this).ChangeAndPlaySound(type);
		if (dong.isChecked()) {
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Asks for confirmation first. Only the positive button starts the server logout, and it
	 * dismisses the dialog before doing so.
	 */
	private void loginout(){
		CommonAlertDialog dialog = new CommonAlertDialog(this).builder()
				.setTitle("提示").setMsg("是否退出当前账号").setTitieVisibility(false)
				.showBottomLine().setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LoginOut();
			}
		});
		dialog.show();
	}
	
	private void LoginOut(){
		// Shows the busy dialog for the length of the request; onFinish closes it whether or not
		// the logout succeeded.
		token= QueueDialog.show(this, dialogSetting);
		Map<String, String> params = new HashMap<String, String>();
		Netroid.queryEntity(this, Config.JSON_USER_LOGINOUT_PATH, params, new Listener<String>() {
			@Override
			public void onSuccess(String arg0) {
				// A body that is not valid JSON leaves oj null, so the response is treated as a
				// failed logout and the screen stays open.
				JSONObject oj = null;
				try {
					oj = new JSONObject(arg0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logout counts as done only when the result field is the string "1". The stored
				// and in-memory login flags are then cleared and the XMPP manager reset before
				// this screen closes.
				if(oj != null && "1".equals(oj.opt("result"))){
					
					UserSp.getInstance(Setting.this).setLoginSatat(false);
					MyApplication.getInstance().setLoginState(false);
					XmppServerManager.reset();
					Intent in = new Intent();
					in.putExtra("finish", true);
					// Result code 1110 with finish=true reaches the caller only when this screen
					// was started for a result.
					Setting.this.setResult(1110, in);
					Setting.this.finish();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				token.close();
			}
		});
	}
	
	/**
	 * Deletes Config.ROOT_FOLDER only when external storage is mounted and the folder is not
	 * empty. On success, the toast and the closing of the busy dialog wait 1 s; otherwise the dialog closes at once.
	 */
	private void ClearCache(){
		token= QueueDialog.show(this, dialogSetting);
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File file = new File(Config.ROOT_FOLDER);
			// A missing or empty folder is skipped and falls through to closing the dialog at
			// once.
			if (file.exists() && (file.list().length > 0)) {
				if(SystemUtil.deleteFile(file)){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Setting.this, "清除完成", Toast.LENGTH_SHORT).show();
							token.close();
						}
					}, 1000);
					// Returns so the dialog is not also closed here; the delayed task closes it
					// after showing the toast.
					return;
				}else {
					Toast.makeText(this, "清除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Reached when storage is not mounted, the folder is missing or empty, or deletion failed.
		token.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("Setting"); //统计页面
        MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("Setting");
        MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any vibration preview still running once the screen is no longer visible.
		vibrator.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loaded sounds and clears the field, so the pool is not released twice.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		MyApplication.getInstance().removeActivity(this);
	}

}
