/*
 * Click handler for the start/stop button of one engine row. The view tag picks the engine and
 * index picks the button. Either way the engine is taken off any side it was playing and threat
 * mode ends.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.Toast;

import app.resources.StringResources;
import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.store.StoreUtils;

/**
 * Toggles the engine in the clicked row: a searching engine (isSearching) is stopped, any other is
 * started.
 */
class GoButtonListener implements View.OnClickListener {
    final BoardActivity activity;
    /**
     * Position in goButtons of the button this listener belongs to. The engine itself is looked up
     * from the clicked view's tag.
     */
    final int index;

    GoButtonListener(BoardActivity ctx, int idx) {
        this.activity = ctx;
        this.index = idx;
    }

    @Override
    public void onClick(View v) {
        // Threat mode ends on every click, including the Critter case that returns early.
        activity.threatMode = false;
        StoreUtils.logToCrashlytics("btngo " + index);
        if (BoardController.engines != null) {
            Integer i = (Integer) v.getTag();
            // Critter returns here before the playing engines or the engine state are touched.
            if (activity.isEngineCritter(i)) {
                Toast.makeText(activity, StringResources.critter_lollipop_error, Toast.LENGTH_LONG).show();
                return;
            }
            boolean searching = BoardController.engines[i].isSearching();

            // The engine is taken off both colours, so the game stops waiting on it to move.
            if (activity.playingEngines[0] == i) {
                activity.playingEngines[0] = -1;
            }
            if (activity.playingEngines[1] == i) {
                activity.playingEngines[1] = -1;
            }
            if (searching) {
                BoardActivity.goButtons[index]
                        .setContentDescription(activity.getString(StringResources.acc_start_engine));
                // The engine is marked busy while stopping. Removing message 12 cancels any engine
                // move already scheduled.
                BoardController.engines[i].busy = true;
                activity.setStartIcon(i);
                if (BoardController.engines[i] != null) {
                    BoardController.engines[i].stopSearch();
                }
                activity.boardView.onEngineStarted(i);
                activity.stopEngineAt(i);
                BoardActivity.uiHandler.removeMessages(12);
            } else {
                // Starting: this notifies shareLinkHelper, starts the engine and refreshes its row.
                activity.shareLinkHelper.checkGameEnd();
                BoardActivity.goButtons[index]
                        .setContentDescription(activity.getString(StringResources.acc_stop_engine));
                activity.startEngineAt(i);
                activity.refreshEngineRow(i);
                // busy is cleared only after the engine has started and its row is refreshed.
                BoardController.engines[i].busy = false;
            }
        }

    }
}
