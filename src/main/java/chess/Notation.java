/*
 * Turns square indexes and SAN disambiguation codes into text, and hands square naming on to
 * Squares.
 */
package chess;

import chesslib.Squares;

/**
 * Square and coordinate names for spoken and written moves.
 */
public class Notation {

    /** Name of a square, e.g. 28 gives "e4". */
    public static String squareName(int square) {
        return Squares.toSquareName(square);
    }

    /** Text of a SAN disambiguation as given by Move.getDisambiguation(): 0-7 a file letter, 8-15 a rank digit, 16-79 a square. */
    public static String coordinate(int disambiguation) {
        // Example: 17 gives squareName(1), which is "b1".
        if (disambiguation >= 16) return squareName(disambiguation - 16);
        // Example: 10 gives '1' + 2, which is "3".
        if (disambiguation >= 8) return String.valueOf((char) ('1' + disambiguation - 8));
        // Example: 4 gives "e".
        return String.valueOf((char) ('a' + disambiguation));
    }
}
