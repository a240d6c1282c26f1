/*
 * Shows a "yyyy-MM-dd" date string relative to the current day. Today is bold at 20sp; yesterday
 * and the day before use string resources; older dates show zero-padded day and month digits with
 * the month part at a fixed pixel size.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTextView extends TextView {

	/**
	 * The pattern has no time fields, so a parsed date falls at local midnight.
	 */
	SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

	Date date = null;

	public DateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateTextView(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	/**
	 * time must be non-null. An empty string clears the text, and an unparsable one leaves the old
	 * text in place.
	 */
	public void setData(String time) {
		if (time.equals("")) {
			this.setText("");
		} else {
			try {
				date = formater.parse(time);
				Date now = new Date();
				// Integer division of elapsed milliseconds. Example: yesterday's midnight to 10:00
				// today is 34 hours, which gives 1. A future date gives a negative value, matches
				// no branch, and only the bold and 18sp settings apply.
				long day = (now.getTime() - date.getTime())
						/ (24 * 60 * 60 * 1000);
				TextPaint tp = this.getPaint();
				tp.setFakeBoldText(true);
				this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				if (day == 0) {
					this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					this.setText(R.string.today);
				} else if (day == 1) {
					tp.setFakeBoldText(false);
					this.setText(R.string.yesterday);
				} else if (day == 2) {
					tp.setFakeBoldText(false);
					this.setText(R.string.the_day_before_yesterday);
				} else if (day > 2) {
					tp.setFakeBoldText(false);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					String dayname = String.valueOf(cal.get(Calendar.DATE));
					String month = String.valueOf((cal.get(Calendar.MONTH) + 1))
							+ "月";
					int d = cal.get(Calendar.DATE);
					int m = cal.get(Calendar.MONTH) + 1;
					// Example: March 5 becomes "05" + "03月" = "0503月".
					if (d < 10) {
						dayname = "0" + String.valueOf(cal.get(Calendar.DATE));
					}
					if (m < 10) {
						month = "0"
								+ String.valueOf((cal.get(Calendar.MONTH) + 1))
								+ "月";
					}
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							dayname + month);
					// 改变月份部分的大小
					ssb.setSpan(new AbsoluteSizeSpan(30), dayname.length(),
							ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					this.setText(ssb);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
