/*
 * Restores hidden notation on the first finger lift: it clears hideNotation, refreshes visibility
 * and saves key_hide_notation as false through SharedPrefsCompat.
 */
package com.dorvinex.analysis.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinex.common.util.SharedPrefsCompat;

class NotationHideTouchListener implements View.OnTouchListener {
    final BoardActivity activity;

    NotationHideTouchListener(BoardActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == MotionEvent.ACTION_UP && activity.hideNotation) {
            activity.hideNotation = false;
            activity.refreshNotationVisibility();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putBoolean("key_hide_notation", false);
            SharedPrefsCompat.applyPreferences(editor);
        }
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }
}
