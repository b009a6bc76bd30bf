/*
 * Starts the contextual action mode for a long-pressed game row, unless a mode is already active,
 * in which case the press is not consumed. It stores the row view and its position in the activity
 * for GameContextMenuCallback, and turns the row's title red.
 */
package com.dorvinex.common.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.chess.util.Id;

class GameItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final GamesBrowserActivity activity;

    GameItemLongClickListener(GamesBrowserActivity gbactivity) {
        this.activity = gbactivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view, final int position, long id) {
        if (activity.actionMode != null) {
            return false;
        }
        activity.actionView = view;
        // Start the contextual action mode with the activity's callback
        activity.actionMode = activity.startSupportActionMode(activity.contextMenuCallback);
        TextView tv = (TextView) view
            .findViewById(Id.tvGameInfo);
        // The red goes away when the mode ends, because the redraw makes getView set every title
        // colour again.
        tv.setTextColor(0xFFFF0000);
        activity.lastSelection = position;
        return true;
    }
}
