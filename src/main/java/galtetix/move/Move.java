package galtetix.move;

import chess.Notation;
import chesslib.Squares;

/**
 * A move that was played: its encoded char plus the facts needed for SAN (piece, check, mate,
 * disambiguation). The static methods decode the char form: bits 0-5 from-square, bits 6-11
 * to-square, bits 12-14 the kind (0 no move, 1 normal, 2-5 promotion to N/B/R/Q, 6 en passant,
 * 7 castling), bit 15 capture. '\0' is no move and '\u0001' an illegal one.
 */
public class Move {

    /** The null move ("--" in PGN, "0000" in UCI): the side to move passes. */
    public static final char NULL_MOVE = '\u1000';

    private static final String LETTERS = " NBRQPK";
    private static final String FIGURINES = " \u2658\u2657\u2656\u2655 \u2654";

    private final char move;
    private final int piece;
    private final boolean white;
    private final boolean check;
    private final boolean mate;
    private final int disambiguation;

    /** A played move: code, moving piece type, mover's colour, check and mate flags, disambiguation (see getDisambiguation()). */
    public Move(char move, int piece, boolean white, boolean check, boolean mate, int disambiguation) {
        this.move = move;
        this.piece = piece;
        this.white = white;
        this.check = check;
        this.mate = mate;
        this.disambiguation = disambiguation;
    }

    /** Disambiguation written in SAN: -1 none, 0-7 a file, 8-15 a rank, 16-79 a whole square (16 + square). */
    public int getDisambiguation() {
        return disambiguation;
    }

    /** From-square, 0 (a1) to 63 (h8). */
    public int getFrom() {
        return fromSquare(move);
    }

    /** SAN in the given notation: 0 figurines, any other value English letters. */
    public String getSan(int notation) {
        return san(notation == 0 ? FIGURINES : LETTERS);
    }

    /** Type of the moving piece: 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king. */
    public int getPiece() {
        return piece;
    }

    /** Promotion piece type, 0 when the move is no promotion. */
    public int getPromotionPiece() {
        return promotionPiece(move);
    }

    /** The encoded form of the move. */
    public char getCode() {
        return move;
    }

    /** To-square, 0 (a1) to 63 (h8). */
    public int getTo() {
        return toSquare(move);
    }

    /** The move captures a piece (en passant included). */
    public boolean isCapture() {
        return isCapture(move);
    }

    /** The move gives check. */
    public boolean isCheck() {
        return check;
    }

    /** The move is a long castle. */
    public boolean isLongCastle() {
        return isLongCastle(move);
    }

    /** The move is a null move. */
    public boolean isNullMove() {
        return fromSquare(move) == toSquare(move);
    }

    /** The move is a promotion. */
    public boolean isPromotion() {
        return isPromotion(move);
    }

    /** The move is a short castle. */
    public boolean isShortCastle() {
        return isShortCastle(move);
    }

    /** The move was made by White. */
    public boolean isWhite() {
        return white;
    }

    /** SAN with English piece letters and a check or mate sign. */
    @Override
    public String toString() {
        return san(LETTERS);
    }

    /** Builds the SAN with the given piece signs, indexed by piece type. */
    private String san(String signs) {
        StringBuilder sb = new StringBuilder();
        if (isShortCastle(move)) {
            sb.append("O-O");
        } else if (isLongCastle(move)) {
            sb.append("O-O-O");
        } else if (isNullMove()) {
            sb.append("--");
        } else {
            int from = getFrom();
            if (piece == 5) {
                if (isCapture()) sb.append((char) ('a' + (from & 7)));
            } else {
                sb.append(signs.charAt(piece));
                if (disambiguation >= 0) sb.append(Notation.coordinate(disambiguation));
            }
            if (isCapture()) sb.append('x');
            sb.append(Squares.toSquareName(getTo()));
            if (isPromotion()) sb.append('=').append(signs.charAt(getPromotionPiece()));
        }
        if (mate) sb.append('#');
        else if (check) sb.append('+');
        return sb.toString();
    }

    /** From-square of an encoded move. */
    public static int fromSquare(char m) {
        return m & 63;
    }

    /** Promotion piece type of an encoded move, 0 when none. */
    public static int promotionPiece(char m) {
        return isPromotion(m) ? kind(m) - 1 : 0;
    }

    /** The encoded move in UCI form, e.g. "e2e4" or "e7e8q". */
    public static String toUci(char m) {
        String s = Squares.toSquareName(fromSquare(m)) + Squares.toSquareName(toSquare(m));
        return isPromotion(m) ? s + "nbrq".charAt(promotionPiece(m) - 1) : s;
    }

    /** To-square of an encoded move. */
    public static int toSquare(char m) {
        return (m >> 6) & 63;
    }

    /** The encoded move captures. */
    public static boolean isCapture(char m) {
        return (m & 0x8000) != 0;
    }

    /** The encoded move is a long castle. */
    public static boolean isLongCastle(char m) {
        return kind(m) == 7 && (toSquare(m) & 7) == 2;
    }

    /** The encoded move is a promotion. */
    public static boolean isPromotion(char m) {
        int kind = kind(m);
        return kind >= 2 && kind <= 5;
    }

    /** The encoded move is a short castle. */
    public static boolean isShortCastle(char m) {
        return kind(m) == 7 && (toSquare(m) & 7) == 6;
    }

    /** The code is a real move, not '\0' (no move) or '\u0001' (illegal). */
    public static boolean isRealMove(char m) {
        return kind(m) != 0;
    }

    /** Kind bits 12-14 of an encoded move. */
    private static int kind(char m) {
        return (m >> 12) & 7;
    }
}
