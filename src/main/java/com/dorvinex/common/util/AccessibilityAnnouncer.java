/*
 * Builds spoken descriptions of squares, pieces, moves, whole positions and game results from
 * localized strings. It sends them to the platform accessibility service as announcement events.
 * Piece descriptions read a colour-coded value whose units digit picks the type. Move and position
 * text instead use the separate numbering in pieceNameForType, under which pawns have no name.
 * Move fragments are appended into one StringBuilder, each ending in a full stop and space, so
 * several fragments read as separate sentences. Sending does nothing unless the accessibility
 * manager exists and is enabled.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.chess.util.BoardDefaults;
import app.chess.util.StringRes;

import chess.Notation;
import chess.game.Engine;
import galtetix.move.Move;
import galtetix.position.Position;

public class AccessibilityAnnouncer {

    /**
     * Indexes the name table with rank * 8 + file, so file 3 on rank 2 reads entry 19. The flipped
     * flag picks the mirrored table instead of changing the index, and the piece description
     * follows after a full stop and space.
     */
    public static String describeSquare(Context ctx, int piece, int file, int rank, boolean flipped) {
        return (flipped ? BoardDefaults.flippedSquareNames : BoardDefaults.squareNames)[rank * 8 + file] + ". " + describePiece(ctx, piece);
    }

    /**
     * The tens digit gives the colour through BoardUtils.isWhite: 1 is white and any other
     * non-zero value is black. The units digit gives the type, 1 pawn up to 6 king, so 25 reads as
     * the black tag, the queen word and a full stop. A value of 0 skips the colour tag and yields
     * only the empty-square word.
     */
    public static String describePiece(Context ctx, int piece) {
        StringBuilder text = new StringBuilder();
        if (piece != 0) {
            if (BoardUtils.isWhite(piece)) {
                text.append(ctx.getString(StringRes.tag_white));
            } else {
                text.append(ctx.getString(StringRes.tag_black));
            }
            text.append(' ');
        }
        switch (piece % 10) {
            case 1:
                text.append(ctx.getString(StringRes.acc_pawn));
                break;
            case 2:
                text.append(ctx.getString(StringRes.acc_knight));
                break;
            case 3:
                text.append(ctx.getString(StringRes.acc_bishop));
                break;
            case 4:
                text.append(ctx.getString(StringRes.acc_rook));
                break;
            case 5:
                text.append(ctx.getString(StringRes.acc_queen));
                break;
            case 6:
                text.append(ctx.getString(StringRes.access_king));
                break;
            default:
                text.append(ctx.getString(StringRes.acc_empty));
                break;
        }
        text.append('.');

        return text.toString();
    }

    /**
     * The numbering differs from describePiece: 1 knight, 2 bishop, 3 rook, 4 queen, 6 king. Type
     * 5 and any unlisted value return null, which is how pawns get no piece word in callers that
     * test for an empty name.
     */
    private static String pieceNameForType(Context ctx, int pieceType) {
        switch (pieceType) {
            case 1:
                return ctx.getString(StringRes.acc_knight);
            case 2:
                return ctx.getString(StringRes.acc_bishop);
            case 3:
                return ctx.getString(StringRes.acc_rook);
            case 4:
                return ctx.getString(StringRes.acc_queen);
            case 6:
                return ctx.getString(StringRes.access_king);
        }
        return null;
    }

    /**
     * Does nothing when there is no last move, and swallows any exception, so a failed
     * announcement never reaches the caller.
     */
    public static void announceLastMove(Context ctx, Engine game) {
        try {
            Move move = game.lastMove();
            if (move != null) {
                String description = describeMove(ctx, move);
                sendAnnouncement(ctx, description);
            }
        } catch (Exception e) {
            // nothing to do
        }
    }

    public static void sendAnnouncement(Context ctx, String description) {
        AccessibilityManager manager = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled()) {
            // TYPE_ANNOUNCEMENT exists only from API 16, so older devices get a focus event
            // carrying the same text.
            AccessibilityEvent event = AccessibilityEvent.obtain(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ?
                    AccessibilityEvent.TYPE_VIEW_FOCUSED : AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(description);
            event.setEnabled(manager.isEnabled());
            event.setClassName(ctx.getClass().getName());
            event.setPackageName(ctx.getPackageName());
            manager.sendAccessibilityEvent(event);
        }
    }

    public static void announceResource(Context ctx, int resource) {
        sendAnnouncement(ctx, ctx.getString(resource));
    }

    /**
     * Reports false below API 16 even with accessibility on, although sendAnnouncement itself
     * falls back to focus events there.
     */
    public static boolean canAnnounce(Context ctx) {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isAccessibilityEnabled(ctx);
    }

    /**
     * White first, then black, each as types 6, 4, 3, 2, 1 (king, queen, rook, bishop, knight in
     * pieceNameForType terms); type 5 follows a pawn heading only when pos.countPieces(5, 0) for
     * white or pos.countPieces(5, 1) for black is positive.
     */
    public static String describePosition(Context ctx, Position pos) {
        StringBuilder desc = new StringBuilder();
        // Each colour section is its tag and a full stop, then one "name SQUARE. " entry per
        // piece. Pawn entries have no name, which is why they follow their own heading.
        desc.append(ctx.getString(StringRes.tag_white));
        desc.append('.');
        desc.append(' ');
        // white pieces are negative, black pieces positive
        appendPiecesOfType(ctx, pos, -6, desc);
        appendPiecesOfType(ctx, pos, -4, desc);
        appendPiecesOfType(ctx, pos, -3, desc);
        appendPiecesOfType(ctx, pos, -2, desc);
        appendPiecesOfType(ctx, pos, -1, desc);
        if (pos.countPieces(5, 0) > 0) {
            desc.append(ctx.getString(StringRes.acc_pawn));
            desc.append('.');
            desc.append(' ');
            appendPiecesOfType(ctx, pos, -5, desc);
        }

        desc.append(ctx.getString(StringRes.tag_black));
        desc.append('.');
        desc.append(' ');
        appendPiecesOfType(ctx, pos, 6, desc);
        appendPiecesOfType(ctx, pos, 4, desc);
        appendPiecesOfType(ctx, pos, 3, desc);
        appendPiecesOfType(ctx, pos, 2, desc);
        appendPiecesOfType(ctx, pos, 1, desc);
        if (pos.countPieces(5, 1) > 0) {
            desc.append(ctx.getString(StringRes.acc_pawn));
            desc.append('.');
            desc.append(' ');
            appendPiecesOfType(ctx, pos, 5, desc);
        }

        return desc.toString();
    }

    /**
     * Appends the piece word when one exists, then always a space, an optional takes word, the
     * upper-cased target square and a closing full stop and space. Type 1 capturing on a square
     * named e4 gives the knight word, takes, then E4. A pawn leaves a lone leading space before
     * the square.
     */
    private static void appendPieceMove(Context ctx, int piece, StringBuilder desc, int to, boolean capture) {
        String pName = pieceNameForType(ctx, piece);
        if (!TextUtils.isEmpty(pName)) {
            desc.append(pName);
        }
        desc.append(' ');
        if (capture) {
            desc.append(ctx.getString(StringRes.acc_takes));
            desc.append(' ');
        }
        desc.append(Notation.squareName(to).toUpperCase());
        desc.append('.');
        desc.append(' ');
    }

    /**
     * Writes the space after the name only when a name exists. A disambiguation other than -1 is
     * spelled by Notation.coordinate before any takes word, and the check word follows the square.
     */
    private static void appendDetailedMove(Context ctx, int piece, StringBuilder desc, int to, boolean capture, boolean givesCheck, int disambiguation) {
        String pName = pieceNameForType(ctx, piece);
        if (!TextUtils.isEmpty(pName)) {
            desc.append(pName);
            desc.append(' ');
        }
        if (disambiguation != -1) {
            desc.append(Notation.coordinate(disambiguation));
            desc.append(' ');
        }
        if (capture) {
            desc.append(ctx.getString(StringRes.acc_takes));
            desc.append(' ');
        }
        desc.append(Notation.squareName(to).toUpperCase());
        if (givesCheck) {
            desc.append(' ');
            desc.append(ctx.getString(StringRes.acc_check));
        }
        desc.append('.');
        desc.append(' ');
    }

    /**
     * A null move gives null, and castling uses a fixed phrase with no square or check text. For a
     * promotion, the promoted piece name is appended straight after the move's closing full stop
     * and space.
     */
    public static String describeMove(Context ctx, Move move) {
        String desc = null;
        if (move != null) {
            if (move.isShortCastle()) {
                desc = ctx.getString(StringRes.acc_short_castle);
            } else if (move.isLongCastle()) {
                desc = ctx.getString(StringRes.acc_long_castle);
            } else {
                int piece = move.getPiece();
                StringBuilder sb = new StringBuilder();

                appendDetailedMove(ctx, piece, sb, move.getTo(), move.isCapture(), move.isCheck(), move.getDisambiguation());
                if (move.isPromotion()) {
                    String pName = pieceNameForType(ctx, move.getPromotionPiece());
                    sb.append(pName);
                }
                desc = sb.toString();
            }
        }
        return desc;
    }

    /**
     * A '\0' char means no move and gives null. The mover's type comes separately, in
     * pieceNameForType numbering, and the short form never adds check or disambiguation text.
     */
    public static String describeEncodedMove(Context ctx, char move, int piece) {
        String desc = null;
        if (move != '\0') {
            if (Move.isShortCastle(move)) {
                desc = ctx.getString(StringRes.acc_short_castle);
            } else if (Move.isLongCastle(move)) {
                desc = ctx.getString(StringRes.acc_long_castle);
            } else {
                StringBuilder sb = new StringBuilder();
                appendPieceMove(ctx, piece, sb, Move.toSquare(move), Move.isCapture(move));
                if (Move.isPromotion(move)) {
                    String pName = pieceNameForType(ctx, Move.promotionPiece(move));
                    sb.append(pName);
                }
                desc = sb.toString();
            }
        }
        return desc;
    }

    private static void appendPiecesOfType(Context ctx, Position pos, int piece, StringBuilder desc) {
        // The name comes from pos.getPiece at each square, not from the piece argument, and
        // capture is false so no takes word appears.
        long bitboard = pos.getBitboard(piece);
        while (bitboard != 0) {
            int to = Position.lowestSquare(bitboard);
            appendPieceMove(ctx, pos.getPiece(to), desc, to, false);
            // Clears the lowest set bit, so 0b1010 & 0b1001 gives 0b1000; each square is visited
            // once, lowest first.
            bitboard &= bitboard - 1;
        }
    }

    /**
     * Empty text or "*" becomes the ongoing phrase, 1-0 and 0-1 the win phrases, and the three
     * draw spellings the draw phrase. Any other text is returned unchanged.
     */
    public static CharSequence describeResult(Context ctx, CharSequence result) {
        if (ctx == null) return null;

        if (TextUtils.isEmpty(result) || result.equals("*")) {
            result = ctx.getString(StringRes.acc_ongoing_game);
        } else if (result.equals("1-0")) {
            result = ctx.getString(StringRes.acc_white_won);
        } else if (result.equals("0-1")) {
            result = ctx.getString(StringRes.acc_black_won);
        } else if (result.equals("1/2-1/2") || result.equals("\u00bd-\u00bd") || result.equals("1/2")) {
            result = ctx.getString(StringRes.acc_draw);
        }
        return result;
    }

    public static boolean isAccessibilityEnabled(Context ctx) {
        AccessibilityManager manager = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return (manager != null && manager.isEnabled());

    }

    static StringBuilder announcementBuffer = new StringBuilder();
}
