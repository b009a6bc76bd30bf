/*
 * Runs EcoClassifier.load on its own thread and hands the result to the BoardController. The
 * caller starts the thread, and the controller's field keeps its old value until load returns.
 */
package com.dorvinex.analysis;

import android.content.Context;

import com.dorvinex.common.util.EcoClassifier;

/**
 * Loads the ECO classifier off the calling thread and stores it in boardController.ecoClassifier
 * once the load finishes.
 */
class EcoLoader extends Thread {
    final BoardController boardController;
    final Context context;

    EcoLoader(BoardController boardController, Context context) {
        super();
        this.boardController = boardController;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        // Written from this thread, once load has returned.
        boardController.ecoClassifier = EcoClassifier.load(context);
    }
}
