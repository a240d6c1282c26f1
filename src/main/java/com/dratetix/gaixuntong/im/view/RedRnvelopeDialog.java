/*
 * Shows a red-envelope result in a full-screen, translucent popup that is built on first use and
 * reused on later calls. showRedRnvelopeDialog stores the bean, then fills the sender's head image
 * and name and picks the background, amount and description from the bean's status. Only a result
 * of "1" gets that far. The check label opens RedRnvelopeInfo for the envelope, and a tap on the
 * root view closes the popup.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.GetRedRnvelopePersonalResult;
import com.dratetix.gaixuntong.im.ui.activity.RedRnvelopeInfo;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RedRnvelopeDialog {

	private Context mContext = null;
	private PopupWindow mPopupWindow;
	private View view;

	private LinearLayout bg_layout;
	private TextView nickname;
	private TextView des;
	private TextView amount;
	private TextView check;
	private ImageView headview;
	private ImageView overtime;

	private String rmb;
	private String headpath;
	private GetRedRnvelopePersonalResult redrn_bean;
	private DisplayImageOptions options;

	public RedRnvelopeDialog(Context context, DisplayImageOptions ops) {

		mContext = context;
		options = ops;
		// Currency suffix added after every amount shown.
		this.rmb = context.getResources().getString(R.string.send_redrn_currency);
	}

	public void showRedRnvelopeDialog(GetRedRnvelopePersonalResult bean) {

		this.redrn_bean = bean;
		// Views and listeners are created once; later calls only refill them.
		if (mPopupWindow == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.redrnvelope_dialog, null);
			bg_layout = (LinearLayout) view.findViewById(R.id.bg_layout);
			nickname = (TextView) view.findViewById(R.id.user_nickname);
			des = (TextView) view.findViewById(R.id.des_text);
			amount = (TextView) view.findViewById(R.id.amount_text);
			check = (TextView) view.findViewById(R.id.check_text);
			headview = (ImageView) view.findViewById(R.id.user_head_iv);
			overtime = (ImageView) view.findViewById(R.id.overtime_iv);

			// Focusable and given a background below, so it takes key input such as back while
			// shown.
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);// 半透明
			mPopupWindow.setBackgroundDrawable(dw);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);

			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads redrn_bean and headpath when clicked, so it opens the envelope from
					// the latest call, not the first.
					Intent in = new Intent(mContext, RedRnvelopeInfo.class);
					in.putExtra("redRnvelopeId", redrn_bean.redEnvelopeId);
					in.putExtra("headpath", headpath);
					mContext.startActivity(in);
					mPopupWindow.dismiss();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (null != mPopupWindow && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
		}
		// Precondition: result and status are non-null. Any result other than "1" leaves the popup
		// as it was and shows nothing.
		if (redrn_bean.result.equals("1")) {
			headpath = bean.createUserHead;
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(headpath), headview, options);
			nickname.setVisibility(View.VISIBLE);
			nickname.setText(bean.createUserName);
			overtime.setVisibility(View.GONE);
			// Only status "1" gets the opened background; every other status uses the empty one.
			if (redrn_bean.status.equals("1")) {
				bg_layout.setBackgroundResource(R.drawable.luckmoney_open);
			} else {
				bg_layout.setBackgroundResource(R.drawable.luckmoney_empty);
			}
			if (redrn_bean.status.equals("1")) {
				des.setText(bean.description);
				amount.setVisibility(View.VISIBLE);
				amount.setText(bean.amount + rmb);
			} else if (redrn_bean.status.equals("2")) {
				// Status "2": shows the timeout mark and hides the name and amount.
				overtime.setVisibility(View.VISIBLE);
				nickname.setVisibility(View.GONE);
				amount.setVisibility(View.GONE);
				des.setText(R.string.chat_redrn_timeout_des);
			} else if (redrn_bean.status.equals("3")) {
				// Status "3": shows the amount with the bean's tag as its description.
				amount.setVisibility(View.VISIBLE);
				amount.setText(bean.amount + rmb);
				des.setText(bean.tag);
			} else if (redrn_bean.status.equals("4")) {
				// Status "4": no amount, fixed empty text.
				amount.setVisibility(View.GONE);
				des.setText(R.string.chat_redrn_empty_des);
			} else {
				// Any other status: the tag shows as a toast and the views are refilled, but the
				// method returns before showing the popup.
				Toast.makeText(mContext, bean.tag, Toast.LENGTH_SHORT).show();
				amount.setVisibility(View.GONE);
				des.setText(bean.tag);
				return;
			}
			mPopupWindow.update();
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

}
