/*
 * Dismiss callback for a BoardActivity popup. onDismiss does nothing, and the stored activity is
 * never read.
 */
package com.dorvinex.analysis.ui;

import com.dorvinex.common.ui.ActionPopup;

class DialogDismissListener implements ActionPopup.PopupDismissListener {
    final BoardActivity activity;

    DialogDismissListener(BoardActivity a) {
        activity = a;
    }

    @Override
    public void onDismiss() {

    }
}
