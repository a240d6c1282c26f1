/*
 * Callback that receives the raw MotionEvent of a touch.
 */
package com.dratetix.gaixuntong.im.viewplay;

import android.view.MotionEvent;

public interface FuOnTouchListener {

    void onTouch(MotionEvent event);
}
