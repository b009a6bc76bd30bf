/*
 * Copies each accelerometer reading into the scroller's velocity, x negated and y unchanged, for
 * the next step to apply; accuracy changes are ignored.
 */
package com.dorvinex.common.controller;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Implementation of the SensorEventListener interface.
 */
class TiltSensorListener implements SensorEventListener {

    final TiltScroller tiltScroller;

    TiltSensorListener(TiltScroller tiltScroller) {
        this.tiltScroller = tiltScroller;
    }

    public void onSensorChanged(SensorEvent event) {
        tiltScroller.velocity.x = -event.values[0];
        tiltScroller.velocity.y = event.values[1];
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
