/*
 * Handles the undo button: starts the fade-out, then passes onUndo the saved state, cleared only
 * when the fade ends.
 */
package com.dorvinex.common.controller;

import android.view.View;

class UndoClickListener implements View.OnClickListener {

    final UndoBar controller;

    UndoClickListener(UndoBar controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.hide(false);
        controller.listener.onUndo(controller.savedState);
    }
}
