/*
 * Converts a ply count to a move number: plies 0 and 1 give 1, and ply 2 gives 2.
 */
package chess;

/**
 * Move-number arithmetic.
 */
public class ChessUtil {

    /** Number of the move played from the position at that ply: ply / 2 + 1. */
    public static int plyToMoveNumber(int ply) {
        return ply / 2 + 1;
    }
}
