/*
 * Dialog that shows the dialog_seed layout over the whole window and copies a DialogSetting's
 * texts and cancelable flag onto it. The constructor builds the views and then applies the
 * setting; setting can be called again later to change them.
 */
package com.g.seed.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.g.seed.R;

@SuppressLint("InflateParams")
public class MyDialog extends Dialog {
	private TextView txt;
	private TextView txtMsg;

	public MyDialog(Context context, DialogSetting ds) {
		super(context, R.style.AlertDialog);
		View view = getWindow().getLayoutInflater().inflate(
				R.layout.dialog_seed, null);
		setContentView(view);
		// Touches outside the content never dismiss the dialog, whatever cancelable flag the
		// setting carries.
		setCanceledOnTouchOutside(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		txt = (TextView) view.findViewById(R.id.txt);
		txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		this.setting(ds);
	}

	public void setting(DialogSetting ds) {
		// Null texts keep what the views already show, so a setting can change one text alone; the
		// cancelable flag is always applied.
		if (ds.getText() != null) {
			txt.setText(ds.getText());
		}
		if (ds.getTextMsg() != null) {
			txtMsg.setText(ds.getTextMsg());
		}
		this.setCancelable(ds.isCancelable());

	}

}
