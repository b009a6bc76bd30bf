package com.dorvinex.analysis.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvinex.analysis.AnalysisService;
import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.store.StoreUtils;

/**
 * Binds BoardActivity to AnalysisService and starts engine setup once connected.
 */
class BoardServiceConnection implements ServiceConnection {
    final BoardActivity activity;

    BoardServiceConnection(BoardActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        StoreUtils.logToCrashlytics("BA oSC, ispaused " + activity.paused);
        // A connection that arrives while the activity is paused is released at once and never
        // stored.
        if (activity.paused) {
            activity.unbindService(this);
            return;
        }
        AnalysisService.LocalBinder b = (AnalysisService.LocalBinder) binder;
        activity.analysisService = b.getService();
        activity.serviceBound = true;
        BoardController.engineReady = true;
        // Engine setup runs only when no auto-analysis is running.
        if (!activity.isAutoAnalysisRunning()) {
            try {
                int numEngines = 2;
                activity.engineSession.ensureEngineInstalled(activity, activity.fenFromIntent || activity.jumpToMoves, numEngines, activity,
                        true, activity.analysisService);
            } catch (IllegalArgumentException ex) {
                activity.showToast(ex.getMessage());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.analysisService = null;
        activity.serviceBound = false;
    }

}
