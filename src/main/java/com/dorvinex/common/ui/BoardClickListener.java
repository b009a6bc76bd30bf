/*
 * Turns a click on the board into a square, using the point BoardTouchListener stored, and asks
 * the activity what the tap means. It then highlights the square, clears the highlight, or hands
 * the move to the board controller, whose result 3 starts the promotion dialog through message 10.
 */
package com.dorvinex.common.ui;

import android.view.View;

import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.views.ParentBoardView;

class BoardClickListener implements View.OnClickListener {
    final ParentBoardActivity activity;

    BoardClickListener(ParentBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pieceSize = activity.getBoardView().pieceSize;
        int pad = 0;
        // Only a NewBaseBoardView centres the 8x8 grid; e.g. width 840 and pieceSize 100 give pad
        // (840 - 800) / 2 = 20.
        if (activity.getBoardView() instanceof NewBaseBoardView)
            pad = (activity.getBoardView().getWidth() - 8 * pieceSize) / 2;
        // lastTouchX is a float, so this is not integer division; e.g. x 275, pad 20 and size 100
        // give floor(2.55) = 2.
        int selRank = (int) Math.floor((activity.lastTouchX - pad) / pieceSize);
        int selFile = (int) Math.floor((activity.lastTouchY - pad) / pieceSize);
        if (selRank >= 8 || selFile >= 8 || selRank < 0 || selFile < 0)
            return;

        ParentBoardView boardView = activity.getBoardView();
        byte[] board = boardView.board;
        int squareAction = activity.handleSquareTap(board[selRank + 8 * selFile], selRank, selFile);

        // Results 0 and 3 from handleSquareTap leave the board as it is.
        switch (squareAction) {
        case 4:
            activity.getBoardView().clearHighlight();
            break;
        case 1:
            boardView.setHighlight(selRank, selFile);
            break;
        case 2:
            int moveAction = activity.settings.onBoardTouch(selRank, selFile, board, activity.selectedRank, activity.selectedFile,
                    PgnGameUtil.currentGame);
            if (moveAction == 3) {
                ParentBoardActivity.boardHandler.sendEmptyMessage(10);
            } else {
                if (moveAction == 1) {
                    activity.updateBoard();
                    activity.updateUi();
                } else {
                    activity.getBoardView().clearHighlight();
                }
            }
            break;
        }
    }
}
