/*
 * Gives FEN text for a Position by delegating to Position.toFen().
 */
package galtetix.position;

/**
 * FEN text of positions.
 */
public class FEN {

    /** The six-field FEN of the position. */
    public static String toFen(Position position) {
        return position.toFen();
    }
}
