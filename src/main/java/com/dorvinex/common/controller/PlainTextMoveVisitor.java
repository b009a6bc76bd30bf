package com.dorvinex.common.controller;

import chess.ChessUtil;
import chess.game.MoveVisitor;

/**
 * Move visitor that converts moves into plain PGN-like text.
 */
final class PlainTextMoveVisitor implements MoveVisitor {
    /**
     * Owned by the caller; this visitor only appends to it.
     */
    final StringBuilder builder;
    private boolean needsMoveNumber;

    PlainTextMoveVisitor(StringBuilder builder) {
        this.builder = builder;
        this.needsMoveNumber = true;
    }

    @Override
    public void onMove(galtetix.move.Move move, char[] nags, String commentBefore,
                       String commentAfter, int moveNo, int variationDepth) {
        if (move != null) {
            if (commentBefore != null) {
                builder.append('{').append(commentBefore).append('}').append(" ");
            }

            if (this.needsMoveNumber) {
                // A move where isWhite() is true gets "N. ", any other move gets "N... ", with N taken
                // from plyToMoveNumber(moveNo).
                if (move.isWhite()) {
                    builder.append((ChessUtil.plyToMoveNumber(moveNo))).append(".").append(" ");
                } else {
                    builder.append(ChessUtil.plyToMoveNumber(moveNo)).append("...").append(" ");
                }
            }

            builder.append(move.toString()).append(" ");
            if (nags != null) {
                for (int i = 0; i < nags.length; i++) {
                    // Nags are written as raw "$N" codes, not converted to symbols.
                    builder.append(String.valueOf('$')).append(String.valueOf((int) nags[i])).append(" ");
                }
            }

            if (commentAfter != null) {
                builder.append('{').append(commentAfter).append('}').append(" ");
            }

            // The next move needs a number after a move where isWhite() is false, or after any trailing
            // comment.
            this.needsMoveNumber = (!move.isWhite() || (commentAfter != null));
        }
    }

    @Override
    public void onVariationStart(int variationDepth) {
        builder.append(String.valueOf('('));
        // A number is forced on the first move inside a variation, and on the first move after it
        // ends.
        this.needsMoveNumber = true;
    }

    @Override
    public void onVariationEnd(int variationDepth) {
        builder.append(String.valueOf(')')).append(" ");
        this.needsMoveNumber = true;
    }


}
