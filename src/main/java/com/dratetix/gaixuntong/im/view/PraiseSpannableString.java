/*
 * Builds the clickable nickname text of a praise entry, drawn in blue, which opens that user's
 * home page when tapped.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dratetix.gaixuntong.im.bean.Praise;
import com.dratetix.gaixuntong.im.ui.activity.UserHomePage;

//描述:点赞 文本
public class PraiseSpannableString extends SpannableStringBuilder {
	private Praise mPraise;
	private Context mContext;

	/**
	 * Appends the nickname and spans from index 0 for the nickname's length. The span is drawn
	 * blue without an underline. On click it starts UserHomePage with the praise's user_id, u_id,
	 * user_name and user_head, reading mPraise at click time.
	 */
	public void setData(Praise ps, final Context m) {
		mPraise = ps;
		mContext = m;
		append(mPraise.getUserNickname());
		setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, UserHomePage.class);
				intent.putExtra("user_id", mPraise.getUserId());
				intent.putExtra("u_id", mPraise.getuId());
				intent.putExtra("user_name", mPraise.getUserNickname());
				intent.putExtra("user_head", mPraise.getUserHead());
				mContext.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// 设置文字颜色
				ds.setColor(Color.parseColor("#1E90FF"));
				// 去掉下划线
				ds.setUnderlineText(false);
			}
		}, 0, mPraise.getUserNickname().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
