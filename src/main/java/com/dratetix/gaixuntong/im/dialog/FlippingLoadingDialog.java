/*
 * Builds its layout in the constructor: a horizontal row with an indeterminate ProgressBar and a
 * white TextView on a translucent dark panel. setText can be called again while the dialog is
 * showing to change the message.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal loading dialog: a spinner with a text that can be changed while it shows.
 */
public class FlippingLoadingDialog extends Dialog {

	private TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is truncated, not rounded: 16 dp at density 1.5 gives 24 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xE0333333);
		layout.addView(new ProgressBar(context));
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setPadding(pad, 0, 0, 0);
		layout.addView(mText);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked; the back key can still cancel, since setCancelable is
		// left at the Dialog default.
		setCanceledOnTouchOutside(false);
		// Runs last because it needs mText, which is created above.
		setText(text);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
