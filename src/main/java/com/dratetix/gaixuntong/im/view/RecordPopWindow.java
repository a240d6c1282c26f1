/*
 * Wraps a full-screen popup that gives voice-recording feedback in one of two views: a microphone
 * level view with one tip, or a cancel view with another. startRecord and setRubishTip switch
 * between them, isRubishVoiceImgShow reports which one is up, and setVoicePercent drives the
 * microphone level. show and dismiss only act when the popup is not already in the wanted state.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

/**
 * 语音录制弹出框
 * 
 */
public class RecordPopWindow {

	private TextView mVoiceTipTv;
	private MicrophoneImageView mMicrophoneImageView;
	private PopupWindow mPopup;
	private Context mContext;
	private View mRootView;
	private LinearLayout voicelayout;
	private LinearLayout voice_canclelayout;

	public RecordPopWindow(Context context) {
		super();
		mContext = context;
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.chat_voice_window, null);
		mVoiceTipTv = (TextView) mRootView.findViewById(R.id.voice_tip);
		mMicrophoneImageView = (MicrophoneImageView) mRootView.findViewById(R.id.microphone_image_view);
		voicelayout = (LinearLayout) mRootView.findViewById(R.id.voice_onlayout);
		voice_canclelayout = (LinearLayout) mRootView.findViewById(R.id.voice_canclelayout);
		// Sets the bitmap that the microphone image starts from; setVoicePercent later drives its
		// level.
		mMicrophoneImageView.setVoiceBitmapResource(R.drawable.vol_6);
		mPopup = new PopupWindow(mRootView);
		// Neither focusable nor touchable outside.
		mPopup.setFocusable(false);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOutsideTouchable(false);
		mPopup.update();
		// 设置动画
		mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		// Sized to fill the screen, so while it shows it covers the whole window it is placed in.
		mPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 启动录音
	 * 
	 */
	public void startRecord() {
		mMicrophoneImageView.setVisibility(View.VISIBLE);
		voicelayout.setVisibility(View.VISIBLE);
		voice_canclelayout.setVisibility(View.GONE);
		mVoiceTipTv.setText(R.string.motalk_voice_chat_tip_3);
	}

	public boolean isRubishVoiceImgShow() {
		// True exactly when setRubishTip was called after the last startRecord.
		if (voice_canclelayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void setRubishTip() {
		mMicrophoneImageView.setVisibility(View.GONE);
		voicelayout.setVisibility(View.GONE);
		voice_canclelayout.setVisibility(View.VISIBLE);
		mVoiceTipTv.setText(R.string.motalk_voice_chat_tip_4);
	}

	/**
	 * 判断是否显示
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return mPopup.isShowing();
	}

	/**
	 * 隐藏
	 */
	public void dismiss() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	/**
	 * 显示
	 */
	public void show() {
		if (!mPopup.isShowing()) {
			// Precondition: the constructor's context must be an Activity, since its decor view
			// anchors the popup at screen center.
			mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * 音量百分比
	 * 
	 */
	public void setVoicePercent(double voicePercenet) {
		mMicrophoneImageView.setVoicePercent(voicePercenet);
	}

	/**
	 * 录音已录制正整数秒数
	 * 
	 */
	public void setVoiceSecond(int second, int minute) {

	}
}
