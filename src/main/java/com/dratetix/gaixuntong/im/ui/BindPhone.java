/*
 * A framework-built activity: edtMobile is filled through @InjectView, and the back and next
 * handlers are tied to view ids through @OnClick2. next reads the trimmed number, submits a
 * BindingCheckForm, and opens the second step only when the listener reports a normal result.
 * onResume and onPause report the page's start and end to MobclickAgent.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.BindingCheckForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:绑定手机第一步. The typed number (the form element "mobile") asks the server for a
 * binding code; once it is sent, BindPhoneStep2 opens with the number as its bean.
 */
@Autowired
public class BindPhone extends ActivityBase
{
    @InjectView
    private EditText edtMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.bind_phone_activity);
    }

    @OnClick2(R.id.bind_phone_activity_back)
    void back(View v)
    {
        finish();
    }

    // 获取验证码
    @OnClick2(R.id.bind_phone_activity_next)
    void next(View v)
    {
        // Trimmed and captured as final when the button is tapped, so the callback uses this
        // number even if the field changes while the request runs.
        final String mobile = edtMobile.getText().toString().trim();
        // Only normalResult is overridden; any other outcome is left to MyResultListener, and no
        // next screen opens for it.
        submit(new BindingCheckForm(this), new MyResultListener(this)
        {
            @Override
            public void normalResult(JsonResult jr)
            {
                BindPhone.this.startActivity(BindPhoneStep2.class, mobile, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the two calls pair up.
        MobclickAgent.onPageStart("BindPhone");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindPhone");
        MobclickAgent.onPause(this);
    }
}
