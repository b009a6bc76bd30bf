package com.dorvinex.analysis.ui;

import com.dorvinex.common.ui.ActionPopup;

/**
 * Dismiss callback for a BoardActivity menu popup. onDismiss does nothing, and the stored activity
 * is never read.
 */
class MenuDismissListener implements ActionPopup.PopupDismissListener {
    final BoardActivity activity;

    MenuDismissListener(BoardActivity a) {
        activity = a;
    }

    @Override
    public void onDismiss() {

    }
}
