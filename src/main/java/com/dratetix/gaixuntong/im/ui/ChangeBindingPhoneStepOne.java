/*
 * First step of changing the bound phone number. On opening it fires the send-code view's click,
 * so a code is requested without a tap. The next button submits CheckVerCodeForm and opens
 * ChangeBindingPhoneStepTwo only when the server accepts the code.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.CheckVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:更换绑定手机第一步
 * 
 */
@Autowired
public class ChangeBindingPhoneStepOne extends ActivityBase
{
    @InjectView
    View sendVerCode;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.change_binding_phone_step_one_activity);
        // Clicks the send-code view from code, so whatever click handling is attached to it runs
        // as soon as the screen is created.
        sendVerCode.callOnClick();
	}

	@OnClick2(R.id.change_binding_phone_step_one_activity_next)
	void next(View v)
	{
        submit(new CheckVerCodeForm(this), new MyResultListener(this)
        {
            @Override
            public void normalResult(JsonResult jr)
            {
                ChangeBindingPhoneStepOne.this.startActivity(ChangeBindingPhoneStepTwo.class);
            }
        });
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ChangeBindingPhoneStepOne");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeBindingPhoneStepOne");
        MobclickAgent.onPause(this);
    }
}
