/*
 * Lets the user send a red envelope to a group: an amount, a quantity, a description and one of
 * two modes (1 or 2). The amount field reports finished input through InputComplete, and a
 * TextWatcher watches the quantity field. Both feed the same rule set, which updates is_legal and
 * the send button background; a mode switch runs the check again. Pressing send opens a password
 * keypad only while is_legal is true, and the entered password triggers send(). On a "1" result,
 * send() returns the envelope id and description to the caller with RESULT_OK and finishes.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.SenRedRnvelopePersonalResult;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.view.PasswordDialog;
import com.dratetix.gaixuntong.im.view.PriceEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送群组红包
 */
public class SenRedRnvelopeGroup extends Activity implements
		View.OnClickListener, PriceEditText.InputCompleteListener{
	
	private PriceEditText mPriceEditText;//红包金额编辑框
	private EditText des,quantity_edt;//红包描述编辑框  和  数量编辑框
	private TextView modeamount_text,modedes_text,modedes_change;
	
	/**
	 * Holds 1 or 2; onClick swaps between them, and setModeDes and both validation paths branch on
	 * it.
	 */
	private int mode=2;//红包模式
	/**
	 * Gates sending: onClick opens the password keypad only when true, and every path that sets it
	 * also sets the matching button background.
	 */
	private boolean is_legal=false;//红包合理性判断
	/**
	 * Starts as "0", so InputComplete treats an untouched quantity as zero and keeps sending
	 * disabled.
	 */
	private String quantity_str="0";//红包个数缺省值
	private DialogSetting dialogSetting = new DialogSetting();
	private QueueDialog.Token token;
	private Button send_bt;//发送
	private PasswordDialog mPasswordDialog;// 密码键盘
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senredrnvelopegroup);
		mPriceEditText=(PriceEditText)findViewById(R.id.RedRnvelopegroup_amount_edt);
		des=(EditText)findViewById(R.id.send_redrn_desedt);
		quantity_edt=(EditText)findViewById(R.id.RedRnvelopeGroup_quantity_edt);
		modeamount_text=(TextView)findViewById(R.id.RedRnvelopegroup_modeamount);
		modedes_text=(TextView)findViewById(R.id.modedes_text);
		modedes_change=(TextView)findViewById(R.id.modechange_text);
		send_bt=(Button)findViewById(R.id.RedRnvelopeGroup_send);
		MyApplication.getInstance().addActivity(this);
		quantity_edt.addTextChangedListener(textWatcher);
		// Registers this activity as the amount field's listener, so each finished amount arrives
		// in InputComplete.
		mPriceEditText.init(2, 0.00f,this);
		modedes_change.setOnClickListener(this);
		send_bt.setOnClickListener(this);
		// Fills the labels for the starting mode 2 before any input exists.
		setModeDes();
		quantity_edt.requestFocus();
		mPasswordDialog = new PasswordDialog(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SenRedRnvelopeGroup");
		MobclickAgent.onResume(this);//友盟统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SenRedRnvelopeGroup");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	
	private void setModeDes() {
		if(mode==1){
			modeamount_text.setText(R.string.send_redrn_amount_1);
			modedes_text.setText(R.string.send_redrn_mode1des);
			modedes_change.setText(R.string.send_redrn_mode2);
		}else if(mode==2){
			modeamount_text.setText(R.string.send_redrn_amount_2);
			modedes_text.setText(R.string.send_redrn_mode2des);
			modedes_change.setText(R.string.send_redrn_mode1);
		}
		// Both texts must be non-empty because check parses them with Integer.valueOf and
		// Float.valueOf; after a mode switch this re-checks the current amount under the new
		// mode's rule.
		if(!mPriceEditText.getText().toString().equals("")&&!quantity_str.equals("")){//每次在模式转换后进行依次合理性检测
			check(mPriceEditText.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.sendrn_back_layout://返回页面按钮
			finish();
			break;
		case R.id.modechange_text://红包模式转换按钮
			if(mode==1){
				mode=2;
			}else if(mode==2){
				mode=1;
			}
			setModeDes();
			break;
		case R.id.RedRnvelopeGroup_send:// 发送红包
			// The keyboard is hidden before the keypad appears; the request is sent only from the
			// keypad callback, with the typed password.
			if(is_legal){// 红包合理
				SystemUtil.hideSoftKeyborad(SenRedRnvelopeGroup.this);
				mPasswordDialog.showPasswordDialog(new PasswordDialog.PWDInputCompleteListener() {

					@Override
					public void inputpassword(String passwordStr) {
						send(passwordStr);
					}
				});
			}
			break;
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {  
	    
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) { 
	    	// The field text is cached in quantity_str, which InputComplete and check read later.
	    	quantity_str=quantity_edt.getText().toString();
	    	if(!quantity_edt.getText().toString().equals("")&&!mPriceEditText.getText().toString().equals("")){
	    		String amountStr=mPriceEditText.getText().toString();//金额
		    	int quantity = Integer.valueOf(quantity_str);
		    	float amount = Float.valueOf(amountStr);
		    	if(quantity>0){
		    		float pernum = amount/quantity;
			    	if(mode==2){
			    	    // Mode 2 allows at most 500 per envelope and needs at least 0.01 per
			    	    // share. Example: amount 0.05 with quantity 10 gives 0.005 per share, so
			    	    // the warning shows and sending is disabled. Mode 1 passes the same input,
			    	    // because it only needs the amount itself to be at least 0.01. The single
			    	    // & evaluates both sides but gives the same result as &&.
			    	    if(amount<=500*quantity&pernum>=0.01f){
			    	    	is_legal=true;
			    	    	send_bt.setBackgroundResource(R.drawable.abled_btn);
			    	    }else {
			    	    	showwaming();
			    	    	is_legal=false;
			    	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
		    		    }
			    	}else if(mode==1){
			    		if(amount<=500*quantity&amount>=0.01f){
			    	    	is_legal=true;
			    	    	send_bt.setBackgroundResource(R.drawable.abled_btn);
			    	    }else {
			    	    	showwaming();
			    	    	is_legal=false;
			    	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
		    		    }
			    	}
		    	}else {
	    	    	is_legal=false;
	    	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
	    	    }
	    	}else {
	    		is_legal=false;
	    		send_bt.setBackgroundResource(R.drawable.disabled_btn);
	    	}
	    }
	    
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }
	    @Override  
	        public void afterTextChanged(Editable s) {  
	        }  
	};

	@Override
	public void InputComplete(String amount) {
		// Float.valueOf parses the "0" default as well as typed text; a zero or empty quantity
		// disables sending without calling check.
		if(!quantity_str.equals("")&&Float.valueOf(quantity_str)!=0){//数量不为空且为非零则进行检验
			check(amount);
		}else{
	    	is_legal=false;
	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
		}
	}
	
	private void check(String amount){
		int quantity = Integer.valueOf(quantity_str);
    	float amounts = Float.valueOf(amount);
    	// A non-positive amount disables sending quietly, before any quantity rule is tested.
    	if(amounts<=0){
    		is_legal=false;
	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
    	}else if(quantity>0){
    		// Same per-mode rules as the quantity watcher, here applied to a finished amount.
    		float pernum = amounts/Integer.valueOf(quantity_str);
        	if(mode==2){
        	    if(amounts<=500*quantity&pernum>=0.01f){
        	    	is_legal=true;
        	    	send_bt.setBackgroundResource(R.drawable.abled_btn);
        	    }else {
        	    	showwaming();
        	    	is_legal=false;
        	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
    		    }
        	}else if(mode==1){
        		if(amounts<=500*quantity&amounts>=0.01f){
        	    	is_legal=true;
        	    	send_bt.setBackgroundResource(R.drawable.abled_btn);
        	    }else {
        	    	showwaming();
        	    	is_legal=false;
        	    	send_bt.setBackgroundResource(R.drawable.disabled_btn);
    		    }
        	}
    	}
	}
	
	/**
	 * Shows a progress dialog, whose token onFinish closes, then posts the form. userId and
	 * password are RSA-encrypted with MyEncryptor.pubkey; amount, quantity and mode are sent as
	 * plain text.
	 */
	private void send(String PASSWORD){
		token = QueueDialog.show(SenRedRnvelopeGroup.this, dialogSetting);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(SenRedRnvelopeGroup.this).getUserId("")));
		params.put("amount",mPriceEditText.getText().toString());
		params.put("quantity", quantity_edt.getText().toString());
		params.put("mode", String.valueOf(mode));//目前只有1和2 所以可用int也可String
		params.put("password", RSACoder.encryptByPubkey(MyEncryptor.pubkey, PASSWORD));
		// An empty description is replaced by the hint string, so the request always carries one.
		if(des.getText().toString().equals("")){
			params.put("description", getResources().getString(R.string.send_redrn_des_hint));
		}else {
			params.put("description", des.getText().toString());
		}
		Netroid.queryEntityTimeOut(SenRedRnvelopeGroup.this,60000, Config.JSON_USER_SENDRedEnvelope_Group, params, new Listener<String>() {

			@Override
			public void onSuccess(String response_data) {
				SenRedRnvelopePersonalResult bean=new SenRedRnvelopePersonalResult(response_data);
				// The login-status check receives the raw result before the success branch runs.
				MyApplication.getInstance().checkLoginStatus(SenRedRnvelopeGroup.this,bean.result);
				if(bean.result.equals("1")){
					Intent it=new Intent();
					it.putExtra("redEnvelopeId", bean.redEnvelopeId);
					it.putExtra("description", bean.description);	
					setResult(Activity.RESULT_OK, it);
					finish();
				}
				// The server's tag is toasted for every successful response, including after
				// finish() on a "1" result.
				Toast.makeText(SenRedRnvelopeGroup.this, bean.tag, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				Toast.makeText(SenRedRnvelopeGroup.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				token.close();
			}
		});
	}
	
	/**
	 * Shared warning for any amount and quantity pair that fails the current mode's rule.
	 */
	private void showwaming() {
		Toast.makeText(SenRedRnvelopeGroup.this,R.string.send_reden_amount_nogroup_war,Toast.LENGTH_SHORT).show();
	}
	
}
