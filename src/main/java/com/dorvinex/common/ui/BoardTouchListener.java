/*
 * Records the point where a finger lifts off the board, so that BoardClickListener, which runs
 * after the up event, can map that point to a square.
 */
package com.dorvinex.common.ui;

import android.view.MotionEvent;
import android.view.View;

class BoardTouchListener implements View.OnTouchListener {
    final ParentBoardActivity activity;

    BoardTouchListener(ParentBoardActivity activity) {
        this.activity = activity;
    }

    // returning false should allow OnClickListener.onClick to function
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.lastTouchX = event.getX();
            activity.lastTouchY = event.getY();
        }
        return false;
    }
}
