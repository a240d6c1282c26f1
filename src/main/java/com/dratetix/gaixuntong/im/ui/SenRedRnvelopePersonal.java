/*
 * Screen for sending a red packet to one user. A positive amount enables sending through
 * InputComplete. Tapping send hides the keyboard and opens a password dialog, whose entered
 * password calls send. send shows a queue dialog, encrypts the user id, recipient id and password
 * with the RSA public key, and posts the request. On result "1" it returns redEnvelopeId and
 * description to the caller with RESULT_OK and finishes; the dialog is closed in onFinish.
 */
package com.dratetix.gaixuntong.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 发红包页面
 */
public class SenRedRnvelopePersonal extends Activity implements PriceEditText.InputCompleteListener,
        View.OnClickListener {

    private PriceEditText mPriceEditText;

    private EditText des;
    private SenRedRnvelopePersonalResult bean;
    /**
     * Stays false until InputComplete sees an amount above zero; send taps are ignored while it is
     * false.
     */
    private boolean is_legal = false;
    private Button send_bt;
    /**
     * Set by QueueDialog.show in send and closed in the request's onFinish.
     */
    private QueueDialog.Token token;
    private DialogSetting dialogSetting = new DialogSetting();
    private String toUserId;
    private PasswordDialog mPasswordDialog;// 密码输入界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senredrnvelopepersonal);
        mPriceEditText = (PriceEditText) findViewById(R.id.RedRnvelopePersonal_amount_edt);
        des = (EditText) findViewById(R.id.send_redrn_desedt);
        send_bt = (Button) findViewById(R.id.sendRedRnvelopePersonal);
        send_bt.setOnClickListener(this);
        findViewById(R.id.sendrn_back_layout).setOnClickListener(this);
        // The starting intent must carry a "toUserId" extra naming the recipient.
        toUserId = getIntent().getExtras().getString("toUserId");
        // Registers this activity as the listener that receives the completed amount text.
        mPriceEditText.init(2, 1000f, this);
        mPasswordDialog = new PasswordDialog(this);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    private void send(final String password) {
        token = QueueDialog.show(this, dialogSetting);
        String det_amount = mPriceEditText.getText().toString();
        String det_des = des.getText().toString();
        // An empty description is replaced with the hint string, so the server never receives a
        // blank one.
        if (det_des.equals("")) {
            det_des = getResources().getString(R.string.send_redrn_des_hint);
        }
        HashMap<String, String> params = new HashMap<>();
        // The ids and the password are RSA-encrypted with the public key; userName, amount and
        // description are sent as they are.
        params.put("userId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(getApplicationContext()).getUserId("")));
        params.put("userName", UserSp.getInstance(this).getUserNickName(""));
        params.put("amount", det_amount);
        params.put("description", det_des);
        params.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, toUserId));
        params.put("password", RSACoder.encryptByPubkey(MyEncryptor.pubkey, password));
        // Posts with a timeout value of 60000.
        Netroid.queryEntityTimeOut(this, 60000, Config.JSON_USER_SENDRedEnvelope, params, new Listener<String>() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                bean = new SenRedRnvelopePersonalResult(content);
                // The login-status check sees the result code before success is tested.
                MyApplication.getInstance().checkLoginStatus(SenRedRnvelopePersonal.this, bean.result);
                // Only "1" counts as success. The toast with the server's tag is shown in every
                // case, including after finish.
                if (bean.result.equals("1")) {
                    Intent it = new Intent();
                    it.putExtra("redEnvelopeId", bean.redEnvelopeId);
                    it.putExtra("description", bean.description);
                    setResult(RESULT_OK, it);
                    finish();
                }
                Toast.makeText(SenRedRnvelopePersonal.this, bean.tag, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                // Any network error shows the "server busy" toast.
                Toast.makeText(SenRedRnvelopePersonal.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the token here hides the queue dialog after both success and error.
                token.close();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendrn_back_layout:
                finish();
                break;
            case R.id.sendRedRnvelopePersonal:
                // The password dialog opens only when the amount is legal; its callback hands the
                // password to send.
                if (is_legal) {
                    SystemUtil.hideSoftKeyborad(this);
                    mPasswordDialog.showPasswordDialog(new PasswordDialog.PWDInputCompleteListener() {

                        @Override
                        public void inputpassword(String password) {
                            send(password);
                        }
                    });
                }
        }

    }

    @Override
    public void InputComplete(String text) {
        // For example "0.00" parses to 0, which disables the button, while "12.5" enables it.
        if (Float.valueOf(text) > 0) {
            is_legal = true;
            send_bt.setBackgroundResource(R.drawable.abled_btn);
        } else {
            is_legal = false;
            send_bt.setBackgroundResource(R.drawable.disabled_btn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SenRedRnvelopePersonal"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SenRedRnvelopePersonal");
        MobclickAgent.onPause(this); // 统计时长
    }
}
