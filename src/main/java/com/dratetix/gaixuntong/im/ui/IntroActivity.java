/*
 * Shows a static introduction layout, finishes from its back handler, and brackets each visible
 * period with analytics page start and end calls.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;
import android.view.View;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.OnClick2;
import com.dratetix.gaixuntong.im.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能介绍
 */
@Autowired
public class IntroActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.intro_activity);
	}

	@OnClick2(R.id.intro_activity_back)
	void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end pair up by this name, so onPause must pass the same string.
		MobclickAgent.onPageStart("IntroActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntroActivity");
		MobclickAgent.onPause(this);
	}
}
