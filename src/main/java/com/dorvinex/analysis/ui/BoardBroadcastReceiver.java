/*
 * Routes local broadcasts to the BoardActivity given at construction: a colour or highlight change
 * reapplies the board settings and then refreshes the board state, and any other intent carrying
 * status 3 reports an installed engine.
 */
package com.dorvinex.analysis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local broadcasts for BoardActivity: a new board colour or square highlight from the theme
 * screen, and the status of the engine installer (3 = installed).
 */
class BoardBroadcastReceiver extends BroadcastReceiver {

    final BoardActivity activity;

    BoardBroadcastReceiver(BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("intent_color_changed".equals(action) || "intent_sq_high_type_changed".equals(action)) {
            activity.applyBoardSettings();
            activity.updateBoardState();
        } else if (intent.getIntExtra("status", -1) == 3) {
            activity.onEngineInstalled();
        }
    }
}
