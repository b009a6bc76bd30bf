/*
 * Thread that loads the process-wide EcoClassifier and stores it in BoardController.ecoClassifier;
 * it must be start()ed, not run() directly, for the asset table to be read off the calling thread.
 */
package com.dorvinex.common.controller;

import android.content.Context;

import com.dorvinex.common.util.EcoClassifier;

/**
 * Loads the ECO classifier on its own thread and assigns it to the controller. With a null context
 * the controller's classifier stays unchanged.
 */
class BackgroundEcoLoader extends Thread {

    final BoardController owner;
    final Context context;

    BackgroundEcoLoader(BoardController boardController, Context context) {
        owner = boardController;
        this.context = context;
    }

    @Override
    public void run() {
        // EcoClassifier.load returns null when the table can't be read, so the field can become
        // null here.
        if(context!=null)
            owner.ecoClassifier = EcoClassifier.load(context);
    }

}
