/*
 * Base activity for a board screen whose subclasses supply the board view, the interactivity flag
 * and the UI refresh. Each resume attaches two listeners: a touch listener records where the
 * finger lifts, and a click listener maps that point to a square and calls handleSquareTap.
 * Selection state lives in selectedRank, selectedFile and bit 16 of settings.highlightMode. A move
 * that needs a promotion piece comes back through boardHandler as message 10, which opens dialog
 * 1, and the chosen item index completes the move in onClick. updateBoard then redraws the shared
 * PgnGameUtil.currentGame.
 */
package com.dorvinex.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import app.chess.util.AppUtils;
import app.chess.util.MiscResIds;
import app.resources.StringResources;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;

import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.views.ParentBoardView;

/**
 * Parent board activity. User piece interaction is handled through clicks on
 * the board view.
 */
public abstract class ParentBoardActivity extends AppCompatActivity implements DialogInterface.OnClickListener {

    /**
     * Square of the piece picked by the first tap; it only has meaning while bit 16 of
     * highlightMode is set.
     */
    int selectedFile;

    int selectedRank;

    /**
     * Written by BoardTouchListener on ACTION_UP and read by BoardClickListener, in view pixels.
     */
    float lastTouchX, lastTouchY;

    public static volatile Handler boardHandler = new DialogMessageHandler();;

    /**
     * Board controller which handles user interaction
     */
    public BoardController settings;

    /**
     * The last activity to run onCreate. DialogMessageHandler, showFen and updateBoard all go
     * through it.
     */
    static ParentBoardActivity instance;

    protected abstract ParentBoardView getBoardView();

    // show the position given as FEN on the board
    private void showFen(String fen) {
        byte[] bytes = PgnGameUtil.fenToPieceBytes(fen);

        // When the board is flipped the byte array is rotated 180 degrees, so the contents of
        // index 0 and index 63 trade places.
        if (settings.boardFlipped) {
            bytes = BoardUtils.rotate180(bytes);
        }

        // display
        instance.getBoardView().setBoard(bytes);
    }

    private void attachClickListener() {
        getBoardView().setOnClickListener((new BoardClickListener(this)));
    }

    private void attachTouchListener() {
        getBoardView().setOnTouchListener(new BoardTouchListener(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        settings = BoardController.getInstance(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached again on every resume and replace any set earlier on the same
        // view.
        setupListeners();
    }

    protected void setupListeners() {
        attachClickListener();
        attachTouchListener();
    }

    /**
     * Dialog 1, shown through boardHandler's message 10, asks for the piece of a promotion.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this).setTitle(StringResources.promote_to)
                    .setItems(MiscResIds.promote, this).create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * The chosen piece completes the promotion held in settings.boardX and boardY, which then
     * goes on like any other move.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the index of the chosen entry in the promote item array.
            PgnGameUtil.applyMoveInGame(settings.boardX, settings.boardY, which, PgnGameUtil.currentGame);
            updateBoard();
            updateUi();
        } catch (IllegalMoveException e) {
            getBoardView().clearHighlight();
        }
    }

    protected abstract boolean isInteractive();

    protected abstract void updateUi();

    public void updateBoard() {
        // Stays at -1, -1 when there is no game or no real last move, and is passed to
        // setHighlight unchanged.
        int[] coords = { -1, -1 }; // [0] -> rank, [1] -> file
        if (PgnGameUtil.currentGame != null) {
            settings.warnIfNoGame();
            galtetix.position.Position position = PgnGameUtil.currentGame.getPosition();
            Move m = position.getLastMove();
            if (m != null && !m.isNullMove())
                coords = PgnGameUtil.squareToCoords(m.getTo(), settings.boardFlipped);
            showFen(position.toFen());
        }
        instance.getBoardView().setHighlight(coords[0], coords[1]);
    }

    /**
     * Returns 0 when the board is not interactive or an empty square is tapped with nothing
     * selected, 1 to highlight a new selection, 2 to try a move from the selection, 3 for a piece
     * that fails the isOnPromotionRow check, and 4 when the selected square is tapped again to
     * deselect it.
     */
    short handleSquareTap(byte piece, int selRank, int selFile) {
        if (isInteractive()) {
            // square is already selected
            if (AppUtils.hasBits((byte) 16, settings.highlightMode)) {
                // clicked same piece to unselect
                if (this.selectedRank == selRank && this.selectedFile == selFile) {
                    this.settings.highlightMode = AppUtils.clearBits((byte) 16,
                            this.settings.highlightMode);
                    return 4;
                } else {
                    byte selectedPiece = getBoardView().board[this.selectedRank + 8 * this.selectedFile];
                    // A piece not of the selected piece's colour clears the selection and asks for
                    // a move; a piece of the same colour becomes the new selection and bit 16
                    // stays set.
                    if (!BoardUtils.sameColor(piece, selectedPiece)) {
                        // try to move piece
                        this.settings.highlightMode = AppUtils.clearBits((byte) 16,
                                this.settings.highlightMode);
                        return 2;
                    } else {
                        // next piece selection
                        this.selectedRank = selRank;
                        this.selectedFile = selFile;
                        return 1;
                    }
                }
            } else if (piece != 0) { // first selection
                if (BoardUtils.isOnPromotionRow(piece, BoardController.currentMoveNumber())) {
                    this.selectedRank = selRank;
                    this.selectedFile = selFile;
                    this.settings.highlightMode = AppUtils.orBits((byte) 16, this.settings.highlightMode);
                    return 1;
                }
                return 3;
            }
        }
        return 0;
    }
}
