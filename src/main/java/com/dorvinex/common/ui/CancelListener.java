/*
 * Handles the Cancel button of the new-file dialog: it hides the soft keyboard for the dialog's
 * window and then dismisses the dialog.
 */
package com.dorvinex.common.ui;

import android.content.DialogInterface;
import android.view.WindowManager;

class CancelListener implements DialogInterface.OnClickListener {
    final NewFileDialogFragment dialog;

    CancelListener(NewFileDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dialog.getWindow().setSoftInputMode
            (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.dialog.dismiss();
    }
}
