/*
 * Saves the state of the piece style dialog's can't-see-pieces checkbox under the "csepie"
 * preference, the same key PieceStyleDialogFragment reads to set the box when it opens.
 */
package com.dorvinex.common.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.dorvinex.common.util.SharedPrefsCompat;

class CannotSeePiecesListener implements CompoundButton.OnCheckedChangeListener {
    final PieceStyleDialogFragment fragment;
    final SharedPreferences preferences;

    CannotSeePiecesListener(PieceStyleDialogFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("csepie", isChecked);
        // Each toggle is written at once; nothing waits for the dialog to close.
        SharedPrefsCompat.applyPreferences(editor);
    }
}
