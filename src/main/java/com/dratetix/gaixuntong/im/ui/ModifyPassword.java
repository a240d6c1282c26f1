/*
 * Screen for changing a password after a verification code. Views and the modifyType extra are
 * injected, and the code sender starts as soon as the layout is set. Pressing OK submits a form
 * that modifyType selects, and on success the screen shows a message, sends the account and the
 * new password as "FindBackPasswrodSuccess" through Messager, and finishes.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.Inject;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.MessageBox;
import com.g.seed.util.Messager;
import com.g.seed.view.GEditText;
import com.g.seed.web.form.IForm;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.view.SendVerCode;
import com.dratetix.gaixuntong.im.web.form.ModifyLoginPasswordForm;
import com.dratetix.gaixuntong.im.web.form.ModifyPayPasswordForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class ModifyPassword extends ActivityBase {

    @InjectView
    private EditText edtVerificationCode;
    @InjectView
    private GEditText edtPassword;
    @InjectView
    private SendVerCode sendVerCode;
	@Inject
	private String modifyType;// PaymentPassword为修改支付密码 Else 为修改登录密码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.modify_login_password_activity);
        // Starts sending the verification code right away, before the user presses anything.
        sendVerCode.start();
    }

    @OnClick2 (R.id.btnOk)
    void ok(View view){
        submit(this.getForm(), new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult result) {
                MessageBox.show(getContext(), "修改成功");
                Messager.Data data = new Messager.Data();
                // The account comes from the gaiNumber extra and is null when the screen was
                // opened without that extra.
                data.put("account", getIntent().getStringExtra("gaiNumber"));
                data.put("password", edtPassword.value());
                Messager.getInstance().send("FindBackPasswrodSuccess", data);
                finish();
            }
        });
    }
    /**
     * The login form is always built, and the gaiNumber extra overrides its account only when
     * present. For "PaymentPassword" the login form is dropped and a pay-password form is returned
     * instead. modifyType must be non-null, or equals throws.
     */
    private IForm getForm(){
        ModifyLoginPasswordForm login = new ModifyLoginPasswordForm(this);
        // From ForgetPassword the account is the "gaiNumber" extra, not the last logged-in user.
        if (getIntent().hasExtra("gaiNumber")) login.gaiNumber = getIntent().getStringExtra("gaiNumber");
        return modifyType.equals("PaymentPassword") ? new ModifyPayPasswordForm(this) : login;
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ModifyPassword"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ModifyPassword");
		MobclickAgent.onPause(this);
	}
}
