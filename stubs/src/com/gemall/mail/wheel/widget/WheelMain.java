// Stands in for the wheel widget's WheelMain (com.gemall.mail.wheel.widget): the date picker made
// of the WheelViews with ids year, month and day in the given view; the day wheel follows the
// length of the chosen month.
package com.gemall.mail.wheel.widget;

import android.content.Context;
import android.view.View;

import com.gemall.mail.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WheelMain {

    private static final int START_YEAR = 1900;

    /** The screen's height, set by the caller. */
    public int screenheight;

    private final Context mContext;
    private final WheelView mYear;
    private final WheelView mMonth;
    private final WheelView mDay;
    private final int mEndYear = Calendar.getInstance().get(Calendar.YEAR);

    public WheelMain(Context context, View view) {
        mContext = context;
        mYear = find(view, "year");
        mMonth = find(view, "month");
        mDay = find(view, "day");
        OnWheelScrollListener dayUpdater = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateDays();
            }
        };
        mYear.addScrollingListener(dayUpdater);
        mMonth.addScrollingListener(dayUpdater);
    }

    private WheelView find(View view, String name) {
        return (WheelView) view.findViewById(
                mContext.getResources().getIdentifier(name, "id", mContext.getPackageName()));
    }

    /** month is 0-based, as in Calendar. */
    public void initDateTimePicker(int year, int month, int day) {
        mYear.setViewAdapter(numbers(START_YEAR, mEndYear, "年"));
        mYear.setCurrentItem(year - START_YEAR);
        mMonth.setViewAdapter(numbers(1, 12, "月"));
        mMonth.setCurrentItem(month);
        updateDays();
        mDay.setCurrentItem(day - 1);
    }

    /** The chosen date as yyyy-MM-dd. */
    public String getTime() {
        return String.format("%d-%02d-%02d", START_YEAR + mYear.getCurrentItem(),
                mMonth.getCurrentItem() + 1, mDay.getCurrentItem() + 1);
    }

    private void updateDays() {
        int day = mDay.getCurrentItem();
        int days = new GregorianCalendar(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay.setViewAdapter(numbers(1, days, "日"));
        mDay.setCurrentItem(day);
    }

    private ArrayWheelAdapter<String> numbers(int from, int to, String unit) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = (from + i) + unit;
        }
        return new ArrayWheelAdapter<String>(mContext, items);
    }
}
