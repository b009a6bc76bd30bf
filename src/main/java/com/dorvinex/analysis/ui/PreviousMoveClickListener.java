/*
 * Forwards a tap to the activity's onLeftClick with no view, after logging "<" to Crashlytics.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import com.dorvinex.analysis.store.StoreUtils;

class PreviousMoveClickListener implements View.OnClickListener {
    PreviousMoveClickListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public void onClick(View view) {
        StoreUtils.logToCrashlytics("<");
        activity.onLeftClick(null);
    }

    final BoardActivity activity;
}
