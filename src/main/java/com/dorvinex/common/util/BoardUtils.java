/*
 * Helpers for a board held as 64 bytes, indexed rank * 8 + file, with tens digit colour (1 white,
 * 2 black) and units digit type. Boards are parsed from FEN and written back, turned with
 * rotate180 for black's view, and tested for colour and pawn promotion. Other helpers extract
 * quoted tag values, grade evaluations as symbols and give material values.
 */
package com.dorvinex.common.util;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;

public class BoardUtils {

    /**
     * Output index k takes input index 63 - k, so square 0 swaps with 63 and 9 with 54, in a new
     * array.
     */
    public static byte[] rotate180(byte[] first) {
        byte[] board = new byte[64];
        int row = 0;
        for (int i = 7; i >= 0; i--) {
            int col = 0;
            for (int j = 7; j >= 0; j--) {
                board[row * 8 + col] = first[i * 8 + j];
                col++;
            }
            row++;
        }
        return board;
    }

    /**
     * Output row r is input row 7 - r with files kept, so index 0 takes 56 and index 9 takes 49.
     */
    public static byte[] flipVertically(byte[] first) {
        byte[] board = new byte[64];
        int row = 0;
        for (int i = 7; i >= 0; i--) {
            int col = 0;
            for (int j = 0; j <= 7; j++) {
                board[row * 8 + col] = first[i * 8 + j];
                col++;
            }
            row++;
        }
        return board;
    }

    /**
     * Reads placement up to the first space. A slash starts the next rank at file 0, and a digit
     * skips that many files. Letters that AppUtils.pieceValue accepts get 20 added when lowercase
     * or 10 when uppercase; rejected letters are skipped without moving the file, and indexes past
     * 63 are dropped. When black is to move, the board is rotated.
     */
    public static byte[] boardFromFen(String line) {
        byte[] board = new byte[64];

        // Get the board part.
        char[] c = line.toCharArray();

        int r = 0;
        int f = 0;
        block:
        for (int i = 0; i < c.length; i++) {
            switch (c[i]) {
                case ' ':
                    i++;
                    char sideChar = c[i];
                    break block;
                case '/':
                    r++;
                    f = 0;
                    break;
                default:
                    if (AppUtils.isDigitChar(c[i])) {
                        f = f + Character. digit(c[i], 10);
                    } else {
                        int piece = AppUtils.pieceValue(c[i]);
                        if (piece != -1) {
                            int contiguous = r * 8 + f;
                            if (contiguous < 64) {
                                // handle upper case as white and lower case as black
                                if (Character.isLowerCase(c[i])) {
                                    piece += 20;
                                    board[contiguous] = (byte) piece;
                                } else {
                                    piece += 10;
                                    board[contiguous] = (byte) piece;
                                }
                            }
                            f++;
                        }
                    }
                    break;
            }
        }
        String side = sideToMoveFromFen(line);
        if ("Black".equals(side)) {
            board = rotate180(board);
        }
        return board;
    }

    /**
     * Chess symbols, a filled and an outline glyph for each of bishop, knight, king, pawn, queen
     * and rook; the symbol piece style draws them.
     */
    public static final String[] pieceSymbols = {"\u265D", "\u2657", "\u265E", "\u2658", "\u265A", "\u2654",
            "\u265F", "\u2659", "\u265B", "\u2655", "\u265C", "\u2656"};

    public static final String[] columnLabels = new String[] {"a","b","c","d","e","f","g","h","i","j","k","l"};

    /**
     * Returns the trimmed text between the first and last double quote, or the whole trimmed line
     * when there is none. With one quote, a slash after it keeps the text after it, so FEN then a
     * quote then x/y gives x/y. Otherwise the text before it is kept.
     */
    public static String extractQuotedValue(String line) {
        // Extract whatever is inside quotes
        int firstQuoteIndex = line.indexOf("\"");
        int lastQuoteIndex = line.lastIndexOf('"');

        if (lastQuoteIndex == -1) {
            lastQuoteIndex = line.length();
        }

        if (firstQuoteIndex == lastQuoteIndex) {
            int slashIndex = line.indexOf('/');
            if (slashIndex < firstQuoteIndex) {
                //   FEN "5q2/8/4B3/8/8/1nb2k2/3rp3/KQ4PN b - - 0 44
                // malformatted
                firstQuoteIndex = -1;
            } else {
                lastQuoteIndex = line.length();
            }
        }

        line = line.substring(firstQuoteIndex + 1, lastQuoteIndex).trim();
        return line;
    }

    public static String extractQuotedLine(String input) {
        String line = input.replace("\n","");
        return extractQuotedValue(line);
    }

    public static boolean isWhite(int piece) {
        return piece / 10 == 1;
    }

