/*
 * Shows a bundled HTML agreement page from the app's assets in a WebView, and reports the screen's
 * start and end to Umeng analytics as the activity resumes and pauses.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.dratetix.gaixuntong.im.R;
import com.umeng.analytics.MobclickAgent;

@Autowired
public class ServiceDeclear extends ActivityBase {

	@InjectView
	private WebView wv;//网页控件


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// wv must be non-null once the base onCreate returns, because the asset page is loaded
		// into it right after.
		super.onCreate(savedInstanceState, R.layout.service_declear_activity);//引入布局
		//本地加载html
		wv.loadUrl("file:///android_asset/GWAccountUseAgreement.htm");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServiceDeclear"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServiceDeclear"); // 统计页面
		MobclickAgent.onPause(this);
	}


}
