/*
 * Receives EventBusEvent objects through onEventMainThread, logs the current thread's id and reads
 * the event's type.
 */
package com.dratetix.gaixuntong.im.eventbus;

import android.util.Log;

/**
 * 注册
 */
public class EventBusRegister {

    public void onEventMainThread(EventBusEvent event) {
        Log.v("EventBus1", Thread.currentThread().getId() + "----");
        event.getType();
        event.getType();
    }

}
