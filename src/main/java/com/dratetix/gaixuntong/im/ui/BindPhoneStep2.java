/*
 * Second screen of binding a phone number: the user types a verification code and submits the
 * binding, and can ask for a new code through a countdown view. The seed framework fills the
 * fields through @Autowired and @InjectView, and @OnClick wires click handlers by method name, so
 * the strings in those annotations must match countDown_onClick and txtBind_onClick exactly. Both
 * actions go through ActivityBase.submit with a form built from this activity and a
 * MyResultListener whose normalResult runs on success. The countdown starts as soon as the screen
 * opens.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick;
import com.g.seed.util.MessageBox;
import com.g.seed.view.CountDown;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.web.form.BindPhoneNumberForm;
import com.dratetix.gaixuntong.im.web.form.BindingCheckForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:绑定手机第二步
 * 
 */
@Autowired
public class BindPhoneStep2 extends ActivityBase
{
    @InjectView
    private EditText edtMobile;
    @InjectView
    private EditText edtVerificationCode;
    @InjectView
    @OnClick("countDown_onClick")
    private CountDown countDown;
    @InjectView
    @OnClick("txtBind_onClick")
    private TextView txtBind;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.bind_phone_step2_activity);

        edtVerificationCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // The bind button is clickable only while the code field holds at least one character:
            // with "" it is disabled and shows bg2, and with "1" it is enabled and shows bg3.
            @Override
            public void afterTextChanged(Editable s)
            {
                boolean isRight = edtVerificationCode.getText().toString().length() > 0;
                txtBind.setClickable(isRight);
                txtBind.setBackgroundResource(isRight ? R.drawable.bg3 : R.drawable.bg2);
            }
        });
        
        // The countdown starts on entry, so a new code request is blocked until it runs out.
        // Clearing the code field afterwards fires afterTextChanged, which puts the bind button in
        // its disabled state from the start.
        countDown.start();
        edtVerificationCode.setText("");
    }

    // 绑定
    void txtBind_onClick(View v)
    {
        submit(new BindPhoneNumberForm(this), new MyResultListener(this)
        {
            @Override
            public void normalResult(JsonResult jr)
            {
                // The typed mobile number is stored in UserSp only after a successful response, so
                // the local record changes only once the server accepts the binding.
                UserSp.getInstance(getContext()).setUserMobile(edtMobile.getText().toString());
                MessageBox.show(getContext(), R.string.bind_phone_step2_activity_string5);
            }
        });
    }

    // 获取验证码
    void countDown_onClick(View v)
    {
        // Taps are ignored while the countdown is running, and the countdown restarts only after
        // the server confirms the new code request. A failed request therefore leaves the control
        // ready to tap again.
        if (!countDown.isWaiting())
        {
            submit(new BindingCheckForm(this), new MyResultListener(this)
            {
                @Override
                public void normalResult(JsonResult jr)
                {
                    countDown.start();
                }
            });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BindPhoneStep2");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindPhoneStep2");
        MobclickAgent.onPause(this);
    }

}
