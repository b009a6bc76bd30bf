/*
 * Runs on the UI thread after a reload has loaded the games. It refreshes the list and scrolls
 * back to the saved row and offset unless the list had been scrolled to its end. Then it either
 * reloads the list when a filter is set or hides the progress bar.
 */
package com.dorvinex.common.ui;

import android.view.View;

class RestoreSelectionRunnable implements Runnable {
    final LoadGamesRunnable owner;

    RestoreSelectionRunnable(LoadGamesRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.adapter.refresh(); // populate ListView
        if (! owner.activity.scrolledToEnd) {
            int lastIndex = owner.activity.getLastScrollIndex();
            int lastTop = owner.activity.getLastScrollTop();
            owner.activity.listView.setSelectionFromTop(lastIndex, lastTop);
        }
        if (owner.activity.adapter.hasFilter()) {
            owner.activity.reloadList(false);
        } else {
            owner.activity.progressBar.setVisibility(View.GONE);
        }
    }
}
