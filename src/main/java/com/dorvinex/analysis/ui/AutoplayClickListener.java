/*
 * Toggles automatic replay from a button tap. When isInAppPackage reports true it shows dialog 3
 * instead. Otherwise it starts or stops replay by posting or removing message 11 on the shared
 * uiHandler, and swaps the button's icon and description to match.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import app.chess.resources.DrawableResources;
import app.resources.StringResources;
import com.dorvinex.analysis.store.StoreUtils;

class AutoplayClickListener implements View.OnClickListener {
    AutoplayClickListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public void onClick(View view) {
        StoreUtils.logToCrashlytics("autoplay");
        if (StoreUtils.isInAppPackage(activity.getApplicationContext()))
            activity.showDialog(3);
        else {
            // The flag is read before it is flipped at the end, so this branch sees the state as
            // it was before the tap.
            if (activity.autoReplayRunning) {
                BoardActivity.uiHandler.removeMessages(11);
                activity.autoReplayButton.setBackgroundResource(DrawableResources.ic_start);
                activity.autoReplayButton.setContentDescription(activity.getString(StringResources.acc_start_auto_replay));
            } else {
                BoardActivity.uiHandler.sendEmptyMessage(11);
                activity.autoReplayButton.setBackgroundResource(DrawableResources.ic_stop);
                activity.autoReplayButton.setContentDescription(activity.getString(StringResources.acc_stop_auto_replay));
            }
            activity.autoReplayRunning = !activity.autoReplayRunning;
        }
    }

    final BoardActivity activity;
}
