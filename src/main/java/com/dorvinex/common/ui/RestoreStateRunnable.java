/*
 * Runs on the UI thread when a saved list state exists. It refreshes the adapter, attaches it to
 * the list view, restores the saved scroll state unless the list was at its end, hides the
 * progress bar and redraws the rows.
 */
package com.dorvinex.common.ui;

import android.os.Parcelable;
import android.view.View;

import app.chess.util.AppUtils;

class RestoreStateRunnable implements Runnable {
    final LoadGamesRunnable owner;
    final Parcelable savedState;

    RestoreStateRunnable(LoadGamesRunnable owner, Parcelable savedState) {
        this.owner = owner;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        AppUtils.logToCrashlytics("GBA run()");
        owner.activity.adapter.refresh(); // populate ListView
        // The adapter is attached before the state is restored, so the list has rows to position.
        owner.activity.listView.setAdapter(owner.activity.adapter);
        if (!owner.activity.scrolledToEnd) {
            owner.activity.listView.onRestoreInstanceState(savedState);
        }
        owner.activity.progressBar.setVisibility(View.GONE);
        owner.activity.adapter.notifyDataSetChanged();
    }
}
