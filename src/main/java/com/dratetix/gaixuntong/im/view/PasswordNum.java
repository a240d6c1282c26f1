/*
 * A white text key that, when clicked, passes its stored string to the NumClickListener given in
 * setData; with no listener a click does nothing.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

//描述:密码 数字
public class PasswordNum extends TextView {
	private PasswordDialog.NumClickListener mNumClickListener;
	private String num;
	public PasswordNum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PasswordNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PasswordNum(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor calls this, so the click handler and the white background exist however
	 * the view is created. num and the listener are read at click time, so a later setData changes
	 * what is reported.
	 */
	private void init() {
		// 点击事件
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 回传点击的 数字对象
				if (mNumClickListener != null) {
					mNumClickListener.NumClick(num);
				}				
			}
		});
		this.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
	public void setData(String n,PasswordDialog.NumClickListener nl) {
		 num = n;
		 mNumClickListener = nl;
		this.setText(num);
	}
}
