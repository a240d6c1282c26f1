/*
 * Account security menu. The phone row's label and target depend on whether UserSp holds a mobile
 * number. Both password rows first submit a SendVerCodeForm and open ModifyPassword only after a
 * normal result, passing along which password to change.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.web.form.SendVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class AccountSecurity extends ActivityBase {

    @InjectView
    private TextView txtBinding;

    /**
     * Computed once in onCreate from the stored mobile, so a phone bound elsewhere is not
     * reflected until this activity is created again.
     */
    boolean isBinging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.account_security_activity);
        String phone = UserSp.getInstance(this).getUserMobile("");
        isBinging = !TextUtils.isEmpty(phone);
        // string1_2 is used when a phone is stored and string1 when it is empty or null, since
        // TextUtils.isEmpty treats both as empty.
        int resId = isBinging?
                R.string.account_security_activity_string1_2 : R.string.account_security_activity_string1;
        txtBinding.setText(resId);
    }

    @OnClick2(R.id.layPError)
    void modifyPaymentPassword(View v){
        toModifyPasswordActivity("PaymentPassword");
    }

    @OnClick2(R.id.laypLogin)
    void modifyLoginPassword(View v){
        toModifyPasswordActivity("LoginPassword");
    }
    @OnClick2(R.id.lay_binging_phone)
    void bindPhone(View v){
        // A bound user goes to the two-step change flow; an unbound user goes to BindPhone.
        if(isBinging)
            startActivity(ChangeBindingPhoneStepOne.class);
        else
            startActivity(BindPhone.class);
    }

    /**
     * The type string travels as the "modifyType" extra, and the two callers pass
     * "PaymentPassword" and "LoginPassword". If the submission does not reach normalResult, no
     * screen opens.
     */
    private void toModifyPasswordActivity(final String modifyType) {

        submit(new SendVerCodeForm(this), new MyResultListener(this){
            @Override
            public void normalResult(JsonResult jr) {
                Intent intent = new Intent(getContext(), ModifyPassword.class);
                intent.putExtra("modifyType", modifyType);
                AccountSecurity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
         /** umeng **/
        MobclickAgent.onPageStart("AccountSecurity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
         /** umeng **/
        MobclickAgent.onPageEnd("AccountSecurity");
        MobclickAgent.onPause(this);
    }
}
