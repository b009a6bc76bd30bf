/*
 * Long press jumps the current game to its last position, clears the board view's stored FEN,
 * redraws, posts uiHandler message 15 after 250 ms and announces the end position.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import app.resources.StringResources;
import chess.game.Engine;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.AccessibilityAnnouncer;

class EndPositionLongClickListener implements View.OnLongClickListener {
    EndPositionLongClickListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public boolean onLongClick(View view) {
        StoreUtils.logToCrashlytics(">");
        Engine engine = PgnGameUtil.currentGame;
        if (engine != null) {
            engine.goToEnd();
            activity.boardView.clearFen();
            activity.updateBoardState();
            BoardActivity.uiHandler.sendEmptyMessageDelayed(15, 250L);
            AccessibilityAnnouncer.announceResource(activity.getApplicationContext(), StringResources.acc_end_position);
        }
        // Returns true even when there is no game, so the long press is consumed and no click
        // follows.
        return true;
    }

    final BoardActivity activity;
}
