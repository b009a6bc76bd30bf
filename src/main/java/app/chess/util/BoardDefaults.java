package app.chess.util;

import java.util.regex.Pattern;

/**
 * Fixed data of the boards: square names, piece letters, the colours of the plain boards, the
 * piece pictures and fonts, the start position, the packages of the app family and the pattern of
 * the move links in the notation page.
 */
public final class BoardDefaults {

    /** This app, its paid version, the maker's other app and the companion app that takes PGN. */
    public static final char[] APP_PACKAGE = "com.dorvinex.analysis".toCharArray();
    public static final char[] proPackageName = "com.dorvinex.analysis.paid".toCharArray();
    public static final char[] FC_APP_PACKAGE = "com.dorvinex.fcapp".toCharArray();
    public static final char[] COMPANION_PACKAGE = "com.dorvinex.companion".toCharArray();

    /** FEN letter of each piece type, 1 pawn to 6 king; 0 is an empty square. */
    public static final String[] PIECE_NAMES = {" ", "P", "N", "B", "R", "Q", "K"};
    public static final String[] pieceNamesFull = {"", "Pawn", "Knight", "Bishop", "Rook", "Queen", "King"};
    public static final String[] pieceNamesShort = {"", "P", "N", "B", "R", "Q", "K"};

    /**
     * Square names in board order, row 0 holding the eighth rank (a8 ... h8, a7 ... h1), and the
     * same turned by 180 degrees (h1 ... a1, h2 ... a8).
     */
    public static final String[] NOTATION_SYMBOLS = squareNames(false);
    public static final String[] NOTATION_SYMBOLS_ALT = squareNames(true);
    public static final String[] squareNames = NOTATION_SYMBOLS;
    public static final String[] flippedSquareNames = NOTATION_SYMBOLS_ALT;

    /** Square colours of the 8 plain boards; board 5 is white with hatched dark squares. */
    public static final int[] lightSquareColors = {0xFFF0D9B5, 0xFFEEEED2, 0xFFDEE3E6, 0xFFE0E0E0,
            0xFFE0F2F1, 0xFFFFFFFF, 0xFFE3F2FD, 0xFFFFCE9E};
    public static final int[] darkSquareColors = {0xFFB58863, 0xFF769656, 0xFF8CA2AD, 0xFF9E9E9E,
            0xFF4DB6AC, 0xFF6D6D6D, 0xFF64B5F6, 0xFFD18B47};
    public static final int[] lightColors = lightSquareColors;
    public static final int[] darkColors = darkSquareColors;
    /** Only their length counts: the number of plain boards before the picture boards. */
    public static final int[] colorThemes = darkSquareColors;
    public static final int[] boardColors = darkSquareColors;
    public static final String[] borderColors = {"#8B5A2B", "#4E6B3A", "#5F7682", "#6E6E6E",
            "#2E7D73", "#444444", "#1E88E5", "#A0622D"};
    public static final String[] tinyBorderColors = {"#6B4423", "#3C5230", "#4A5D66", "#555555",
            "#24635B", "#333333", "#1565C0", "#7F4E22"};
    public static final String[] veryLightColors = {"#FAF0E0", "#F7F7EC", "#F0F3F5", "#F2F2F2",
            "#F0FAF9", "#FFFFFF", "#F3F9FE", "#FFEBD6"};

    /** Piece pictures in BaseBoardView.getPieceImageIndex order: white K Q R B N P, then black. */
    public static final int[] pieceImageIds = {DrawableResIds.wk, DrawableResIds.wq, DrawableResIds.wr,
            DrawableResIds.wb, DrawableResIds.wn, DrawableResIds.wp, DrawableResIds.bk, DrawableResIds.bq,
            DrawableResIds.br, DrawableResIds.bb, DrawableResIds.bn, DrawableResIds.bp};
    public static final int[] pieceBitmapIds = pieceImageIds;

    /** Font of each piece style of array_piece_styles (4 and 5 are pictures and use the first). */
    public static final String[] fontNames = {"ChessCases.ttf", "ChessCases.ttf", "ChessCases.ttf",
            "ChessCases.ttf", "ChessCases.ttf", "ChessCases.ttf"};
    public static final String[] fontAssets = fontNames;
    public static final String[] pieceFonts = fontNames;
    public static final String[] typefaceNames = fontNames;

    /** The start position, 64 squares from a8 to h1 (10 + type white, 20 + type black). */
    public static final byte[] startPosition = {
            24, 22, 23, 25, 26, 23, 22, 24,
            21, 21, 21, 21, 21, 21, 21, 21,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            11, 11, 11, 11, 11, 11, 11, 11,
            14, 12, 13, 15, 16, 13, 12, 14};
    public static final byte[] defaultBoard = startPosition;
    public static final byte[] initialBoard = startPosition;
    public static final byte[] sampleBoard = startPosition;

    /** A move link of the notation page, "/gtm(12)"; group 1 is the node. */
    public static final Pattern nodePattern = Pattern.compile("gtm\\((-?\\d+)\\)");

    private static String[] squareNames(boolean turned) {
        String[] names = new String[64];
        for (int i = 0; i < 64; i++) {
            int square = turned ? 63 - i : i;
            names[i] = String.valueOf((char) ('a' + square % 8)) + (8 - square / 8);
        }
        return names;
    }

    private BoardDefaults() {
    }
}
