/*
 * Second step of changing the bound phone number: one control requests a code for the new number
 * and another submits the binding. Handlers are attached by resource id through @OnClick2.
 * sendVerCode receives the clicked view already typed as a CountDown, so the view with that id in
 * the layout must be a CountDown.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.MessageBox;
import com.g.seed.view.CountDown;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.BindPhoneNumberForm;
import com.dratetix.gaixuntong.im.web.form.SendVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:更换绑定手机第二步
 * 
 */
@Autowired
public class ChangeBindingPhoneStepTwo extends ActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.change_binding_phone_step_two_activity);
	}

	@OnClick2(R.id.change_binding_phone_step_two_activity_sendVerCode)
	void sendVerCode(final CountDown countDown)
	{
		// Taps during a running countdown are ignored. The countdown starts only after the server
		// reports the code as sent, so a failed request leaves the control usable.
		if (!countDown.isWaiting())
		{
			submit(new SendVerCodeForm(this, 2), new MyResultListener(this)
			{
				@Override
				public void normalResult(JsonResult jr)
				{
					MessageBox.show(this.getContext(), R.string.vercode_send_success);
					countDown.start();
				}
			});
		}
	}
	
	@OnClick2(R.id.change_binding_phone_step_two_activity_binding)
    void binding(View v)
    {
        // This uses the same form as the first binding screen. On success it only shows the
        // success message and stores nothing locally.
        submit(new BindPhoneNumberForm(this), new MyResultListener(this)
        {
            @Override
            public void normalResult(JsonResult jr)
            {
                MessageBox.show(this.getContext(), R.string.bind_phone_step2_activity_string5);
            }
        });
    }
	
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ChangeBindingPhoneStepTwo");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeBindingPhoneStepTwo");
        MobclickAgent.onPause(this);
    }
}
