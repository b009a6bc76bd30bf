/*
 * Wraps BoardActivity's move-sound call in a Runnable, and plays whatever sound id the activity
 * holds at the moment run() executes.
 */
package com.dorvinex.analysis.ui;

class MoveSoundRunnable implements Runnable {
    final BoardActivity activity;

    MoveSoundRunnable(BoardActivity activity) {
        this.activity = activity;
    }

    /**
     * Plays the move sound only; nothing on the board changes here.
     */
    public void run() {
        activity.playSound(activity.moveSoundId);
    }
}
