/*
 * Converts device tilt into previous and next navigation. TiltSensorListener writes each
 * accelerometer reading into velocity, and SensorTickHandler calls step every 700 ms while
 * listening. step adds velocity to position, wraps it into width by height, and fires onPrevious
 * or onNext when the axis chosen by orientation moved more than 3 since the last step. start must
 * run before ticks begin and stop ends them; the static instance is the most recently constructed
 * scroller, the one the tick handler steps.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import app.chess.util.AppUtils;

import java.util.List;

/**
 * Turns accelerometer readings into navigation callbacks.
 */
public class TiltScroller {


    PointF position;
    PointF velocity;

    int width;
    int height;

    private final Context context;

    public TiltScroller(Context context, NavigationListener callback, int width, int height) {
        this.width = width;
        this.height = height;
        position = new PointF();
        velocity = new PointF();
        this.callback = callback;
        this.context = context;
        instance = this;
    }

    /**
     * Registers for accelerometer updates and starts the tick handler.
     */
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new TiltSensorListener(this);
        List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, listening stays false and no tick is
        // queued.
        if ((accelerometers != null) && (accelerometers.size() > 0)) {
            sensorManager.registerListener(sensorListener, accelerometers.get(0),
                    SensorManager.SENSOR_DELAY_UI);
            listening = true;
            tickHandler.sendEmptyMessageDelayed(1, 400);
        }
    }

    private final NavigationListener callback;
    protected boolean listening;

    /**
     * -999 means no previous step, so the first step only records the position.
     */
    protected float lastX = -999;
    protected float lastY = -999;


    /**
     * Moves the position by the current velocity, wrapping at the bounds, and
     * reports previous/next when the tilt changed enough since the last step.
     */
    final void step() {
        position.x += velocity.x;
        position.y += velocity.y;

        // A wrap, such as width 100 with x 98 plus velocity 5 becoming 0, also changes the
        // compared value sharply.
        if (position.x > width)
            position.x = 0;
        if (position.y > height)
            position.y = 0;
        if (position.x < 0)
            position.x = width;
        if (position.y < 0)
            position.y = height;

        // Also skipped while lastX is exactly 0, as on the step right after a wrap to 0.
        if ((lastX != -999) && (lastX != 0)) {
            float dx;
            if (AppUtils.isPortrait(context))
                dx = (position.x - lastX);
            else
                dx = (position.y - lastY);
            // With lastX 50, x 54 gives dx 4 and onPrevious, x 46 gives onNext; changes of 3 or
            // less fire nothing.
            if (Math.abs(dx) > 3) {
                if (dx > 0) {
                    callback.onPrevious();

                } else {
                    callback.onNext();
                }
            }
        }
        lastX = position.x;
        lastY = position.y;

    }

    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    static TiltScroller instance;


    /**
     * Stops listening to the accelerometer.
     */
    public void stop() {
        // With the flag cleared and the queued tick removed, the tick handler stops rescheduling.
        listening = false;
        tickHandler.removeMessages(1);
        if ((sensorManager != null) && (null != sensorListener))
            sensorManager.unregisterListener(sensorListener);
    }

    static Handler tickHandler = new SensorTickHandler();


}
