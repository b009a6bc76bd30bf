package com.dorvinex.analysis.ui;

import android.view.MotionEvent;
import android.view.View;

class BoardTouchListener implements View.OnTouchListener {
    final BoardActivity activity;

    BoardTouchListener(BoardActivity activity) {
        this.activity = activity;
    }

    /**
     * Gesture-consumed events stop here; otherwise false is returned, so the click listener still
     * runs and reads the stored lift point.
     */
    public boolean onTouch(View view, MotionEvent motionevent) {
        if (activity.gestureDetector.onTouchEvent(motionevent))
            return true;
        // Remember where the finger was lifted so the click listener can find the square
        if (motionevent.getAction() == MotionEvent.ACTION_UP) {
            activity.boardTouchX = motionevent.getX();
            activity.boardTouchY = motionevent.getY();
        }
        return false;
    }
}
