package com.dorvinex.common.puzzles;

import android.os.Handler;

import galtetix.pgn.PGNSyntaxError;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.BoardUtils;
import chess.game.Engine;

import java.io.IOException;

/**
 * Replays the scripted line from puzzle.fen. mistakes and finished are written by PuzzleMoveTask.
 */
public class PuzzleController implements PuzzleLogic {

    private int startPly;
    Engine game;
    final PuzzleView view;
    private char sideToMove;
    int mistakes;
    boolean finished;

    public PuzzleController(PuzzleView view, PuzzleVO puzzle) {
        this.view = view;
        try {
            game = buildGame(puzzle);
            game.gotoStart();
            // Also stored in PgnGameUtil.currentGame, which is shared beyond this controller.
            PgnGameUtil.currentGame = game;
            startPly = game.getPosition().getToPlay();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        }
        // A puzzle that can't be read leaves game null, and the screen closes.
        if (game != null)
            loadPosition();
    }

    final void loadPosition() {
        byte[] bytes = PgnGameUtil.fenToPieceBytes(game.getPosition().toFen());
        // A start value of 1 shows the board rotated and the view flipped.
        if (startPly == 1) {
            bytes = BoardUtils.rotate180(bytes);
            view.setFlipped(true);
        }
        view.setPosition(bytes);
        setSideToMove(game);
    }

    public boolean isPuzzleOngoing() {
        // Ongoing only while getToPlay() still equals its starting value and the puzzle is not finished.
        return game.getPosition().getToPlay() == startPly && !finished;
    }

    private void setSideToMove(Engine game) {
        this.sideToMove = game.getNextMoveChar();
    }

    public void scheduleReply() {
        // The no-argument Handler binds to the calling thread's Looper, so call this from the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new PuzzleMoveTask(this), 500L);
    }

    boolean isUserTurn(char ptm) {
        return ptm == sideToMove;
    }

    private Engine buildGame(PuzzleVO puzzle) throws IOException, PGNSyntaxError {
        // Wraps the puzzle in minimal PGN: placeholder tags, puzzle.fen as FEN, result "*", and
        // puzzle.moves as movetext.
        return PgnGameUtil.parseGameFromText(String.format(
                "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[FEN \"%s\"]\n[Result \"%s\"]\n\n%s\n",
                puzzle.fen, "*", puzzle.moves));
    }
}
