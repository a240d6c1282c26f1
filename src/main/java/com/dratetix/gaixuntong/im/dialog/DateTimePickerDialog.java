/*
 * Shows a DateTimePicker inside an AlertDialog, copies its year, month and day into myear, mmonth
 * and mday, and titles the dialog with a zodiac sign name for the chosen month and day. Picker
 * changes arrive through the listener set in the constructor, which updates the fields and calls
 * updateTitle. The positive button runs onClick, which passes the stored year, sign name, month
 * and day to the OnDateTimeSetListener.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * <p>
 * 显示日期选择对话框,父类为{@link android.app.AlertDialog}
 * ，负责生成输选择框，同时通过 <li>onDateTimeSetListener</li>返回到外面类中
 * 
 */
public class DateTimePickerDialog extends android.app.AlertDialog implements DialogInterface.OnClickListener {

	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private Calendar mDate = Calendar.getInstance();
	/**
	 * Last sign name chosen by updateTitle, returned from onClick together with the date.
	 */
	private String constellation = "";
	private int myear;
	private int mmonth;
	private int mday;

	/**
	 * 访问外面类的接口
	 */
	public interface OnDateTimeSetListener {
		/**
		 * Arguments arrive as year, sign name, month from 1 to 12, then day, so the sign sits
		 * between year and month.
		 */
		void OnDateTimeSet(android.app.AlertDialog dialog, int year, String constellation,
				int month, int date);
	}

	// 构造函数
	public DateTimePickerDialog(Context context, long date, Calendar calender) {
		super(context);
		mDateTimePicker = new DateTimePicker(context, calender);
		// Starts from the same date the picker shows, so pressing the positive button without any
		// change returns that date.
		myear = calender.get(Calendar.YEAR);
		mmonth = calender.get(Calendar.MONTH) + 1;
		mday = calender.get(Calendar.DAY_OF_MONTH);
		setView(mDateTimePicker);
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
					@Override
					public void onDateTimeChanged(DateTimePicker view,
							int year, int month, int day) {
						myear = year;
						mmonth = month;
						mday = day;
						// MONTH here receives the 1-based picker month, so get(MONTH) yields the
						// month in updateTitle's numbering; for month 12 the lenient Calendar
						// rolls into the next year and returns 0.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DAY_OF_MONTH, day);
						updateTitle(
								mDate.get(Calendar.MONTH), // 获取当前月份
								mDate.get(Calendar.DAY_OF_MONTH)); // 获得天

					}
				});
		// 设置点击事件
		setButton("设置", this);
		// With a null listener the negative button just closes the dialog.
		setButton2("取消", (DialogInterface.OnClickListener) null);
		mDate.setTimeInMillis(date);
		// updateTitle counts March as 3 and December as 0, so the 0-based Calendar month is
		// shifted by one modulo 12, e.g. December (11) becomes (11+1)%12 = 0.
		updateTitle((mDate.get(Calendar.MONTH) + 1) % 12,
				mDate.get(Calendar.DAY_OF_MONTH));
	}

	// 根据月份和日期计算星座并设为标题
	private void updateTitle(int month, int day_of_month) {
		// 通过开始时间和结束时间来显示星座
		if ((month == 3 && day_of_month >= 21) || (month == 4 && day_of_month <= 19)) {
			constellation = "白羊座";
		} else if ((month == 4 && day_of_month >= 20)
				|| (month == 5 && day_of_month <= 20)) {
			constellation = "金牛座";
		} else if ((month == 5 && day_of_month >= 21)
				|| (month == 6 && day_of_month <= 21)) {
			constellation = "双子座";
		} else if ((month == 6 && day_of_month >= 22)
				|| (month == 7 && day_of_month <= 22)) {
			constellation = "巨蟹座";
		} else if ((month == 7 && day_of_month >= 23)
				|| (month == 8 && day_of_month <= 22)) {
			constellation = "狮子座";
		} else if ((month == 8 && day_of_month >= 23)
				|| (month == 9 && day_of_month <= 22)) {
			constellation = "处女座";
		} else if ((month == 9 && day_of_month >= 23)
				|| (month == 10 && day_of_month <= 23)) {
			constellation = "天秤座";
		} else if ((month == 10 && day_of_month >= 24)
				|| (month == 11 && day_of_month <= 22)) {
			constellation = "天蝎座";
		} else if ((month == 11 && day_of_month >= 23)
				|| (month == 0 && day_of_month <= 21)) {
			constellation = "射手座";
		} else if ((month == 0 && day_of_month >= 22)
				|| (month == 1 && day_of_month <= 19)) {
			constellation = "摩羯座";
		} else if ((month == 1 && day_of_month >= 20)
				|| (month == 2 && day_of_month <= 18)) {
			constellation = "水瓶座";
		} else if ((month == 2 && day_of_month >= 19)
				|| (month == 3 && day_of_month <= 20)) {
			constellation = "双鱼座";
		}
		// Each month from 0 to 11 is split at one day between two branches, so any day in it picks
		// a sign; any other month value leaves constellation as it was.
		setTitle(constellation);
	}

	/**
	 * 设置
	 * 
	 * @param callBack
	 */

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	/**
	 * 点击设置按钮时回调所选日期
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only the positive button is wired to this handler, so which is not checked; nothing is
		// sent while no listener is set.
		if (mOnDateTimeSetListener != null) {
			// 返回时间对象
			mOnDateTimeSetListener.OnDateTimeSet(this, myear, constellation,
					mmonth, mday);
		}
	}
}
