/*
 * Pull-down menu shown in a PopupWindow. showMenu builds the popup on first use and reuses it
 * afterwards, placing it relative to the given anchor view. Each of the four entries starts an
 * activity and then dismisses the popup: SearchActivity with a pageType extra,
 * CreateGroupActivity, or the zxing CaptureActivity. The cancel icon only dismisses the popup.
 * This object is the click listener for all five views, so onClick dispatches by view id.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.ui.activity.CreateGroupActivity;
import com.dratetix.gaixuntong.im.ui.activity.SearchActivity;
import com.zxing.android.CaptureActivity;

/**
 * 下拉Menu
 *
 */
public class TitleBarPullDownMenu implements View.OnClickListener {

	Context mContext;
	private PopupWindow mPopupWindow;
	private View view;

	public TitleBarPullDownMenu(Context context) {
		mContext = context;
	}

	public void showMenu(View showatview) {

		if (mPopupWindow == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.titlebar_pulldown_menu,
					null);
			view.findViewById(R.id.cancle_iv).setOnClickListener(this);
			view.findViewById(R.id.layout_addfrend).setOnClickListener(this);
			view.findViewById(R.id.layout_addgroup).setOnClickListener(this);
			view.findViewById(R.id.layout_creadgroup).setOnClickListener(this);
			view.findViewById(R.id.layout_scan).setOnClickListener(this);

			// Alpha 255 makes the layout's background fully opaque.
			view.getBackground().setAlpha(255);

			// The popup is full width, wraps its content height and is focusable.
			mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
		}
		
		int[] location = new int[2];
		showatview.getLocationOnScreen(location);
		mPopupWindow.update();
		// x is the anchor's left edge on screen, and y is the anchor's top minus the value the
		// popup's getHeight() returns.
		mPopupWindow.showAtLocation(showatview, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancle_iv:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 添加好友
		case R.id.layout_addfrend:
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, SearchActivity.class);
			// pageType "1" here and "2" for the add-group entry tell SearchActivity which search
			// to run. Both values are passed as strings.
			mIntent.putExtra("pageType", "1");
			mContext.startActivity(mIntent);
			// The popup is dismissed after startActivity. The null and isShowing checks skip
			// dismiss when the popup is absent or already hidden.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 添加群
		case R.id.layout_addgroup:
			Intent gIntent = new Intent();
			gIntent.setClass(mContext, SearchActivity.class);
			gIntent.putExtra("pageType", "2");
			mContext.startActivity(gIntent);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 创建群组
		case R.id.layout_creadgroup:
			Intent cIntent = new Intent();
			cIntent.setClass(mContext, CreateGroupActivity.class);
			mContext.startActivity(cIntent);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 扫一扫 
		case R.id.layout_scan:
			  Intent intent = new Intent(mContext, CaptureActivity.class);
			  mContext.startActivity(intent);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		}

	}

}