    /**
     * A 'b' after the first space gives Black, and any other character gives White. No space, or a
     * space at index 0, gives an empty string.
     */
    public static String sideToMoveFromFen(String fen) {
        // 5q2/8/4B3/8/8/1nb2k2/3rp3/KQ4PN b - - 0 44
        int i = fen.indexOf(' ');
        String side = "";
        if (i > 0) {
            i++;
            side = fen.charAt(i) == 'b' ? "Black" : "White";
        }
        return side;
    }

    public static boolean isPieceOfColor(byte piece, String color) {
        return ("White".equals(color) && piece / 10 == 1) ||
                ("Black".equals(color) && piece / 10 == 2);
    }

    /**
     * Compares tens digits only, so two empty squares count as the same colour.
     */
    public static boolean sameColor(byte src, int dest) {
        return dest / 10 == src / 10;
    }

    public static boolean isOnPromotionRow(byte piece, int rank) {
        return (0 == rank && piece / 10 == 1) ||
                (1 == rank && piece / 10 == 2);
    }

    /**
     * Needs a pawn (units digit 1), a target row of 0 or 7, and exactly one step in the side's
     * direction. That step is +1 when flipped and white or unflipped and black, otherwise -1. An
     * unflipped white pawn from row 1 to 0 gives -1 and qualifies.
     */
    public static boolean isPromotingPawn(int f, int r, int r1, byte[] board, boolean flipped) {
        byte piece = board[r * 8 + f];
        boolean isWPiece = isWhite(piece);
        int whiteDir = 1;
        int blackDir = -1;

        boolean isWhitePerspective = flipped ? isWPiece : !isWPiece;
        int direction = isWhitePerspective ? whiteDir : blackDir;

        return piece % 10 == 1 && (r1 == 0 || r1 == 7)
                && r1 - r == direction;
    }


    /**
     * Copies the start position so callers can change their board without touching
     * BoardDefaults.startPosition.
     */
    public static byte[] initialBoard() {
        byte[] board = new byte[64];
        System.arraycopy(BoardDefaults.startPosition, 0, board, 0, 64);
        return board;
    }

    /**
     * Rotates a copy, leaving the caller's array unchanged, and always writes "-" for en passant.
     */
    public static String boardToFen(String sideToMove, byte[] board, int moveNumber, byte castlingRights, boolean flipped) {
        byte[] rotatedBoard = board;
        if (flipped) {
            byte[] cloned = new byte[64];
            System.arraycopy(board, 0, cloned, 0, 64);
            rotatedBoard = rotate180(cloned);
        }
        String boardFen = AppUtils.toFen(rotatedBoard, sideToMove, castlingRights, "-", moveNumber);
        return boardFen;
    }

    /**
     * Takes bare types: 1 and 2 are 3, 3 is 5, 4 is 9, 5 is 1 and 6 is 99. Colour-coded values
     * like 15 give 0.
     */
    public static int pieceValue(short piece) {
        switch (piece) {
            case 1:
            case 2:
                return 3;
            case 3:
                return 5;
            case 4:
                return 9;
            case 5:
                return 1;
            case 6:
                return 99;
            default:
                return 0;
        }
    }

    /**
     * Turns an evaluation in pawns into a symbol.
     * @param cpe
     * @param side
     */
    public static String evaluationSymbol(float cpe, int side) {
        String ret = "";

        // Side 0 keeps the symbols and any other side mirrors them, so 1.5 gives +/- for side 0
        // and -/+ otherwise.
        if (side == 0) {
            if (cpe <= -2.00f) ret = "-+";
            else if (cpe >= -1.99f && cpe <= -1.00f) ret = "-/+";
            else if (cpe >= -0.99f && cpe <= -0.25f) ret = "=/+";
            else if (cpe >= -0.24f && cpe <= 0.24f) ret = "=";
            else if (cpe >= 0.25f && cpe <= 0.99f) ret = "+/=";
            else if (cpe >= 1.0f && cpe <= 1.99f) ret = "+/-";
            else if (cpe >= 2.0f) ret = "+-";
        } else {
            if (cpe <= -2.00f) ret = "+-";
            else if (cpe >= -1.99f && cpe <= -1.00f) ret = "+/-";
            else if (cpe >= -0.99f && cpe <= -0.25f) ret = "+/=";
            else if (cpe >= -0.24f && cpe <= 0.24f) ret = "=";
            else if (cpe >= 0.25f && cpe <= 0.99f) ret = "=/+";
            else if (cpe >= 1.0f && cpe <= 1.99f) ret = "-/+";
            else if (cpe >= 2.0f) ret = "-+";
        }
        return ret;
    }

    public static boolean isImagePieceStyle(int p) {
        return p == 4 || p == 5;
    }

}
