/*
 * Holds the board being edited as a byte array indexed 8*y+x, together with a move number, and
 * pushes each change to the view. loadFen is the main entry point: it parses the FEN into bytes,
 * optionally rotates them, resets the controls, and takes the move number, side to move and
 * castling flags from a Position. placePiece edits one square. Outside assist mode a repeat tap
 * toggles the piece off; in assist mode cyclePieceValue cycles the value with a streak counter.
 * Each placement is announced when accessibility is on, and the board is marked modified.
 */
package com.dorvinex.common.positionsetup;

import android.content.Context;
import android.text.TextUtils;

import app.chess.util.DrawableResIds;
import app.chess.util.StringRes;
import galtetix.position.Position;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtils;

public class PositionSetupPresenter implements PositionSetupMarker {

    private final Context context;
    /**
     * When true, placePiece picks the value through cyclePieceValue instead of toggling.
     */
    private boolean assistMode;
    private final PositionSetupView view;
    /**
     * Set true by placePiece, mirrorBoard, redrawBoard and the two reset methods, and never
     * cleared here; loadFen alone leaves it unchanged.
     */
    private boolean modified;
    /**
     * Null until loadFen runs, so placePiece and mirrorBoard, which index or transform it, need a
     * prior load.
     */
    private byte[] boardBytes;
    private int moveNumber = 1;
    /**
     * Counts assist-mode taps in a row; cyclePieceValue clears the square when the count reaches
     * 3.
     */
    private int streak;
    /**
     * Pairs each piece code with its drawable. drawableFor scans this table in order.
     */
    private static final Integer [] [] PIECE_DRAWABLES = new Integer [] [] {
            {16, DrawableResIds.wk},{15, DrawableResIds.wq},{14, DrawableResIds.wr},
            {13, DrawableResIds.wb},{12, DrawableResIds.wn},{11, DrawableResIds.wp},
            {26, DrawableResIds.bk},{25, DrawableResIds.bq},{24, DrawableResIds.br},
            {23, DrawableResIds.bb},{22, DrawableResIds.bn},{21, DrawableResIds.bp}};

    public PositionSetupPresenter(PositionSetupView view, Context context) {
        this.view = view;
        this.context = context;
    }

    private boolean isAccessibilityOn() {
        return AccessibilityAnnouncer.canAnnounce(context);
    }

    /**
     * Values outside 1..200 fall back to 1, so previousMove from 1 gives 0 and resets to 1, and
     * nextMove from 200 gives 201 and also resets to 1.
     */
    private void clampMoveNumber() {
        if (moveNumber <= 0 || moveNumber > 200) {
            moveNumber = 1;
        }
        view.setMoveNumber(moveNumber);
    }

    public void loadFen(String fen, boolean reverseBoard) {
        boardBytes = PgnGameUtil.fenToPieceBytes(fen);
        if (reverseBoard) {
            boardBytes = BoardUtils.rotate180(boardBytes);
        }
        view.setBoardBytes(boardBytes);
        view.resetControls();
        Position position = new Position(fen, false);
        // Worked: getPly() of 0 or 1 gives 1, 2 gives round(1.5)=2, and 3 gives 2.
        moveNumber = (int) Math.round((((double)position.getPly() + 1)/2.0));
        view.setMoveNumber(moveNumber);
        // A zero getToPlay() is shown as white to move.
        view.setWhiteToMove(position.getToPlay() == 0);
        view.setCastlingFlags(castlingFlags(position));
    }

    public void resetStreak(int streak) {
        this.streak = 0;
    }

    public void setStartPosition(boolean reverseBoard) {
        String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        loadFen(fen, reverseBoard);
        modified = true;
    }

    public void redrawBoard() {
        view.setBoardBytes(boardBytes);
        modified = true;
    }

    public void setEmptyPosition(boolean reverseBoard) {
        loadFen("8/8/8/8/8/8/8/8 w KQkq - 0 1", reverseBoard);
        modified = true;
    }

