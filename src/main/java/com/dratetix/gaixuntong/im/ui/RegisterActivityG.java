/*
 * Registration screen. It requires the agreement checkbox and matching password fields before
 * submitting RegisterForm. On success it broadcasts "register_success" with the typed password and
 * opens RegisterSuccessActivity. Links lead to the login screen and the service statement.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.MessageBox;
import com.g.seed.util.Messager;
import com.g.seed.view.GEditText;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.RegisterForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class RegisterActivityG extends ActivityBase {

    @InjectView
    private GEditText edtPassword;
    @InjectView
    private GEditText edtPassword2;
    @InjectView
    private CheckBox cbYes;
    @InjectView
    private View txtRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.register_activity_g);
    }

    @OnClick2(R.id.txtLogin)
    void toLogin(View v) {
        this.startActivity(LoginActivityG.class);
    }

    @OnClick2(R.id.txtRegister2)
    void register(View v) {
        // The agreement check runs before the password check, so an unchecked box only shows the
        // "please read and agree to the service statement" message.
        if (!cbYes.isChecked()) {
            MessageBox.show(this, "请先阅读并同意服务声明");
            return;
        }
        // On a mismatch no request is sent; the error and focus land on the confirm field.
        if (!edtPassword.value().equals(edtPassword2.value())) {
            edtPassword2.setError("两次输入的密码不一致");
            edtPassword2.requestFocus();
        } else {
            this.submit(new RegisterForm(), new MyResultListener(this) {

                @Override
                public void normalResult(JsonResult result) {
                    // The message data is keyed by the reply's protype string, and the password
                    // travels with it under "password".
                    Messager.Data data = new Messager.Data(result.getProtype().toString());
                    data.put("password", edtPassword.value());
                    Messager.getInstance().send("register_success", data);
                    RegisterActivityG.this.startActivity(RegisterSuccessActivity.class);
                }
            });
        }
    }

    @OnClick2(R.id.txtServiceClear)
    void showDeclear(View v) {
        this.startActivity(ServiceDeclear.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivityG"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivityG");
        MobclickAgent.onPause(this); // 统计时长
    }

}
