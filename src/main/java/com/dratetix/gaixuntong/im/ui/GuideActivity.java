/*
 * Shows a four-page swipeable guide with a row of dot indicators under it. onCreate sets the
 * layout, then initViews builds each page by inflating a layout and setting its image, hands the
 * pages to the pager adapter, and creates one dot per page. A page-change listener moves the red
 * highlight from the previous dot to the new page's dot. onResume and onPause report page
 * start/end and the session to Umeng analytics in matching pairs.
 */
package com.dratetix.gaixuntong.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.dynamic.view.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	/* 定义一个ImageView数组，下面小圆点要跟随着图片的滑动进行轮换。 */
	private ImageView[] imageViews;

	/**
	 * 图片资源id
	 */
	private int[] bitmapID = { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
		MobclickAgent.onPause(this);
	}

	// 实例化
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		// 初始化引导图片列表
		View view1 = inflater.inflate(R.layout.what_new_one, null);
		ImageView img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.guide_1);
		views.add(view1);
		
		View view2 = inflater.inflate(R.layout.what_new_two, null);
		ImageView img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.guide_2);
		views.add(view2);

		View view3 = inflater.inflate(R.layout.what_new_three, null);
		ImageView img3 = (ImageView) view3.findViewById(R.id.img);
		img3.setImageResource(R.drawable.guide_3);
		views.add(view3);

		View view4 = inflater.inflate(R.layout.what_new_four, null);
		ImageView img4 = (ImageView) view4.findViewById(R.id.img);
		img4.setImageResource(R.drawable.guide_4);
		views.add(view4);
		
		vpAdapter = new ViewPagerAdapter(views, this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		// With four pages, a limit of 4 keeps every page attached, so no page is rebuilt while
		// swiping.
		vp.setOffscreenPageLimit(4);
		// This has to run after the adapter is set and vp is assigned, because initCirclePoint
		// reads vp.getCurrentItem(). The count must match the number of pages, since
		// onPageSelected indexes imageViews by page position.
		initCirclePoint(4);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Set when the listener is created, which is page 0 here. It remembers the lit dot so
			// that each selection repaints only two dots.
			private int pre = vp.getCurrentItem();

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// For example, swiping from page 0 to page 1 paints dot 1 red and dot 0 white,
				// then pre becomes 1.
				int curr = vp.getCurrentItem();

				imageViews[curr].setBackgroundResource(R.drawable.reddot);
				imageViews[pre].setBackgroundResource(R.drawable.whitedot);

				pre = curr;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 初始化底部小圆点
	 * 
	 * @param i 圆点数量
	 */
	private void initCirclePoint(int i) {

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		viewGroup.setVisibility(View.VISIBLE);
		// Clearing first means a repeated call rebuilds the row instead of appending a second set
		// of dots.
		viewGroup.removeAllViews();

		imageViews = new ImageView[i];

		for (int n = 0; n < i; n++) {
			ImageView imageView = new ImageView(this);
			int width = 100 / 2;
			// Each dot is 50x50 px with 25 px on either side, so dot centres sit 100 px apart.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(50, 50);
			linearParams.setMargins(25, 0, 25, 0);
			imageView.setLayoutParams(linearParams);
			imageView.setBackgroundResource(R.drawable.whitedot);
			viewGroup.addView(imageView);

			imageViews[n] = imageView;
		}

		// Lights the dot for the page shown at start, so the row is correct before any swipe.
		imageViews[vp.getCurrentItem()]
				.setBackgroundResource(R.drawable.reddot);

	}
}