    public void nextMove() {
        moveNumber++;
        clampMoveNumber();
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Stores the value without clamping it or updating the view; the range check runs only on the
     * next nextMove or previousMove.
     */
    public void setMoveNumber(int moveNumber) {
        this.moveNumber = moveNumber;
    }

    private boolean[] castlingFlags(Position position) {
        int castles = position.getCastlingRights();
        boolean[] castlingInfo = new boolean[4];
        // Bits 2, 1, 8 and 4 of getCastlingRights map to indexes 0, 1, 2 and 3 in that order.
        if ((castles & 2) != 0) {
            castlingInfo[0] = true;
        }
        if ((castles & 1) != 0) {
            castlingInfo[1] = true;
        }
        if ((castles & 8) != 0) {
            castlingInfo[2] = true;
        }
        if ((castles & 4) != 0) {
            castlingInfo[3] = true;
        }
        return castlingInfo;
    }

    public void placePiece(int x, int y, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Byte.parseByte throws NumberFormatException for a tag that is not a number in
            // -128..127.
            byte pieceId = Byte.parseByte(tag);
            final int offset = (8 * y) + x;
            byte occupant = boardBytes[offset];
            if (assistMode) {
                pieceId = cyclePieceValue(pieceId, occupant);
            } else if (pieceId == boardBytes[offset]) {
                pieceId = 0;
            }
            if (isAccessibilityOn()) {
                if (pieceId == 0) {
                    AccessibilityAnnouncer.sendAnnouncement(context, context.getString(StringRes.acc_piece_cleared));
                } else {
                    AccessibilityAnnouncer.sendAnnouncement(context, context.getString(StringRes.acc_piece_placed,
                            AccessibilityAnnouncer.describePiece(context, pieceId)));
                }
            }
            // The announcement above uses the final value, so it reports what is actually stored
            // here.
            boardBytes[offset] = pieceId;
            view.setBoardSquare(x, y);
            modified = true;
        }
    }

    private byte cyclePieceValue(byte selectedId, byte occupant) {
        byte pieceId;
        // True when both codes share the last decimal digit, e.g. 13 and 23 (both end in 3); an
        // empty square (0) matches only codes ending in 0.
        boolean insert = ((selectedId % 10) == (occupant % 10));
        if (assistMode) {
            streak++;
        }
        if (insert) {
            // Trace from an empty square with selectedId 13: the first tap sets streak to 1 and
            // places 13, the second tap makes streak 2 and shifts the code by ±10 depending on
            // isWhite, and the third tap makes streak 3, clears the square and resets streak to 0.
            if (streak == 3) {
                pieceId = 0;
                streak = 0;
            } else {
                if (BoardUtils.isWhite(occupant)) {
                    if (selectedId <= 16) {
                        pieceId = (byte) (selectedId + 10);
                    } else {
                        return selectedId;
                    }
                } else {
                    if (selectedId >= 21) {
                        pieceId = (byte) (selectedId - 10);
                    } else {
                        return selectedId;
                    }
                }
            }
        } else {
            pieceId = selectedId;
            // Only an empty square restarts the streak at 1; replacing a different piece leaves
            // the count running.
            if (occupant == 0) {
                streak = 1;
            }
        }
        return pieceId;
    }

    public void previousMove() {
        moveNumber--;
        clampMoveNumber();
    }

    /**
     * The flipped, and optionally rotated, array becomes the stored board, so later placePiece
     * offsets refer to the new layout.
     */
    public void mirrorBoard(boolean reverseBoard) {
        byte [] b = BoardUtils.flipVertically(boardBytes);
        if (reverseBoard) {
            b = BoardUtils.rotate180(b);
        }
        view.setBoardBytes(b);
        modified = true;
        boardBytes = b;
    }

    /**
     * Linear scan of PIECE_DRAWABLES; any code not in the table, including 0, returns -1.
     */
    public int drawableFor(int code) {
        for (Integer [] pc: PIECE_DRAWABLES) {
            if (pc[0] == code) {
                return pc[1];
            }
        }
        return -1;
    }
}
