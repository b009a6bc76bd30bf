/*
 * Defines the callbacks of a game walk. The walk calls only appendMove, startVariation and
 * endVariation, whose defaults forward to the matching on* methods, and those do nothing by
 * default. An implementation may override either set, but overriding an append, start or end
 * method bypasses the matching on* method.
 */
package chess.game;

import galtetix.move.Move;

/**
 * Visits a game move by move (see Engine.traverse). The walk calls appendMove, startVariation and
 * endVariation; by default these pass on to onMove, onVariationStart and onVariationEnd, so an
 * implementer overrides either set.
 */
public interface MoveVisitor {

    /** A move with its NAGs (or null), comments before and after it (or null), the ply before it and its variation depth. */
    default void onMove(Move move, char[] nags, String commentBefore, String commentAfter, int ply, int depth) {
    }

    /** A variation branching off a line of the given depth starts. */
    default void onVariationStart(int depth) {
    }

    /** A variation branching off a line of the given depth ends. */
    default void onVariationEnd(int depth) {
    }

    /** Same as onMove; the walk calls this one. */
    default void appendMove(Move move, char[] nags, String commentBefore, String commentAfter, int ply, int depth) {
        // This forwarding is what connects the walk to onMove.
        onMove(move, nags, commentBefore, commentAfter, ply, depth);
    }

    /** Same as onVariationStart; the walk calls this one. */
    default void startVariation(int depth) {
        onVariationStart(depth);
    }

    /** Same as onVariationEnd; the walk calls this one. */
    default void endVariation(int depth) {
        onVariationEnd(depth);
    }
}
