/*
 * Turns a tap on the board into a chess action. The square comes from the lift point that
 * BoardTouchListener stored in boardTouchX and boardTouchY. detectClickType classifies the tap
 * against the current selection, and the switch then selects, moves, deselects or only announces.
 * Moves go through engineSession.handleMoveInput, and its status decides whether the notation and
 * board are reloaded and which uiHandler messages are cleared or sent. Accessibility announcements
 * follow each outcome when isAccessibilityEnabled is true.
 */
package com.dorvinex.analysis.ui;

import android.view.View;

import app.resources.StringResources;
import app.chess.util.StringRes;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.analysis.views.BoardView;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.AccessibilityAnnouncer;

class BoardClickListener implements View.OnClickListener {
    final BoardActivity activity;

    BoardClickListener(BoardActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Dividing by the square size gives the square. For example, with squareSize 60 a lift at
        // x 130, y 470 lands on col 2, row 7, which is board index 7*8+2 = 58. floor makes a point
        // left of or above the board negative, so the checks below reject it.
        int col = (int) Math.floor(activity.boardTouchX / activity.boardView.squareSize);
        int row = (int) Math.floor(activity.boardTouchY / activity.boardView.squareSize);
        if (col < 8 && row < 8 && col >= 0) {
            if (row < 0)
                return;
            BoardView boardView = activity.boardView;
            byte board[] = boardView.board;
            // fromCol and fromRow hold the square already selected, not the square just tapped.
            int fromCol = activity.selectedCol;
            int fromRow = activity.selectedRow;
            // With no board array the tap does nothing.
            if (board != null) {
                byte piece = board[row * 8 + col];
                final short cType = activity.detectClickType(piece, col, row);
                switch (cType) {
                    case 3: // piece of the side not to move
                        if (activity.isAccessibilityEnabled())
                            AccessibilityAnnouncer.sendAnnouncement(activity.getApplicationContext(), activity.getString(StringResources.acc_wrong_side));
                        break;
                    case 1: // select a piece
                        boardView.setHighlight(col, row);
                        if (activity.isAccessibilityEnabled())
                            boardView.announceForAccessibility(activity.getString(StringRes.acc_piece_selected, AccessibilityAnnouncer.describePiece(activity.getApplicationContext(), piece)));
                        break;
                    case 2: // move the selected piece here
                        // This branch is taken when both the tapped square and the selected square
                        // hold a code whose last decimal digit is 6. If the game already has
                        // moves, a null move is added, notation and board are reloaded,
                        // onRightClick is called and the selection is cleared. In every case
                        // handleMoveInput is skipped.
                        boolean promoteMove = piece % 10 == 6 && board[fromRow * 8 + fromCol] % 10 == 6;
                        if (promoteMove) {
                            if (!PgnGameUtil.currentGame.getGame().isEmpty()) {
                                activity.pendingOverwrite = true;
                                activity.engineSession.addNullMove(activity, activity.analysisService);
                                activity.loadNotationHtml();
                                activity.updateBoardState();
                                activity.onRightClick(null);
                                activity.clearSelection();
                            }
                            break;
                        }
                        int engineStatus = activity.engineSession.handleMoveInput(col, row, board, fromCol, fromRow, activity, activity.analysisService);
                        // Coordinates are joined without separators. For example, col 4, row 3
                        // from col 4, row 1 logs as make move 4341.
                        StoreUtils.logToCrashlytics("make move " + col + row + fromCol + fromRow + " ply " + PgnGameUtil.currentGame.getPlyCount() + " lm " + PgnGameUtil.currentGame.getLastMove());
                        // Status 3 and status 1 both set pendingOverwrite and cancel pending
                        // message 12. Only status 3 posts message 10, and only status 1 reloads
                        // notation and board here. Any other status clears the selection and
                        // announces an invalid move.
                        if (engineStatus == 3) {
                            activity.postRefreshDelayed();
                            BoardActivity.uiHandler.removeMessages(12);
                            BoardActivity.uiHandler.sendEmptyMessage(10);
                            activity.pendingOverwrite = true;
                        } else if (engineStatus == 1) {
                            BoardActivity.uiHandler.removeMessages(12);
                            activity.loadNotationHtml();
                            activity.updateBoardState();
                            activity.postRefreshDelayed();
                            activity.pendingOverwrite = true;
                        } else {
                            activity.clearSelection();
                            if (activity.isAccessibilityEnabled()) {
                                boardView.announceForAccessibility(activity.getString(StringRes.acc_invalid_move));
                                // The deselection message describes the piece on the previously
                                // selected square, not the tapped one.
                                boardView.announceForAccessibility(activity.getString(StringRes.acc_piece_deselected, AccessibilityAnnouncer.describePiece(activity.getApplicationContext(), board[fromRow * 8 + fromCol])));
                            }
                        }
                        break;
                    case 4: // deselect the selected piece
                        activity.clearSelection();
                        if (activity.isAccessibilityEnabled())
                            boardView.announceForAccessibility(activity.getString(StringRes.acc_piece_deselected, AccessibilityAnnouncer.describePiece(activity.getApplicationContext(), piece)));
                        break;
                }
            }
        }
    }
}
