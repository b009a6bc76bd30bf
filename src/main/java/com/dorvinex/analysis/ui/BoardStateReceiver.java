package com.dorvinex.analysis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvinex.analysis.BoardController;

class BoardStateReceiver extends BroadcastReceiver {

    final BoardActivity activity;

    BoardStateReceiver(BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isRunning = intent.getBooleanExtra("is_running",
                false);
        activity.invalidateOptionsMenu();
        // The UI follows isAutoAnalysisRunning() rather than the broadcast extra. When analysis is
        // not running, searchMode is reset to "infinite" and the live analysis starts again.
        if (activity.isAutoAnalysisRunning()) {
            activity.showTransparentView();
        } else {
            activity.hideTransparentView();
            BoardController.searchMode = "infinite";
            if (activity.serviceBound) {
                activity.engineSession.ensureEngineInstalled(activity, true, 2, activity, false, activity.analysisService);
            }
        }
    }
}
