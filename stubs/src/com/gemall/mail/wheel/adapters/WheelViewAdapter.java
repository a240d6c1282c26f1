// Stands in for the wheel widget's WheelViewAdapter (com.gemall.mail.wheel.adapters, a local
// library not served anywhere): the items a WheelView shows.
package com.gemall.mail.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index; convertView is an earlier one to reuse, or null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
