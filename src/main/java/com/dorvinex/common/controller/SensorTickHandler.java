package com.dorvinex.common.controller;

import android.os.Handler;
import android.os.Message;

/**
 * Steps the tilt scroller periodically while it is listening.
 */
final class SensorTickHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
        // Reschedules itself every 700 ms only while listening. stop() removes the queued tick.
        if (TiltScroller.instance.listening) {
            TiltScroller.instance.step();
            TiltScroller.tickHandler.sendEmptyMessageDelayed(1, 700);
        }
    }
}
