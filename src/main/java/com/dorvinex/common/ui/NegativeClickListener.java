/*
 * Passes a dialog's negative-button click to the ConfirmDialogFragment's callback with that
 * fragment's dialogId, and does nothing while no callback is set.
 */
package com.dorvinex.common.ui;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment holder;

    NegativeClickListener(ConfirmDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (holder.callback != null) {
            holder.callback.onNegativeClick(holder.dialogId);
        }
    }
}
