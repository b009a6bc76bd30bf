/*
 * Turns a tap on the board into a square by taking the floor of fragment.touchX and
 * fragment.touchY divided by boardView.squareSize, then passes the square and the selected piece's
 * tag to controller.placePiece.
 */
package com.dorvinex.common.positionsetup;

import android.view.View;

class BoardClickListener implements View.OnClickListener {
    final PositionSetupFragment fragment;

    BoardClickListener(PositionSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int x = (int) Math.floor(fragment.touchX / fragment.boardView.squareSize);
        int y = (int) Math.floor(fragment.touchY / fragment.boardView.squareSize);
        // Taps outside the 8×8 grid, including negative positions, place nothing.
        if (x < 8 && y < 8 && x >= 0 && y >= 0) {
            String pieceTag = (String) fragment.selectedPiece.getTag();
            fragment.controller.placePiece(x, y, pieceTag);
        }
    }
}
