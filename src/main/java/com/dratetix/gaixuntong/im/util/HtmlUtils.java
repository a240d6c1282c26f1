package com.dratetix.gaixuntong.im.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dratetix.gaixuntong.im.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	/** 表情代码: "[name]", where name is a drawable resource. */
	private static final Pattern FACE = Pattern.compile("\\[([A-Za-z0-9_]+)\\]");

	/**
	 * 文字转可显示文本. With showFace, each "[name]" naming a drawable is drawn as that image, sized
	 * to the text line (the code itself stays in the text, so copying keeps it); other text is
	 * left as it is.
	 */
	public static CharSequence transform200SpanString(String text, boolean showFace) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (!showFace) {
			return ss;
		}
		Matcher m = FACE.matcher(ss);
		while (m.find()) {
			int resId = ResourceUtil.getDrawableId(m.group(1));
			if (resId == -1) {
				continue;
			}
			Drawable d = MyApplication.getInstance().getResources().getDrawable(resId);
			int size = DensityUtil.dip2px(MyApplication.getInstance(), 22);
			d.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
