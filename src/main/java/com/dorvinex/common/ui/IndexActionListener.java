package com.dorvinex.common.ui;

/**
 * Callbacks for the two buttons of a ConfirmDialogFragment, with the dialog's id.
 */
public interface IndexActionListener {
    void onPositiveClick(int dialogId);
    void onNegativeClick(int dialogId);
}
