/*
 * Screen shown after registration. It offers phone binding or going on to the main area. Going on
 * broadcasts "clear_activity", then opens InitData if the local database has no data for the
 * stored user id, otherwise MenuActivity.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.Messager;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.InitData;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class RegisterSuccessActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.register_success_activity);
    }

    @OnClick2(R.id.txtToLink)
    void tobinding(View v) {
        this.startActivity(BindPhone.class);
    }

    @OnClick2(R.id.toMain)
    void toMain(View v) {
        // Sent before the next screen starts, so listeners can close earlier screens first.
        Messager.getInstance().send("clear_activity");
        initData();
    }

    private void initData() {
        // The user id is read with an empty-string default, and hsaData on it picks the next
        // screen.
        if (!SQLiteDataController.hsaData(UserSp.getInstance(this).getUserId(""))) {
            Intent intent = new Intent(this, InitData.class);
            startActivity(intent);
        } else {
            startActivity(MenuActivity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterSuccessActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterSuccessActivity");
        MobclickAgent.onPause(this); // 统计时长
    }
}
