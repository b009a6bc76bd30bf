/*
 * Forwards a tap to the activity's onRightClick with no view, after logging ">" to Crashlytics.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import com.dorvinex.analysis.store.StoreUtils;

class NextMoveClickListener implements View.OnClickListener {
    NextMoveClickListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public void onClick(View view) {
        StoreUtils.logToCrashlytics(">");
        activity.onRightClick(null);
    }

    final BoardActivity activity;
}
