/*
 * When its view is clicked, opens a PieceStyleDialogFragment with the tag "psdf" in the board
 * theme fragment's child fragment manager.
 */
package com.dorvinex.common.ui;

import android.view.View;

class PieceStyleClickListener implements View.OnClickListener {
    final BoardThemeFragment fragment;

    PieceStyleClickListener(BoardThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PieceStyleDialogFragment f = new PieceStyleDialogFragment();
        f.show(fragment.getChildFragmentManager(), "psdf");
    }
}
