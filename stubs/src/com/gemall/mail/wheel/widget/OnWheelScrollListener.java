// Stands in for the wheel widget's OnWheelScrollListener (com.gemall.mail.wheel.widget): told when
// the user starts and stops moving a WheelView.
package com.gemall.mail.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
