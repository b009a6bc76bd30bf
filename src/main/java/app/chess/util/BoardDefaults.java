/*
 * Shares fixed tables between board drawing, notation and the package checks; nothing here is
 * computed at call time except the two square-name tables, which the static block fills once when
 * the class loads. Squares are indexed row * 8 + file with row 0 at the top, and a square code's
 * tens digit gives the side (1 white, 2 black) while its units digit gives the piece type that
 * indexes the name arrays. Several fields are second names for one array object, so every array
 * here is shared and a write through one name shows through all of them.
 */
package app.chess.util;

import java.util.regex.Pattern;

/**
 * Fixed tables the boards, the notation and the package checks share: board colours, piece
 * fonts and images, square names, the start position and the app packages.
 */
public class BoardDefaults {

    /** This app's package. */
    public static final char[] APP_PACKAGE = "com.dorvinex.analysis".toCharArray();
    /** The paid app's package. */
    public static final char[] proPackageName = "com.dorvinex.analysis.paid".toCharArray();
    /** The companion app that takes a PGN shared to it. */
    public static final char[] COMPANION_PACKAGE = "com.example.booknboard".toCharArray();
    /** The package whose support mail goes to the fcadmin address. */
    public static final char[] FC_APP_PACKAGE = "com.dorvinex.fc".toCharArray();

    /** FEN letters by piece type (units digit of a square code: 1 pawn .. 6 king). */
    public static final String[] PIECE_NAMES = {" ", "P", "N", "B", "R", "Q", "K"};
    /** Piece names by piece type, written out and as letters. */
    public static final String[] pieceNamesFull = {"", "pawn", "knight", "bishop", "rook", "queen", "king"};
    /**
     * The pawn entry is empty as in SAN, where a pawn move carries no piece letter; index 0 stands
     * for the empty square.
     */
    public static final String[] pieceNamesShort = {"", "", "N", "B", "R", "Q", "K"};

    /** Square names indexed row * 8 + file, row 0 being the eighth rank. */
    public static final String[] squareNames = new String[64];
    /** The same for the turned board. */
    public static final String[] flippedSquareNames = new String[64];
    /** Square names as engine moves give them, indexed like the boards; for the turned board. */
    public static final String[] NOTATION_SYMBOLS = squareNames;
    /**
     * Holds the flippedSquareNames array itself, not a copy, just as NOTATION_SYMBOLS holds
     * squareNames.
     */
    public static final String[] NOTATION_SYMBOLS_ALT = flippedSquareNames;

    static {
        // The tables are filled here, after the aliases above took their references, which works
        // because the aliases point at the same array objects. Example: index 0 (row 0, file 0)
        // gives "a8" in squareNames and "h1" in flippedSquareNames; index 63 gives "h1" and "a8".
        for (int row = 0; row < 8; row++) {
            for (int file = 0; file < 8; file++) {
                // 'a' + file is an int, so the cast back to char is needed, and the leading ""
                // makes each + build a string instead of adding numbers.
                squareNames[row * 8 + file] = "" + (char) ('a' + file) + (8 - row);
                flippedSquareNames[row * 8 + file] = "" + (char) ('h' - file) + (row + 1);
            }
        }
    }

    /** The start position, 10 plus type for white and 20 plus type for black, row 0 the eighth rank. */
    public static final byte[] startPosition = {
            24, 22, 23, 25, 26, 23, 22, 24,
            21, 21, 21, 21, 21, 21, 21, 21,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            11, 11, 11, 11, 11, 11, 11, 11,
            14, 12, 13, 15, 16, 13, 12, 14};
    /**
     * initialBoard and defaultBoard are the startPosition array itself, so code that starts a game
     * from any of them must copy it before moving pieces, or the start position changes
     * everywhere. Example: index 3 holds 25, black (2) queen (5) on d8, and index 59 holds 15, the
     * white queen on d1.
     */
    public static final byte[] initialBoard = startPosition;
    public static final byte[] defaultBoard = startPosition;
    /** A middle-game position that shows every piece, for the square highlight samples. */
    public static final byte[] sampleBoard = {
            24, 0, 23, 25, 26, 0, 0, 24,
            21, 21, 21, 0, 0, 21, 21, 21,
            0, 0, 22, 0, 0, 22, 0, 0,
            0, 0, 23, 0, 21, 0, 0, 0,
            0, 0, 13, 0, 11, 0, 0, 0,
            0, 0, 0, 0, 0, 12, 0, 0,
            11, 11, 11, 11, 0, 11, 11, 11,
            14, 12, 13, 15, 16, 0, 0, 14};

    /** Plain board themes: dark and light squares (the first eight entries of the colors array). */
    public static final int[] darkSquareColors = {0xFFB58863, 0xFF769656, 0xFF4B7399, 0xFF8C8C8C,
            0xFF56A0A0, 0xFF404040, 0xFF6A9FD0, 0xFF8B5A2B};
    /**
     * Entry i of these two int arrays and of the three string arrays below make up one theme, so
     * all five must keep eight entries in the same order. The ints are ARGB with full alpha 0xFF;
     * the strings are #rrggbb for parsing.
     */
    public static final int[] lightSquareColors = {0xFFF0D9B5, 0xFFEEEED2, 0xFFEAE9D2, 0xFFDCDCDC,
            0xFFD8F0F0, 0xFFFFFFFF, 0xFFE0F0FF, 0xFFE8C99B};
    /** Border and background colours of the plain themes, same order. */
    public static final String[] borderColors = {"#6b4226", "#4a6332", "#2c4a66", "#555555",
            "#2f6b6b", "#333333", "#3d6f9e", "#5c3a1a"};
    public static final String[] tinyBorderColors = {"#8b5a3c", "#5f7f40", "#3a6088", "#6e6e6e",
            "#3e8a8a", "#555555", "#5088c0", "#74492a"};
    public static final String[] veryLightColors = {"#f8e8d0", "#f4f8ea", "#eef2f8", "#f0f0f0",
            "#eefafa", "#ffffff", "#f0f8ff", "#f6e6cc"};

    /** Piece images, white king to pawn then black king to pawn. */
    public static final int[] pieceImageIds = {DrawableResIds.wk, DrawableResIds.wq, DrawableResIds.wr,
            DrawableResIds.wb, DrawableResIds.wn, DrawableResIds.wp, DrawableResIds.bk, DrawableResIds.bq,
            DrawableResIds.br, DrawableResIds.bb, DrawableResIds.bn, DrawableResIds.bp};

    /** Piece fonts by piece style (key_piece); styles 4 and 5 draw the piece images. */
    public static final String[] pieceFonts = {"fonts/chesscases.ttf", "fonts/chesscases_alpha.ttf",
            "fonts/chesscases_merida.ttf", "fonts/chesscases_symbols.ttf", "fonts/chesscases.ttf",
            "fonts/chesscases.ttf"};
    /**
     * A second name for pieceFonts; entries 4 and 5 repeat the first font because those styles
     * draw the piece images instead of glyphs.
     */
    public static final String[] typefaceNames = pieceFonts;

    /** A node number in the notation's links: "gtm(" the node ")". */
    public static final Pattern nodePattern = Pattern.compile("gtm\\((\\d+)\\)");
}
