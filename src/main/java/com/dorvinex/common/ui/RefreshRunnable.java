/*
 * Runs on the UI thread after loading: fills the list through refresh and hides the progress bar,
 * unless a filter runs, in which case publishResults hides it.
 */
package com.dorvinex.common.ui;

import android.view.View;

class RefreshRunnable implements Runnable {
    final LoadGamesRunnable owner;

    RefreshRunnable(LoadGamesRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.adapter.refresh(); // populate ListView
        if (! owner.activity.adapter.hasFilter()) {
            owner.activity.progressBar.setVisibility(View.GONE);
        }
    }
}
