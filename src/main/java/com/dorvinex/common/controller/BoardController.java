package com.dorvinex.common.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import app.chess.util.BoardDefaults;
import app.chess.util.ColorRes;
import chess.game.Engine;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.EcoClassifier;

/**
 * Holds the board state. One shared instance is kept through getInstance.
 */
public class BoardController {

    /**
     * Returns getToPlay() of the shared current game. Throws when no game is set.
     */
    public static int currentMoveNumber() {
        return PgnGameUtil.currentGame.getPosition().getToPlay();
    }

    public boolean boardFlipped;
    public byte highlightMode;
    /**
     * -1 means no square is selected.
     */
    public int selectedSquare = -1;
    public int boardX;
    public int boardY;
    public String[] pieceNames;

    @Deprecated
    public void warnIfNoGame() {
        if (PgnGameUtil.currentGame == null)
            Log.w("BoardController", "Game is null");
    }

    /**
     * @param full whether to use the full piece names instead of the short ones
     */
    public void setPieceNames(boolean full) {
        if (full)
            pieceNames = BoardDefaults.pieceNamesFull;
        else
            pieceNames = BoardDefaults.pieceNamesShort;
    }

    private void loadEcoAsync(Context context) {
        BackgroundEcoLoader backgroundEcoLoader = new BackgroundEcoLoader(this,context);
        backgroundEcoLoader.start();
    }

    public EcoClassifier ecoClassifier;

    public static BoardController instance;
    public SpannableStringBuilder commentText = new SpannableStringBuilder();
    public SpannableStringBuilder moveText = new SpannableStringBuilder();

    /**
     * The colours are read first. With asynchronous loading, ecoClassifier may still be null after the
     * constructor returns.
     */
    protected BoardController(Context context, boolean loadEcoAsync) {
        commentColor = context.getResources().getColor(ColorRes.comment_highlight);
        moveNotationColor = context.getResources().getColor(ColorRes.move_notation_highlight);

        if(loadEcoAsync)
            loadEcoAsync(context);
    }

    /**
     * Lazy and unsynchronized. The first caller's context and flag are used, and later arguments
     * are ignored.
     */
    public static BoardController getInstance(Context context,boolean loadEcoAsync) {
        if (instance == null)
            instance =new BoardController(context,loadEcoAsync);
        return instance;
    }

    /**
     * Interpret a user board touch according to board index and piece color constraints
     *
     * @return 1 moved, 2 illegal move, 3 promoting
     */
    public int onBoardTouch(int toX, int toY, byte[] board, int fromX, int fromY, Engine game) {

        // The touched squares become board indices using the flip state. They are stored
        // even when the move later fails.
        int[] xy = PgnGameUtil.toBoardIndices(boardFlipped, toX, toY, fromX, fromY);
        int fromSquare = xy[0];
        int toSquare = xy[1];

        this.boardX = fromSquare;
        this.boardY = toSquare;

        try {
            // A promotion returns 3 before any move is made.
            if (BoardUtils.isPromotingPawn(fromX, fromY, toY, board, boardFlipped)) {
                return 3;
            }
            Move mv = game.getLastMove();
            boolean stepReversible = PgnGameUtil.isStepReversible(game);
            // With the preference on and the last step reversible, the last move is taken back and
            // replayed before the new move is applied.
            if ((mv != null)
                    && PgnGameUtil.allowReorder // pref
                    && stepReversible) {
                game.goBack();
                PgnGameUtil.applyMoveInGame(mv.getFrom(), mv.getTo(), mv.getPromotionPiece() - 4, game);
            }
            PgnGameUtil.applyMoveInGame(fromSquare, toSquare, -1, game);
            return 1;
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            return 2;
        }
    }

    protected int commentColor;
    protected int moveNotationColor;


}
