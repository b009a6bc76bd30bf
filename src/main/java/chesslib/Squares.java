/*
 * Converts between square indexes 0 to 63 and square names, with a1 as 0, the file in the low
 * three bits and the rank above them. Also gives promotion letters.
 */
package chesslib;

/**
 * Square names and UCI piece letters.
 */
public class Squares {

    /** Name of a square, e.g. 12 gives "e2". */
    public static String toSquareName(int square) {
        // Example: 12 & 7 = 4 gives 'e', and 12 >> 3 = 1 gives '2'.
        return "" + (char) ('a' + (square & 7)) + (char) ('1' + (square >> 3));
    }

    /** Index of a square name, e.g. "e2" gives 12; -1 for anything else. */
    public static int toSquareIndex(String name) {
        if (name == null || name.length() != 2) return -1;
        int file = name.charAt(0) - 'a', rank = name.charAt(1) - '1';
        // Example: "e2" has file 4 and rank 1, giving 1 * 8 + 4 = 12; "i1" has file 8 and gives
        // -1.
        return file >= 0 && file < 8 && rank >= 0 && rank < 8 ? rank * 8 + file : -1;
    }

    /** Letter of a promotion piece (1 knight .. 4 queen), upper case for White (0), lower case for Black (1). */
    public static String promotionSuffix(int piece, int color) {
        // The piece number indexes the string directly, so 1 gives N and 4 gives Q.
        String letter = String.valueOf(" NBRQ".charAt(piece));
        return color == 0 ? letter : letter.toLowerCase();
    }
}
