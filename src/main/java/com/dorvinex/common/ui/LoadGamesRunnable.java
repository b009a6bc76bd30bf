package com.dorvinex.common.ui;

import android.os.Parcelable;

import app.chess.util.AppUtils;

/*
 * Loads the game store and populates the list in the UI.
 */
class LoadGamesRunnable implements Runnable {
    final GamesBrowserActivity activity;

    LoadGamesRunnable(GamesBrowserActivity a) {
        this.activity = a;
    }

    /**
     * Runs off the UI thread. View changes are posted through runOnUiThread around the
     * startLoading calls made on this thread.
     */
    @Override
    public void run() {
        Parcelable savedState = GamesBrowserActivity.gameStore.savedState;
        AppUtils.logToCrashlytics("GBA run isfirst " +
            activity.reloading);
        // On reload, a saved list state is reused without loading. Otherwise games are loaded and
        // the last scroll index and top are reapplied.
        if (activity.reloading) {
            if (savedState != null) { // restore the saved list state
                activity.runOnUiThread(new RestoreStateRunnable(LoadGamesRunnable.this, savedState));
            } else { // load the games, then restore the scroll position
                AppUtils.logToCrashlytics("GBA run no cache " +
                    activity.lastVisibleIndex);
                activity.runOnUiThread(new ShowProgressRunnable(LoadGamesRunnable.this));
                // Runs between the two posts, so the progress bar is queued before loading and the
                // selection restore after it returns.
                GamesBrowserActivity.gameStore.startLoading(activity.lastVisibleIndex);
                activity.runOnUiThread(new RestoreSelectionRunnable(LoadGamesRunnable.this));
            }
        } else {
            GamesBrowserActivity.gameStore.startLoading(activity.lastVisibleIndex);
            activity.runOnUiThread(new RefreshRunnable(LoadGamesRunnable.this));
        }
        // The list view is changed on the UI thread too, after the runnables posted above.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.listView.setOnScrollListener(activity);
            }
        });
    }
}
