/*
 * Custom title bar with a back area, a title and a right-hand text button. All constructors chain
 * to the three-argument one, which inflates top_titlebar_custom into this view and looks up the
 * three children. Callers then set their visibility with initView, set the title text, and attach
 * the left and right click listeners.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

public class TitleBarView extends RelativeLayout {

	/** 主界面标题栏 */
	private LinearLayout mLLBack;
	private TextView mTvTitle, mBtnSubmit;

	private Context mContext;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		findView();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {

		LayoutInflater.from(mContext).inflate(R.layout.top_titlebar_custom, this);

		mLLBack = (LinearLayout) findViewById(R.id.ll_left_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title1);
		mBtnSubmit = (TextView) findViewById(R.id.btn_submit);

	}

	/**
	 * Each argument is a View visibility constant for, in order, the back area, the title and the
	 * right button.
	 */
	public void initView(int leftVisi, int middleVisi, int rightVisi) {
		mLLBack.setVisibility(leftVisi);
		mTvTitle.setVisibility(middleVisi);
		mBtnSubmit.setVisibility(rightVisi);
	}

	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setLeftClick(OnClickListener listener) {
		mLLBack.setOnClickListener(listener);
	}

	public void setRightClick(OnClickListener listener) {
		mBtnSubmit.setOnClickListener(listener);
	}

}
