/*
 * Edits the user's signature. The signed-in user's record is read from the local database by the
 * id held in UserSp, and submitting sends an UpdateUserInfoForm. Only after the server's normal
 * result is the new text stored in the database and in UserSp, posted on EventBus and through
 * Messager, and the screen closed.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.util.Messager;
import com.g.seed.view.GEditText;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.EventContent;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.XUtilsDb;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.web.form.UpdateUserInfoForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

@Autowired
public class UserSignActivity extends ActivityBase {

    @InjectView
    GEditText edtSign;
    private UserEntity mUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_usersign);
        try {
            // normalResult writes into this record, so it has to be found here; a failed lookup
            // only prints the error.
            mUserEntity = XUtilsDb.dbs.findById(UserEntity.class, UserSp.getInstance(this).getUserId(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the cursor after the current value, so typing appends to it.
        edtSign.setSelection(edtSign.value().length());
    }

    @OnClick2(R.id.tv_upload)
    void ok(View view) {
        submit(new UpdateUserInfoForm(this), new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult result) {
                // Only the signName column is written back. If that update throws, UserSp and
                // EventBus are skipped, but the screen still closes and the Messager update is
                // still sent.
                mUserEntity.setSignName(edtSign.value());
                try {
                    XUtilsDb.dbs.update(mUserEntity, "signName");
                    UserSp.getInstance(self()).setUserSignName(edtSign.value());
                    EventContent ec = new EventContent();
                    ec.setContent(edtSign.value());
                    EventBus.getDefault().post(ec);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                finish();
                Messager.getInstance().send("updateSignName",edtSign.value());
            }
        });
    }

    @OnClick2(R.id.user_sign_clear)
    void clear(View view) {
        edtSign.setText("");
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserSignActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserSignActivity"); // 统计页面
        MobclickAgent.onPause(this);
    }
}
