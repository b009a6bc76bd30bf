/*
 * Runs one whole-game analysis on its own thread: it asks the controller to analyse
 * PgnGameUtil.currentGame, sets the result code, adds comments and a summary, and reports through
 * the controller's listener. With no current game it returns before any listener call, so
 * onComplete does not fire.
 */
package com.dorvinex.analysis.autoanalysis;

import chess.game.Engine;

import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;

import java.io.File;
import java.util.HashMap;

class AnalysisThread extends Thread {

    final AutoAnalysisController controller;
    final int movetime;
    final boolean withComments;
    final String engineName;
    final File bookFile;

    AnalysisThread(AutoAnalysisController controller, int movetime, boolean withComments,
                   String engineName, File bookFile) {
        this.controller = controller;
        this.movetime = movetime;
        this.withComments = withComments;
        this.engineName = engineName;
        this.bookFile = bookFile;
    }

    @Override
    public void run() {
        StoreUtils.logToCrashlytics("AAC sA mpm " + movetime + " withcom " + withComments + " eng " + engineName);
        Engine game = PgnGameUtil.currentGame;
        if (game == null) {
            return;
        }
        StoreUtils.logToCrashlytics("startAnalysis pgn: " + PgnGameUtil.toPgnString(game));
        controller.listener.onFinish();
        // Replaced before analyseGame, so each run starts with an empty map that showComments
        // later reads.
        controller.comments = new HashMap();
        AutoAnalysisController.MoveStats stats;
        try {
            stats = controller.analyseGame(movetime, game, bookFile);
            // Result codes: 3 when stopped, 0 when finished unless the user stopped it, and 2 on
            // UnknownAnalysisException. All are passed on through onComplete.
            if (controller.stopped) {
                controller.resultCode = 3;
            } else if (!controller.isUserStopped()) {
                controller.resultCode = 0;
            }
            if (withComments) {
                controller.showComments(game, controller.comments);
            }
            controller.annotateSummary(game, stats, engineName);
        } catch (AutoAnalysisController.UnknownAnalysisException uaex) {
            // Comments and summary are skipped on this path, but onComplete still runs.
            controller.resultCode = 2;
        }
        controller.listener.onComplete(controller.resultCode);
    }
}
