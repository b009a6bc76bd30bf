package game.listener;

import galtetix.move.Move;

/**
 * Receives a walk through a game: each move in PGN order and the start and end of each variation.
 */
public interface MoveListener {

    /** A move with its NAGs (or null), comments before and after it (or null), the ply before it and its variation depth. */
    void onMove(Move move, char[] nags, String commentBefore, String commentAfter, int ply, int depth);

    /** A variation branching off a line of the given depth starts. */
    void onVariationStart(int depth);

    /** A variation branching off a line of the given depth ends. */
    void onVariationEnd(int depth);
}
