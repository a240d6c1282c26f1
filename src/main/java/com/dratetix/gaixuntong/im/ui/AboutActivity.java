/*
 * Shows the about screen and, on creation, asks the server for the latest app version while a
 * queued progress dialog is displayed. The reply is parsed into an ApkInfoBean, and its version
 * string is compared with MyApplication.versionCode(). The version label is then restyled as
 * either up to date or showing the other version. Tapping that label opens UpdateApk only when a
 * bean has arrived and its version differs; the intro row opens IntroActivity.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.ApkInfoBean;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.dialog.UpdateApk;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于我们
 */
@Autowired
public class AboutActivity extends ActivityBase {

    /**
     * Label that also serves as the update trigger; its text, color, padding and icon are set from
     * the server reply.
     */
    private TextView version;
    private Context mContext = this;
    private DialogSetting dialogSetting = new DialogSetting();
    /**
     * Handle for the progress dialog, closed on both the success and error paths.
     */
    private QueueDialog.Token token;
    /**
     * Null until a reply with result "1" carries a bean, so taps on the version label before then
     * do nothing.
     */
    private ApkInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.about_activity);
        version = (TextView)findViewById(R.id.about_activity_versions);
        checkVersion();
    }
    @OnClick2(R.id.about_activity_intro)
    void toIntro(View v){
        startActivity(IntroActivity.class);
    }
    @OnClick2(R.id.about_activity_versions)
    void update(View v){
        if (bean != null){
            // Any string difference counts, including a server version lower than the local one;
            // equal strings mean no update dialog.
            if (!bean.getVersion().equals(MyApplication.versionCode())){
                new UpdateApk(AboutActivity.this,bean);
            }
        }
    }

    // 获取版本号
    private void checkVersion() {
        token = QueueDialog.show(mContext, dialogSetting);
        token.setsListener(new MyResultListener(mContext));
        Map<String, String> map = new HashMap<String, String>();
        map.put("system", "1");
        Netroid.queryEntity(mContext, Config.JSON_UPDATE_APP, map, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                token.close();
                UserQueryResultData rd = new UserQueryResultData();
                rd.parseData(response, 1034);
                String result = rd.getResult();
                // The login-status check sees the raw result before it is tested for "1", so it
                // also receives failure codes.
                MyApplication.getInstance().checkLoginStatus(mContext, result);
                if (result.equals("1")) {
                    bean = rd.getApkInfoBean();
                    if (bean != null) {
                        final String v = bean.getVersion();
                        // Same version: show the up-to-date text with a trailing icon.
                        // setCompoundDrawables draws the icon with its own bounds, so they are set
                        // to its minimum size first; with zero bounds it would not show.
                        if (v.equals(MyApplication.versionCode())) {
                            version.setText("当前版本已是最新");
                            Drawable drawable = getResources().getDrawable(R.drawable.icon_more_about);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            version.setPadding(0, 0, 0, 0);
                            version.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            // Different version: show it in blue, drop the icon and add 10dp of
                            // right padding in its place.
                            version.setText(v);
                            version.setTextColor(Color.parseColor("#037BFF"));
                            version.setCompoundDrawables(null, null, null, null);
                            version.setPadding(0, 0, dip2px(mContext, 10), 0);
                        }
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The error path closes the dialog and shows a toast; bean keeps its previous
                // value, which is null on first load.
                super.onError(error);
                token.close();
                ToastDialog.show(AboutActivity.this, "网络状态异常，请稍后重试", 0);
            }
        });
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds positive values to the nearest pixel: 10dp at density 1.5 gives 15.0 + 0.5 =
        // 15.5, truncated to 15; at density 2.75 it gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** umeng **/
        MobclickAgent.onPageStart("AboutActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        /** umeng **/
        MobclickAgent.onPageEnd("AboutActivity");
        MobclickAgent.onPause(this);
    }
}
