/*
 * Title bar with a rounded user head, a title and a right-hand button, built from the gxt_titlebar
 * layout. Every constructor runs init, which finds the child views, loads the stored head image
 * and routes head clicks to an optional OpenMenuListener. The init, init_default and
 * init_dytitlebar variants then set the title and what the right button does. changecolor switches
 * the bar between an opaque white look and a transparent one.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GXTTitleBar extends LinearLayout {

	/**
	 * Tracks whether the white look is applied, so repeated calls with true skip redoing it.
	 */
	private boolean changed = false;

	private ImageView Head;
	private ImageView right_bt;
	private TextView titletext;
	private Context mContext;
	private View line;

	private DisplayImageOptions options;
	private MenuActivity.OpenMenuListener mOpenMenuListener;
	private TitleBarPullDownMenu mTitleBarPullDownMenu;

	public GXTTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public GXTTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public GXTTitleBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	 private void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.gxt_titlebar, this);
		Head = (ImageView) findViewById(R.id.titlebar__head);
		right_bt = (ImageView) findViewById(R.id.titlebar_right_bt);
		titletext = (TextView) findViewById(R.id.titlebar_text);
		line = (View)findViewById(R.id.titlebar_line);



		 // Uses the default user image while loading, for an empty URI and on failure. It caches
		 // in memory and on disk and rounds the corners by the width_10_80 dimension.
		 options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.default_user_img)
		 .showImageForEmptyUri(R.drawable.default_user_img)
		 .showImageOnFail(R.drawable.default_user_img).cacheInMemory(true)
		 .cacheOnDisk(true).considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
		 .build();

        ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(UserSp.getInstance(mContext).getUserHead("")), Head,
                options);

		// The listener is read on each click, so one given later through init_default or
		// init_dytitlebar still takes effect.
		Head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOpenMenuListener != null) {
					mOpenMenuListener.OpenMenu();
				}
			}
		});

		// Created here so init_default can show it from the right button.
		mTitleBarPullDownMenu = new TitleBarPullDownMenu(mContext);
	}

	public void changetitle(int srting_id) {
		if (titletext != null) {
			titletext.setText(srting_id);
		}
	}

	public void changetitle(String text) {
		if (titletext != null) {
			titletext.setText(text);
		}
	}

	public void changeHead(String path) {
		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(path), Head,
				options);
	}

	/**
	 * Leaves the head-click listener unchanged, and gives the right button the caller's listener
	 * instead of the pull-down menu.
	 */
	public void init(int id, int right_bt_id, OnClickListener listener) {
		titletext.setText(id);
		right_bt.setImageResource(right_bt_id);
		right_bt.setOnClickListener(listener);
	}

	public void init_default(int title_id, MenuActivity.OpenMenuListener ol) {
		titletext.setText(title_id);
		mOpenMenuListener = ol;
		// Opens the pull-down menu anchored at the clicked right button.
		right_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (mTitleBarPullDownMenu != null) {
					mTitleBarPullDownMenu.showMenu(arg0);
				}

			}
		});
	}

	public void init_default(String text, MenuActivity.OpenMenuListener ol) {
		titletext.setText(text);
		mOpenMenuListener = ol;
		right_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (mTitleBarPullDownMenu != null) {
					mTitleBarPullDownMenu.showMenu(arg0);
				}

			}
		});
	}

	/**
	 * Hides the title and makes the background fully transparent.
	 */
	public void init_dytitlebar(int right_bt_id, OnClickListener listener,
			MenuActivity.OpenMenuListener ol) {
		titletext.setVisibility(View.GONE);
		setBackgroundColor(Color.parseColor("#00000000"));
		right_bt.setImageResource(right_bt_id);
		right_bt.setOnClickListener(listener);
		mOpenMenuListener = ol;
	}

	/**
	 * True switches to a white background, the icon_add31 image and a visible divider line. False
	 * reverts to a transparent background, icon_add3 and no line.
	 */
	public void changecolor(boolean is) {

		if (is) {
			if (changed == false) {
				setBackgroundColor(Color.parseColor("#ffffff"));
				right_bt.setImageResource(R.drawable.icon_add31);
				line.setVisibility(VISIBLE);
				changed = true;
			}
		} else {
			// This branch runs on every call, even when already transparent.
			setBackgroundColor(Color.parseColor("#00000000"));
			right_bt.setImageResource(R.drawable.icon_add3);
			line.setVisibility(GONE);
			changed = false;
		}
	}
}
