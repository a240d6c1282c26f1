/*
 * Builds a three-column year, month and day picker from the datedialog layout and keeps the chosen
 * date in mYear, mMonth (1 to 12) and mDay. Each column's value-change listener copies its value
 * into those fields. The year and month listeners then reset the day column's upper bound through
 * setMonthValue and read the day back. Every listener ends in onDateTimeChanged, which hands the
 * three fields to the registered OnDateTimeChangedListener.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.dratetix.gaixuntong.im.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 日期选择器，可选择年、月、日，继承于FrameLayout
 * 
 */
public class DateTimePicker extends FrameLayout {
	private final String[] mDateDisplayValues = new String[10001];
	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	/**
	 * Optional; while it is null, changes still update the fields but nothing outside is told.
	 */
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mYear = mDateSpinner.getValue();
			// A year change matters only in February, where isRen decides between 28 and 29 days.
			setMonthValue();
			// Read back after setMonthValue so the reported day is what the day column shows once
			// its maximum has changed.
			mDay = mMinuteSpinner.getValue();
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMonth = mHourSpinner.getValue();
			setMonthValue();
			mDay = mMinuteSpinner.getValue();

			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mDay = mMinuteSpinner.getValue();
			onDateTimeChanged();
		}
	};
	/**
	 * Holds the time of construction; only its year is used, to bound the year column.
	 */
	private Calendar mDate = Calendar.getInstance();
	private int mYear, mMonth, mDay;

	public DateTimePicker(Context context, Calendar calender) {
		super(context);
		mYear = calender.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to match the 1 to 12 month column.
		mMonth = calender.get(Calendar.MONTH) + 1;
		mDay = calender.get(Calendar.DAY_OF_MONTH);
		inflate(context, R.layout.datedialog, this);
		// 加载年份选择器
		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		// A current year Y gives a year column from Y-150 up to Y.
		mDateSpinner.setMinValue(mDate.get(Calendar.YEAR) - 150);
		mDateSpinner.setMaxValue(mDate.get(Calendar.YEAR));
		mDateSpinner.setValue(mYear);
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

		// 加载月份选择器
		mHourSpinner = (NumberPicker) findViewById(R.id.np_hour);

		mHourSpinner.setMaxValue(12);
		mHourSpinner.setMinValue(1);
		mHourSpinner.setValue(mMonth);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

		// 加载天数选择器
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np_minute);
		// The day maximum comes from mMonth and mYear and is set before setValue(mDay), so that a
		// day such as 31 falls inside the range.
		setMonthValue();
		mMinuteSpinner.setMinValue(1);
		mMinuteSpinner.setValue(mDay);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
	}

	/**
	 * 设置每个月的天数
	 */
	private void setMonthValue() {
		int day = 0;
		// Month 0 and any value outside 1 to 12 fall through to 31 days.
		switch (mMonth) {
		case 0:
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			day = 30;
			break;
		case 2: {
			if (isRen()) {
				day = 29;
			} else {
				day = 28;
			}
		}

			break;

		default:
			day = 31;
			break;
		}
		mMinuteSpinner.setMaxValue(day);
	}

	/**
	 * A year divisible by 100 is leap only when it is also divisible by 400, so 1900 gives
	 * February 28 days and 2000 gives 29; any other year is leap when divisible by 4.
	 */
	private boolean isRen() {
		if (mYear % 100 == 0) {
			return mYear % 400 == 0;
		}
		return mYear % 4 == 0;
	}

	private void updateDateControl() {

		Calendar c = Calendar.getInstance();

		mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 10001; ++i) {
			mDateDisplayValues[i] = String.valueOf(i);
		}
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.invalidate();
	}

	public static interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month,
				int day);
	}

	/**
	 * 设置监听器对象
	 * 
	 * @param callback
	 */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged() {
		// The month passed on is 1-based, as held in mMonth.
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, mYear, mMonth,
					mDay);
		}
	}
}
