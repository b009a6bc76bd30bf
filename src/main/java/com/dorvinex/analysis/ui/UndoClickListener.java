/*
 * Click handler for undo: while the activity keeps the text of an earlier game, a click hands that
 * text and its saved node to BoardActivity.restoreKeptGame.
 */
package com.dorvinex.analysis.ui;

import android.text.TextUtils;
import android.view.View;

/**
 * A click restores the kept game only while pendingGameText is non-empty.
 */
class UndoClickListener implements View.OnClickListener {

    final BoardActivity activity;

    UndoClickListener(BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty covers both null and "", so nothing is restored once the kept text is
        // cleared.
        if (!TextUtils.isEmpty(activity.pendingGameText)) {
            BoardActivity.restoreKeptGame(this.activity, activity.pendingGameText,
                    activity.pendingNode);
        }
    }
}
