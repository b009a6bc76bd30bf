/*
 * Shows the progress bar; the loader posts this to the UI thread before a reload starts loading
 * games.
 */
package com.dorvinex.common.ui;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final LoadGamesRunnable owner;

    ShowProgressRunnable(LoadGamesRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.progressBar.setVisibility(View.VISIBLE);
    }
}
