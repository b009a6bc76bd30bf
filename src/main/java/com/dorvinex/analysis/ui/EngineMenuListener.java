/*
 * Handles the action popup of the engine selected in BoardActivity. Position 0 lets that engine
 * play the side to move, 1 handles the main line, 2 removes the engine and 3 starts threat mode.
 * Engine moves are triggered by a delayed handler message 12 that carries the engine index.
 */
package com.dorvinex.analysis.ui;

import android.os.Message;
import android.view.View;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.ui.ActionPopup;

class EngineMenuListener implements ActionPopup.ActionSelectListener {
    final BoardActivity activity;

    EngineMenuListener(BoardActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(ActionPopup menu, int position, int menuPosition) {
        StoreUtils.logToCrashlytics("BA cEA " + menuPosition);
        if (menuPosition == 0) {
            StoreUtils.trackScreen("BoardActivity", "Engine", "play", (MyApplication) activity.getApplication(), "");
            // In the in-app package build, play and threat mode open dialogs 4 and 12 instead of
            // acting.
            if (StoreUtils.isInAppPackage(activity.getApplicationContext())) {
                activity.showDialog(4);
            } else {
                // A running auto replay is stopped by dropping its pending message 11 before the
                // engine takes over.
                if (activity.autoReplayRunning) {
                    BoardActivity.uiHandler.removeMessages(11);
                    activity.autoReplayRunning = false;

                }
                if (BoardController.engines == null) {
                    return;
                }
                // If the game has ended, the engine stops playing its side and nothing is
                // scheduled.
                if (activity.checkGameEnd()) {
                    activity.clearPlayingEngine(activity.selectedEngineIndex);
                    return;
                }
                activity.showPlayThisSideTip();
                // Any side other than "White" fills slot 1, so slot 0 is White's engine and slot 1
                // is Black's.
                if ("White".equals(BoardController.sideToMove)) {
                    activity.playingEngines[0] = activity.selectedEngineIndex;
                } else {
                    activity.playingEngines[1] = activity.selectedEngineIndex;
                }
                // An engine that is not searching is marked not busy and its row is refreshed before
                // the move is scheduled.
                if (!BoardController.engines[activity.selectedEngineIndex].isSearching()) {
                    BoardController.engines[activity.selectedEngineIndex].busy = false;
                    BoardActivity.instance.refreshEngineRow(activity.selectedEngineIndex);
                }
                // The move is requested after engineThinkMs. For example, a value of 1000 means
                // the message with arg1 set to the engine index arrives one second later.
                Message selectPendingEngineMessage = Message.obtain(BoardActivity.uiHandler,
                        12);
                selectPendingEngineMessage.arg1 = activity.selectedEngineIndex;
                BoardActivity.uiHandler.sendMessageDelayed(selectPendingEngineMessage, activity.engineThinkMs);
            }
        } else if (menuPosition == 1) {
            activity.onThreatLineClicked(0, activity.selectedEngineIndex);
            StoreUtils.trackScreen("BoardActivity", "Engine", "clipmain", (MyApplication) activity.getApplication(), "");
        } else if (menuPosition == 2) {
            // The engine's view is removed at the same index as the engine, and the remaining
            // views are rebuilt. When no engines are left, the whole engine area is hidden.
            activity.engineSession.removeEngine(activity.selectedEngineIndex,
                    activity.getApplicationContext());
            activity.engineOutputLayout.removeViewAt(activity.selectedEngineIndex);
            activity.inflateEngineViews();
            if (BoardController.engineCount == 0) {
                activity.engineParentLayout.setVisibility(View.GONE);
            }
            StoreUtils.trackScreen("BoardActivity", "Engine", "remove", (MyApplication) activity.getApplication(), "");
        } else if (menuPosition == 3) {
            if (StoreUtils.isInAppPackage(activity.getApplicationContext())) {
                activity.showDialog(12);
            } else {
                activity.startThreatMode(activity.selectedEngineIndex);
                StoreUtils.logFirebaseEvent(activity.getApplicationContext(), "ShowThreat", null, null);

            }
        }
    }
}
