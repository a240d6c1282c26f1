/*
 * Creates and controls styled dialogs held in static fields, so every DialogUtils object,
 * including each new one from getInstance, shares the same dialogs and views. The remind and load
 * dialogs are built and shown at once by static methods, then closed, queried or made cancelable
 * through their fields. The submit and exit dialogs are only built by initSubmitDialog and
 * initExitDialog. Those must run before the instance methods that show them, set their text or
 * attach button listeners, since most of those use the fields without a null check.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

public class DialogUtils {
		
	/**
	 * Each popRemindDialog call replaces this reference, so the dismiss and query methods reach
	 * only the most recent remind dialog.
	 */
	private static Dialog mPopDialog;//提示Dialog
	private static Dialog mLoadDialog;//加载Dialog
	private static Dialog mSubmitDialog;//提交Dialog
	private static Dialog mExitDialog;//注销Dialog
	
	private static TextView mTvExit;//注销Dialog中的注销提示语
	private static Button mBtnExit;//注销dialog中注销按钮
	
	private static TextView mTvContent;//提交dialog的提示语
	private static Button mBtnCancel;//提交dialog中的取消按钮
	private static Button mBtnConfirm;//提交dialog中的提交按钮
	
	/**
	 * Returns a fresh object on each call; all state lives in the static fields, not in the
	 * instance.
	 */
	public static DialogUtils getInstance() {
		return new DialogUtils();
	}
	
	/**
	 * 提示Dialog
	 * @param context 上下文对象
	 * @param tvRes 表示Dialog中的提示语
	 */
	public static void popRemindDialog(Context context ,String tvRes) {
		mPopDialog = new Dialog(context, R.style.AlertDialog);
		// Inflated with the dialog window's own inflater and no parent; the remind and load
		// dialogs share the dialog_alert layout and its text view.
		View view = mPopDialog.getWindow().getLayoutInflater().inflate(R.layout.dialog_alert, null);
		mPopDialog.setContentView(view);
		TextView text = (TextView)view.findViewById(R.id.dialog_alert_tv_text);
		text.setText(tvRes);
		// Taps outside do not close it; whether the back key does is set separately through
		// popCancelble.
		mPopDialog.setCanceledOnTouchOutside(false);
		mPopDialog.show();
	}
	
	/**
	 * 加载 的Dialog
	 * @param context 上下文对象
	 * @param tvRes 提示语
	 */
	public static void popLoadDialog(Context context , String tvRes) {
		mLoadDialog = new Dialog(context, R.style.AlertDialog);
		View view = mLoadDialog.getWindow().getLayoutInflater().inflate(R.layout.dialog_alert, null);
		mLoadDialog.setContentView(view);
		TextView tvText = (TextView)view.findViewById(R.id.dialog_alert_tv_text);
		tvText.setText(tvRes);
		mLoadDialog.setCanceledOnTouchOutside(false);
		mLoadDialog.show();
	}
	
	/**
	 * 注销Dialog
	 * @param context 上下文对象
	 */
	public  void initExitDialog(Context context) {
		mExitDialog = new Dialog(context, R.style.AlertDialog);
		View view = mExitDialog.getWindow().getLayoutInflater().inflate(R.layout.dialog_exit, null);
		mExitDialog.setContentView(view);
		mTvExit = (TextView)view.findViewById(R.id.dialog_exit_tv_content);
		mBtnExit = (Button)view.findViewById(R.id.dialog_exit_btn_confirm);
		// Built but not shown; showExitDialog displays it.
		mExitDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 提交Dialog
	 * @param context 上下文对象
	 */
	public void initSubmitDialog(Context context) {
		mSubmitDialog = new Dialog(context, R.style.AlertDialog);
		View view = mSubmitDialog.getWindow().getLayoutInflater().inflate(R.layout.dialog_submit, null);
		mSubmitDialog.setContentView(view);
		mTvContent = (TextView)view.findViewById(R.id.dialog_submit_tv_content);
		mBtnCancel = (Button)view.findViewById(R.id.dialog_submit_btn_cancel);
		mBtnConfirm = (Button)view.findViewById(R.id.dialog_submit_btn_confirm);
		mSubmitDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 消失加载Dialog
	 */
	public static void disMissLoad() {
		// The null and showing checks make this do nothing before popLoadDialog has run or once
		// the dialog is already closed.
		if(mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
	
	/**
	 * 判断是否显示加载Dialog
	 * @return
	 */
	public static boolean isShowLoad() {
		// Requires popLoadDialog to have run; unlike disMissLoad there is no null check here.
		return mLoadDialog.isShowing();
	}
	
	/**
	 * Load Dialog是否可以取消
	 * @param flag
	 */
	public static void loadCancelble(boolean flag) {
		if(mLoadDialog != null) {
			mLoadDialog.setCancelable(flag);
		}
	}
	
	/**
	 * 移除Dialog盒子
	 */
	public static void disMissRemind() {
		if(mPopDialog != null && mPopDialog.isShowing()) {
			mPopDialog.dismiss();
		}
	}
	
	/**
	 * 判断是否显示 提示框
	 * @return
	 */
	public static boolean isShowRemind() {
		return mPopDialog.isShowing();
	}
	
	/**
	 * 提示框是否可以取消
	 * @param flag
	 */
	public static void popCancelble(boolean flag) {
		if(mPopDialog != null) {
			mPopDialog.setCancelable(flag);
		}
	}
	
	public void showDialog() {
		// Skips the call when the dialog was never built or is already visible.
		if(mSubmitDialog != null && !mSubmitDialog.isShowing()) {
			mSubmitDialog.show();
		} 
	}
	
	public void disMissDialog() {
		// Requires initSubmitDialog to have run first.
		if(mSubmitDialog.isShowing()) {
			mSubmitDialog.dismiss();
		} 
	}
	
	public void setSubCancel(boolean flag) {
		if(mSubmitDialog != null) {
			mSubmitDialog.setCancelable(flag);
		}
	}
	
	public void setSubCancelClick(View.OnClickListener listener) {
		// A null listener is ignored, leaving any earlier listener on the button.
		if(listener != null) {
			mBtnCancel.setOnClickListener(listener);
		}
	}
	
	public void showExitDialog() {
		if(mExitDialog != null && !mExitDialog.isShowing()) {
			mExitDialog.show();
		}
	}
	
	public void disMissExitDialog() {
		if(mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
	}
	
	public void setEixtCancel(boolean flag) {
		if(mExitDialog != null) {
			mExitDialog.setCancelable(flag);
		}
	}
	
	public void setExitClick(View.OnClickListener listener) {
		if(listener != null) {
			mBtnExit.setOnClickListener(listener);
		}
	}
	
	public void setSubConfirmClick(View.OnClickListener listener) {
		if(listener != null) {
			mBtnConfirm.setOnClickListener(listener);
		}
	}
	
	/**
	 * The int is a string resource id, not text to show.
	 */
	public void setExitContent(int tvRes) {
		mTvExit.setText(tvRes);
	}
	
	public void setExitContent(String text) {
		mTvExit.setText(text);
	}
	
	public void setSubmitContent(int tvRes) {
		mTvContent.setText(tvRes);
	}
	
	public void setSubmitContent(String text) {
		mTvContent.setText(text);
	}

	/**
	 * Requires initExitDialog to have run first.
	 */
	public static boolean isShowExitDialog() {
		return mExitDialog.isShowing();
	}

	
}
