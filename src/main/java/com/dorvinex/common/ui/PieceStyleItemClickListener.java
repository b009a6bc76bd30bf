/*
 * Item-click handler for PieceStyleDialogFragment's list: it builds a result Intent and delivers
 * it by calling the parent fragment's onActivityResult directly, then dismisses the dialog.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the chosen piece style (the row position) to the parent fragment as a request code 1
 * result under "kpin", then closes the dialog.
 */
class PieceStyleItemClickListener implements AdapterView.OnItemClickListener {
    final PieceStyleDialogFragment dialog;

    PieceStyleItemClickListener(PieceStyleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("kpin", position);
        // The call bypasses the framework, so the dialog has to be shown as a child fragment;
        // otherwise getParentFragment() is null and this throws.
        dialog.getParentFragment().onActivityResult(1, Activity.RESULT_OK, result);
        // The result is delivered before dismiss(), so the parent handles the choice first.
        dialog.dismiss();
    }
}
