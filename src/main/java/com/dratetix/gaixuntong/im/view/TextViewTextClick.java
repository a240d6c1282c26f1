/*
 * TextView that renders a Comment as "name回复toName：content", where each name is a clickable span
 * that opens UserHomePage for that user. setDataList stores the comment and rebuilds the text.
 * During construction mComment is still null, so init draws nothing until setDataList is called. A
 * LinkMovementMethod is installed so that taps on the spans reach their onClick.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.ui.activity.UserHomePage;

public class TextViewTextClick extends TextView {

	private Context mContext;
	private Comment mComment;

	public TextViewTextClick(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TextViewTextClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TextViewTextClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		if (mComment != null) {
			initMianData();
		}
	}

	private void initMianData() {
		addClickablePart();
	}

	private void addClickablePart() {
		this.setText("");
		String name = mComment.getUserNickname();
		final String toname = mComment.getToUserNickname();
		String content = mComment.getContent();
		// The first span covers the whole sender name, from 0 to name.length().
		SpannableStringBuilder ssb = new SpannableStringBuilder(name);
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, UserHomePage.class);
				// The extras are read from mComment when the span is clicked, not when it is
				// built.
				intent.putExtra("user_id", mComment.getUserId());
				intent.putExtra("u_id", mComment.getuId());
				intent.putExtra("user_name", mComment.getUserNickname());
				intent.putExtra("user_head", mComment.getUserHead());
				mContext.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Keeps the default link paint but applies a fixed color and removes the
				// underline.
				ds.setColor(Color.parseColor("#1E90FF"));
				ds.setUnderlineText(false);
			}
		}, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The reply target is added only when getToUserId is neither null nor the literal string
		// "null".
		if (mComment.getToUserId() != null
				&& !mComment.getToUserId().equals("null")) {
			ssb.append("回复" + toname);
			// Example: with name "Ann" and toname "Bob", appending "回复Bob" makes the length 9. The
			// span then runs from 9-3 to 9, covering exactly "Bob". The "：" and the content that
			// follow are not spanned.
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mContext, UserHomePage.class);
					intent.putExtra("user_id", mComment.getToUserId());
					intent.putExtra("u_id", mComment.getTouId());
					intent.putExtra("user_name", mComment.getToUserNickname());
					intent.putExtra("user_head", mComment.getToUserHead());
					mContext.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#1E90FF"));
					ds.setUnderlineText(false);
				}
			}, ssb.length() - toname.length(), ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.append("：");
		ssb.append(content);
		this.setText(ssb);
		// Without this movement method, taps on a ClickableSpan are not dispatched.
		this.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setDataList(Comment c) {
		mComment = c;
		initMianData();
	}
}
