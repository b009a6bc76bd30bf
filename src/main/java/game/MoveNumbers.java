/*
 * Formats ply counts as PGN move numbers; plies 22 and 23 both give "12".
 */
package game;

/**
 * Move numbers as written in PGN movetext.
 */
public class MoveNumbers {

    /** Number of the move played from the position at that ply, e.g. ply 22 gives "12". */
    public static String format(int ply) {
        return String.valueOf(ply / 2 + 1);
    }
}
