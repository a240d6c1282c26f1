/*
 * Shows a notice screen that can only be left through its ok button, which hands off to the
 * application's logout; the back key is swallowed.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 异地登录界面
 */
@Autowired
public class AbnormalLoginStatus extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_abnormal_login_status);
    }

    @OnClick2(R.id.ok)
    void ok(View view){
        // Logout is left entirely to MyApplication; this handler does not finish the activity
        // itself.
        MyApplication.getInstance().logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so the notice cannot be dismissed; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // The Umeng page name passed here must match the one passed to onPageEnd in onPause so the
        // two are paired.
        super.onResume();
        /** umeng **/
        MobclickAgent.onPageStart("AbnormalLoginStatus");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        /** umeng **/
        MobclickAgent.onPageEnd("AbnormalLoginStatus");
        MobclickAgent.onPause(this);
    }
}
