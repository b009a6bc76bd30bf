/*
 * MoveListener that, for each main-line move it is told about, appends a generated comment taken
 * from the comments map to the game's current comment. Variation moves and plies with no entry are
 * skipped.
 */
package com.dorvinex.analysis.autoanalysis;

import chess.game.Engine;
import com.dorvinex.common.views.MoveListener;

import galtetix.move.Move;

import java.util.Map;

class MoveCommentListener implements MoveListener {

    final AutoAnalysisController controller;
    final Engine game;
    final Map comments;
    int[] keyUseCounts;

    MoveCommentListener(AutoAnalysisController controller, Engine game, Map comments) {
        this.controller = controller;
        this.game = game;
        this.comments = comments;
        this.keyUseCounts = AutoAnalysisController.allOnes();
    }

    @Override
    public void onVariationStart(int depth) {
    }

    @Override
    public void onVariationEnd(int depth) {
    }

    @Override
    public void onMove(Move move, char[] annotations, String preComment, String postComment,
                       int nag, int variationDepth) {
        Integer currentPly = game.getCurrentPly();
        // Entries are keyed by ply minus one as an Integer: at ply 5 the lookup key is 4.
        AutoAnalysisController.AnnotationEntry annotationEntry =
                (AutoAnalysisController.AnnotationEntry) comments.get(currentPly - 1);
        // Skip showing comments when move belongs to a custom variation
        if (annotationEntry == null || variationDepth != 0) {
            return;
        }
        // Post-increment: the first use of a key gets its start count and the next use gets one
        // more, so repeated keys move through pickVariant's variants.
        int variant = keyUseCounts[annotationEntry.key.ordinal()]++;
        String template = controller.pickVariant(controller.properties,
                annotationEntry.key.toString(), variant);
        String commentText = String.format(template,
                annotationEntry.move != null ? annotationEntry.move.trim() :
                        annotationEntry.move,
                annotationEntry.eval);
        String existingComment = game.getComment();
        // An existing comment is kept and the new text goes on a new line below it.
        if (existingComment != null) {
            game.setComment(existingComment + "\n" + commentText);
        } else {
            game.addComment(commentText);
        }
    }
}
