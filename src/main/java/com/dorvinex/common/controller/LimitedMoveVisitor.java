/*
 * Copies part of a traversed game into targetGame. Once startGame's current node index reaches
 * startPly, each later non-null move is played on targetGame's position, and its pre-move comment,
 * NAGs and post-move comment are set after it. Variation starts and ends are passed on to
 * targetGame at all times, including before copying has begun.
 */
package com.dorvinex.common.controller;

import galtetix.move.IllegalMoveException;

import chess.game.Engine;
import chess.game.MoveVisitor;

final class LimitedMoveVisitor implements MoveVisitor {
    final Engine startGame;
    final int startPly;
    final Engine targetGame;
    boolean started;

    LimitedMoveVisitor(Engine g, int startPly, Engine targetGame) {
        this.startGame = g;
        this.startPly = startPly;
        this.targetGame = targetGame;
        this.started = false;
    }

    @Override
    public void onMove(galtetix.move.Move move, char[] nags,
                       String commentBefore, String commentAfter, int moveNo, int variationDepth) {

        // started is never set back to false, so once the threshold is passed, later moves are
        // copied even if the index falls below startPly again.
        if (this.startGame.getCurrentNodeIndex() >= this.startPly) {
            started = true;
        }

        if (move == null || !started) {
            return;
        }

        // An illegal move is printed, and its comments and NAGs are still applied to targetGame.
        try {
            this.targetGame.getPosition().playMove(move);
        } catch (IllegalMoveException e) {
            e.printStackTrace();
        }

        if (commentBefore != null) {
            this.targetGame.setPreMoveComment(commentBefore);
        }

        if (nags != null) {
            for (int i = 0; i < nags.length; i++) {
                targetGame.addNag(nags[i]);
            }
        }

        if (commentAfter != null) {
            this.targetGame.setPostMoveComment(commentAfter);
        }
    }

    @Override
    public void onVariationStart(int variationDepth) {
        this.targetGame.startVariation();
    }

    @Override
    public void onVariationEnd(int variationDepth) {
        this.targetGame.endVariation();
    }
}
