/*
 * Click handler for the variations dialog: it removes the dialog, then passes the picked row index
 * to BoardActivity.onVariationChosen.
 */
package com.dorvinex.analysis.ui;

import android.content.DialogInterface;

/**
 * Plays the variation chosen in BoardActivity's list of the moves that continue the game.
 */
class VariationChoiceListener implements DialogInterface.OnClickListener {

    final BoardActivity activity;

    VariationChoiceListener(BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // removeDialog drops the managed dialog, so the list is built again the next time it is
        // shown.
        activity.removeDialog(BoardActivity.DIALOG_VARIATIONS);
        activity.onVariationChosen(which);
    }
}
