/*
 * Plays each visited move on replayGame's position and ignores NAGs, comments and variation
 * boundaries.
 */
package com.dorvinex.common.controller;

import galtetix.move.IllegalMoveException;

import chess.game.Engine;
import chess.game.MoveVisitor;

final class MoveReplayVisitor implements MoveVisitor {
    final Engine replayGame;
    final Engine otherGame;

    MoveReplayVisitor(Engine replayGame, Engine g) {
        this.replayGame = replayGame;
        this.otherGame = g;
    }

    @Override
    public void onMove(galtetix.move.Move move, char[] nags,
                       String specialMoveInfo, String comment,
                       int halfMoveNumber, int variationDepth) {
        // An illegal move is printed and the replay goes on with the next move; a null move is
        // passed to playMove as it is.
        try {
            this.replayGame.getPosition().playMove(move);
        } catch (IllegalMoveException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVariationEnd(int i) {
    }

    @Override
    public void onVariationStart(int i) {
    }
}
