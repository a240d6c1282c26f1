/*
 * Shows the user's wallet. On creation it submits MyGXForm and, on a normal result, passes the
 * response parsed as WalletBean to updateWithoutCache. The bill entry opens BillTypeActivity, and
 * resume and pause report page timing to Umeng.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.WalletBean;
import com.dratetix.gaixuntong.im.web.form.MyGXForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class MyGXActivity extends ActivityBase{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_my_gx);

        // The request runs once per creation; resuming the screen does not repeat it.
        submit(new MyGXForm(MyGXActivity.this), new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult result) {

                updateWithoutCache(result.getData(WalletBean.class));

            }
        });
	}

	@OnClick2 (R.id.txtBill)
	void txtBill_onClick(View view){
        // Uses ActivityBase's class-based startActivity; no result comes back to this screen.
        startActivity(BillTypeActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyGXActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGXActivity");
        MobclickAgent.onPause(this);
    }
}
