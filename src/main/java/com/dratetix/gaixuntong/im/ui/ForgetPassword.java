/*
 * First step of resetting the login password. The user types an 8-character number, the screen
 * prefixes it with GW and requests a verification code, and on success opens ModifyPassword with
 * that number and modifyType LoginPassword. The activity watches its own input field to enable the
 * next button. It also registers a Messager receiver, so a later "FindBackPasswrodSuccess" message
 * closes this screen.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick;
import com.g.seed.util.Messager;
import com.g.seed.view.GEditText;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.SendVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:忘记密码的第一步
 * 
 */
@Autowired
public class ForgetPassword extends ActivityBase implements TextWatcher
{
	@InjectView
	private GEditText edtGWNumber;
	@InjectView
	@OnClick("txtNext_onClick")
	private TextView txtNext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.forget_password_activity);
		edtGWNumber.addTextChangedListener(this);
		// Setting empty text fires afterTextChanged, so the next button starts out disabled.
		edtGWNumber.setText("");
		
		Messager.getInstance().putReceiver(new MyMR(this));
	}

	void txtNext_onClick(View v)
	{
		// The field's value() gets the GW prefix; for example, 12345678 becomes GW12345678. The
		// same string is sent in the form and passed on to ModifyPassword, and it is final so the
		// listener can read it.
		final String gaiNumber = "GW" + edtGWNumber.value();
		SendVerCodeForm form = new SendVerCodeForm(this);
		form.gaiNumber = gaiNumber;
		submit(form, new MyResultListener(this)
		{
			@Override
			public void normalResult(JsonResult jr)
			{
				Intent i = new Intent(ForgetPassword.this, ModifyPassword.class);
				i.putExtra("gaiNumber", gaiNumber);
				i.putExtra("modifyType", "LoginPassword");
				ForgetPassword.this.startActivity(i);
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Next is clickable only at exactly 8 characters, so 7 or 9 characters keep it disabled
		// with bg2.
		boolean isRight = edtGWNumber.getText().toString().length() == 8;
		txtNext.setClickable(isRight);
		txtNext.setBackgroundResource(isRight ? R.drawable.bg3 : R.drawable.bg2);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ForgetPassword");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetPassword");
        MobclickAgent.onPause(this);
    }

    /**
     * Static, so it holds no implicit reference to the activity and reaches the activity only
     * through owner().
     */
    private static class MyMR extends Messager.MReceiver<ForgetPassword>
    {
        public MyMR(ForgetPassword owner)
        {
            super(owner, "FindBackPasswrodSuccess");
        }
        
        @Override
        public void receive(String msgName, Messager.Data data)
        {
            // Every message delivered to this receiver finishes the activity, and msgName and data
            // are not inspected.
            owner().finish();
        }
    } 
}
