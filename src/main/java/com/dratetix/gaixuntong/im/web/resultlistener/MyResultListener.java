/*
 * Handles the UI side of an async web request. before stores the task and may show a queued
 * dialog, and after closes that dialog. Abnormal results become a login check or a toast, and
 * thrown exceptions go to a MyResultListenerE built on the same context. When the dialog reports
 * itself invalid, onInvalid cancels or aborts the stored task depending on the two flags.
 */
package com.dratetix.gaixuntong.im.web.resultlistener;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultlistener.JsonResultListener2;
import com.g.seed.web.task.MyAsyncTask;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;

public class MyResultListener extends JsonResultListener2 implements IJsonResultListener ,QueueDialog.Token.StateListener {
	
	private MyAsyncTask task;
	private QueueDialog.Token token = null;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Both flags default to true, so by default onInvalid both cancels and aborts. abortable takes
	 * precedence, so abdicable matters only when abortable is false.
	 */
	private boolean abdicable = true;
	private boolean abortable = true;
	private IJsonResultListener exceptionp;

	// ///////////////////////////////////////////////////////
	// 构造函数
	// ///////////////////////////////////////////////////////
	
	public MyResultListener(Context context, DialogSetting dialogSetting) {
		super(context);
		this.dialogSetting = dialogSetting;
		exceptionp = new MyResultListenerE(context);
	}

	public MyResultListener(Context context) {
		// The plain constructor shows a cancelable dialog, while passing a DialogSetting replaces
		// the default one entirely.
		this(context, new DialogSetting().setCancelable(true));
	}

	public MyResultListener(Context context, String text) {
		this(context, new DialogSetting().setText(text));
	}
	
	// ///////////////////////////////////////////////////////
	// 实现方法
	// ///////////////////////////////////////////////////////

	@Override
	public void before(MyAsyncTask task) {
		this.task = task;
		
        if(dialogSetting.isShow()){
        	token = QueueDialog.show(getContext(),dialogSetting);
        	// Registering this listener routes the dialog's invalid state to onInvalid, which
        	// relies on task having been set just above.
        	token.setsListener(this);
        }
	}

	@Override
	public void abnormalResult(Result result) {
		String resultCode = result.getResultCode(); 
		if("301".equals(resultCode) || "302".equals(resultCode)){
			MyApplication.getInstance().checkLoginStatus(getContext(),resultCode);
		}else{
			// The cast requires the listener's context to be an Activity.
			ToastDialog.show((Activity) getContext(),result.getResultDesc(), 0);
		}
	}

	@Override
	public void after(Result result) {
		try {
	        if (token != null){
	        	token.close();
	        }
		} catch (Exception e) {
			Log.e("token", "token.close()", e);
		}	
	}

	@Override
	public void exception(Exception e) {
		exceptionp.exception(e);
	}

	public boolean isAbdicable() {
		return abdicable;
	}

	public MyResultListener setAbdicable(boolean abdicable) {
		this.abdicable = abdicable;
		return this;
	}

	public boolean isAbortable() {
		return abortable;
	}

	public MyResultListener setAbortable(boolean terminable) {
		this.abortable = terminable;
		return this;
	}
	
	@Override
	public void onInvalid() {
		if (abortable){
			task.cancel();
			task.abort();
		}else if (abdicable){
			task.cancel();
		}
	}
}
