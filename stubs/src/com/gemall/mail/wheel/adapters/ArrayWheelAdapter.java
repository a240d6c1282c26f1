// Stands in for the wheel widget's ArrayWheelAdapter (com.gemall.mail.wheel.adapters): shows each
// item of an array as its text, in a plain TextView or in the layout given by setItemResource.
package com.gemall.mail.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context mContext;
    private final T[] mItems;
    private int mItemResource;
    private int mItemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    /** The layout of an item. */
    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    /** The TextView in the item layout that shows the text. */
    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < mItems.length ? String.valueOf(mItems[index]) : null;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null && mItemResource != 0) {
            view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        } else if (view == null) {
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setTextColor(0xFF333333);
            tv.setSingleLine();
            view = tv;
        }
        View text = mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view;
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return view;
    }
}
