/*
 * Holds one lazily built prompt dialog. The first ShowDialog call inflates view_system_prompt,
 * creates the styled Dialog and makes its button dismiss it. Later calls reuse the same view and
 * dialog, change only the text, and show it again.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

/**
 * 提示弹框
 */
public class SystemPrompt {

	private Context mContext;
	private Dialog mDialog;
	private View mView;
	private Button mButton;
	private TextView mTextView;

	public SystemPrompt(Context context) {
		mContext = context;
	}

	/**
	 * 
	 * 显示提示
	 */

	public void ShowDialog(int type) {

		if (mDialog == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.view_system_prompt, null);

			mTextView = (TextView) mView.findViewById(R.id.system_prompt_text);
			mButton = (Button) mView.findViewById(R.id.system_prompt_btn);

			mDialog = new Dialog(mContext, R.style.Dialog_refundfair);
			mDialog.setContentView(mView);

			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}
		// Codes 301 and 303 both show tokenWarning, and 302 shows tokenout. Any other code keeps
		// the text from the previous call, or the layout's default text on first use.
		if (type == 301) {
			mTextView.setText(R.string.tokenWarning);
		} else if (type == 302) {
			mTextView.setText(R.string.tokenout);
		} else if (type == 303) {
			mTextView.setText(R.string.tokenWarning);
		}
		mDialog.show();
	}

	/**
	 * 关闭弹框
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
