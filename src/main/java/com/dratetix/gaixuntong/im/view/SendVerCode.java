/*
 * Countdown view that sends a verification code when clicked. While the countdown runs, clicks are
 * ignored. Otherwise it fills a SendVerCodeForm from the activity and submits it. Only a normal
 * result shows the success message and starts the countdown.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.g.seed.autowired.ViewManager;
import com.g.seed.util.MessageBox;
import com.g.seed.view.CountDown;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.SendVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;

public class SendVerCode extends CountDown implements View.OnClickListener {

	private Activity activity;

	public SendVerCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		// The host context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	@Override
	public void onClick(View v) {
		if (!isWaiting()) {
			SendVerCodeForm po = new SendVerCodeForm(activity);
			// If buildPO returns false, nothing is submitted and no countdown starts.
			if (ViewManager.buildPO(activity, po)) {
				ViewManager.submit(po, new MyResultListener(activity) {
					@Override
					public void normalResult(JsonResult result) {
						MessageBox.show(getContext(), R.string.vercode_send_success);
						SendVerCode.this.start();
					}
				});
			}
		}
	}

}
