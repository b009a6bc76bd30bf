/*
 * Every character passes through next(), which records its offset and line, and unread(), which
 * pushes one character back and restores that state. read() finds a game's first character with
 * skipToGame, then parses tags in readTags and movetext in readMoves, which ends by consuming the
 * result's line break. resolve turns each SAN token into a move by matching it against the current
 * position's legal moves, rejecting ambiguous ones.
 */
package galtetix.pgn;

import chess.game.Engine;
import chesslib.Squares;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the games of a PGN stream one by one. Each game gets its number in the stream (gameNo),
 * the character offset of its first character (mark) and the 1-based line of that character
 * (startLineNumber). After a game the reader stands at the start of the line that follows the
 * result, and it reads nothing ahead of what it has parsed, so the underlying LineNumberReader
 * may be moved between games. Comments before the first move become the game comment, comments
 * after a move its post-move comment, other comments the pre-move comment of the next move.
 * An unreadable move marks the game (hasError()) and the rest of its moves is skipped; a bad tag
 * throws PGNSyntaxError.
 */
public class PGNReader {

    /**
     * Marks an empty pushback slot; -1 can't serve, as it means end of stream.
     */
    private static final int NONE = -2;
    private static final List<String> SUFFIXES = Arrays.asList("!", "?", "!!", "??", "!?", "?!");

    private final LineNumberReader in;
    private final char[] one = new char[1];
    /**
     * Characters consumed, i.e. the offset of the next character; unread moves it back.
     */
    private long offset;
    /**
     * Starts as '\n' so the stream's first character counts as being at a line start.
     */
    private int lastChar = '\n';
    private long charOffset;
    private int charLine;
    private int pushed = NONE;
    private long pushedOffset;
    private int pushedLine;
    /**
     * The character before lastChar, for the start-of-line test of '%' escape lines.
     */
    private int previousChar;
    private int games;

    /** A game read from PGN, with the reader's error flag and end offset. */
    private static final class ReadGame extends Engine {
        /**
         * Set by a refused tag value or an unplayable move.
         */
        boolean error;
        long lastMark;

        /** The reader met an error in this game. */
        @Override
        public boolean hasError() {
            return error;
        }

        /** Character offset where reading of this game ended. */
        @Override
        public long getLastMark() {
            return lastMark;
        }
    }

    /** A reader of UTF-8 PGN text; the name only identifies the stream. */
    public PGNReader(InputStream in, String name) {
        this(in, name, StandardCharsets.UTF_8);
    }

    /** A reader of PGN text in the given charset; the name only identifies the stream. */
    public PGNReader(InputStream in, String name, Charset charset) {
        this.in = new LineNumberReader(new InputStreamReader(in, charset));
    }

    /** The next game with its moves, or null when no game is left. */
    public Engine readGame() {
        try {
            // IOException is rethrown unchecked; PGNSyntaxError from a bad tag passes through as
            // is.
            return read(true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next game, with or without its moves (the movetext is then only skipped), or null. */
    Engine read(boolean withMoves) throws IOException {
        int c = skipToGame();
        if (c < 0) return null;
        ReadGame game = new ReadGame();
        // gameNo counts from 0 every game begun, even one that then fails with PGNSyntaxError.
        game.gameNo = games++;
        game.mark = charOffset;
        game.startLineNumber = charLine;
        if (c == '[') {
            readTags(game);
        } else {
            unread(c);
        }
        // After a refused tag value the movetext is only skipped.
        readMoves(game, withMoves && !game.error);
        // offset now stands after the result's line break, or at a pushed-back '[' of the next
        // game.
        game.lastMark = offset;
        game.goToRoot();
        return game;
    }

    /** Closes the stream. */
    void close() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /** 1-based number of the line the next character is on. */
    int line() {
        return pushed != NONE ? pushedLine : in.getLineNumber() + 1;
    }

    /** The reader the parser consumes. */
    LineNumberReader reader() {
        return in;
    }

    /** Next character, or -1 at the end; notes its offset and line. */
    private int next() throws IOException {
        int c;
        // A pushed-back character comes back with the offset and line it had when first read.
        if (pushed != NONE) {
            c = pushed;
            pushed = NONE;
            charOffset = pushedOffset;
            charLine = pushedLine;
        } else {
            charOffset = offset;
            // The line is taken before reading, so a line break counts on the line it ends.
            charLine = in.getLineNumber() + 1;
            c = in.read(one, 0, 1) <= 0 ? -1 : one[0];
        }
        if (c >= 0) offset = charOffset + 1;
        previousChar = lastChar;
        lastChar = c;
        return c;
    }

    /** Gives the character just read back to the next next(). */
    private void unread(int c) {
        // End of stream isn't stored; the next read simply meets it again.
        if (c < 0) return;
        pushed = c;
        pushedOffset = charOffset;
        pushedLine = charLine;
        // Offset and lastChar return to their state before c, so re-reading c sets previousChar
        // correctly.
        offset = charOffset;
        lastChar = previousChar;
    }

    /** Reads up to the end of the line, line break included, and returns the text before it. */
    private String restOfLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = next()) >= 0 && c != '\n' && c != '\r') sb.append((char) c);
        // "\r\n" counts as one break; after a lone '\r' the next character is given back.
        if (c == '\r') {
            c = next();
            if (c != '\n') unread(c);
        }
        return sb.toString();
    }

    /** Skips text outside games and returns the first character of the next game, or -1. */
    private int skipToGame() throws IOException {
        while (true) {
            int c = next();
            // A game starts with a tag, a digit (move number or result), '*', a pawn file a-h, or
            // a piece or castling letter, so tagless movetext is found too.
            if (c < 0 || c == '[' || (c >= '0' && c <= '9') || c == '*' || (c >= 'a' && c <= 'h') || "KQRBNO".indexOf(c) >= 0) {
                return c;
            }
            // Any other non-blank character discards the rest of its line, e.g. stray text between
            // games.
            if (!Character.isWhitespace(c)) restOfLine();
        }
    }

    /** Next character that is not white space, or -1. */
    private int skipSpace() throws IOException {
        int c;
        do {
            c = next();
        } while (c >= 0 && Character.isWhitespace(c));
        return c;
    }

    /** Reads the tag pairs; the first '[' is already read. */
    private void readTags(ReadGame game) throws IOException {
        int c = '[';
        while (c == '[') {
            int line = charLine;
            StringBuilder name = new StringBuilder();
            c = skipSpace();
            while (c >= 0 && !Character.isWhitespace(c) && c != '"' && c != ']') {
                name.append((char) c);
                c = next();
            }
            if (c >= 0 && Character.isWhitespace(c)) c = skipSpace();
            // A name and then, after optional spaces, a quote are required; "[Event]" fails here.
            if (c != '"' || name.length() == 0) throw syntaxError(c, line);
            StringBuilder value = new StringBuilder();
            // The value ends at a quote or line break; a backslash takes the next character
            // literally, so \" puts a quote in the value.
            while ((c = next()) >= 0 && c != '"' && c != '\n') {
                if (c == '\\') c = next();
                if (c >= 0) value.append((char) c);
            }
            if (c == '"') c = skipSpace();
            if (c != ']') throw syntaxError(c, line);
            try {
                game.setTag(name.toString(), value.toString());
            } catch (IllegalArgumentException e) {
                game.error = true;
            }
            c = skipSpace();
            while (c == '%' && lastCharBefore() == '\n') {
                restOfLine();
                c = skipSpace();
            }
        }
        unread(c);
    }

    /** The character read before the current one. */
    private int lastCharBefore() {
        return previousChar;
    }

    /** Skips the rest of the game after a bad tag (c being the character that showed it) and returns the error to throw. */
    private PGNSyntaxError syntaxError(int c, int line) throws IOException {
        // A line break already read is given back so restOfLine skips only the bad tag's line, not
        // the next one.
        if (c == '\n' || c == '\r') unread(c);
        // Skips the bad tag's line and each following line that starts with '['.
        do {
            restOfLine();
            c = skipSpace();
        } while (c == '[');
        unread(c);
        // The movetext is skipped into a throwaway game so the next read starts with the following
        // game.
        readMoves(new ReadGame(), false);
        return new PGNSyntaxError("Line " + line + ": bad tag");
    }

    /**
     * Reads the movetext up to the result (or up to the next game's tags or the end) and the
     * rest of that line. With withMoves false the moves are only skipped.
     */
    private void readMoves(ReadGame game, boolean withMoves) throws IOException {
        // Variations are counted even while skipping, so a result inside one never ends the game.
        int depth = 0;
        // While afterMove holds, a comment attaches to the last move or the game start; after '('
        // or ')' comments wait in pending for the next move.
        boolean afterMove = true;
        String pending = null;
        while (true) {
            int c = next();
            if (c < 0) break;
            if (Character.isWhitespace(c)) continue;
            // Next game's tags: this game ends without a result token.
            if (c == '[') {
                unread(c);
                break;
            }
            if (c == '%' && lastCharBefore() == '\n') {
                restOfLine();
                continue;
            }
            if (c == '{' || c == ';') {
                String text = c == ';' ? restOfLine() : comment();
                if (!withMoves) continue;
                text = text.trim();
                if (afterMove) {
                    game.addComment(text);
                } else {
                    // Consecutive held comments are joined by a space: {a} {b} gives "a b".
                    pending = pending == null ? text : pending + " " + text;
                }
            } else if (c == '(') {
                depth++;
                if (withMoves) {
                    game.startVariation();
                    afterMove = false;
                }
            } else if (c == ')') {
                if (depth == 0) continue;
                depth--;
                if (withMoves) {
                    // Comments held at a variation's end, with no move after them, go to the
                    // current position before it closes.
                    if (pending != null) game.addComment(pending);
                    pending = null;
                    game.endVariation();
                    afterMove = false;
                }
            } else if (c == '}' || c == ']') {
                // a stray closing delimiter is passed over
            } else if (c == '$') {
                // Only 1-3 digits count: "$14" adds NAG 14, and a lone "$" adds nothing.
                String digits = token(next());
                if (withMoves && digits.matches("\\d{1,3}")) game.addNag((char) Integer.parseInt(digits));
            } else {
                String token = token(c);
                if (token.equals("1-0") || token.equals("0-1") || token.equals("1/2-1/2") || token.equals("*")) {
                    if (depth > 0) continue;
                    if (game.getTag("Result") == null) game.setTag("Result", token);
                    break;
                }
                // Drops a move number with its dots: "12.e4" gives "e4", and "12..." gives an
                // empty token, which is skipped.
                token = token.replaceFirst("^\\d+\\.+", "");
                if (!withMoves || token.isEmpty() || token.equals("e.p.") || token.matches("\\d+")) continue;
                int suffix = token.length();
                while (suffix > 0 && "!?".indexOf(token.charAt(suffix - 1)) >= 0) suffix--;
                char move = resolve(game.getPosition(), token.substring(0, suffix));
                try {
                    if (move != 0) game.getPosition().playMove(move);
                } catch (IllegalMoveException e) {
                    move = 0;
                }
                // From the first bad move on, the game is marked and the rest of its movetext is
                // only skipped.
                if (move == 0) {
                    game.error = true;
                    withMoves = false;
                    continue;
                }
                if (pending != null) game.setPreMoveComment(pending);
                pending = null;
                afterMove = true;
                // Suffix to NAG: "!" 1, "?" 2, "!!" 3, "??" 4, "!?" 5, "?!" 6; others, e.g. "!!!",
                // add none.
                int nag = SUFFIXES.indexOf(token.substring(suffix)) + 1;
                if (nag > 0) game.addNag((char) nag);
            }
        }
        if (withMoves && pending != null) game.addComment(pending);
        finishLine();
    }

    /** After the result: skips blanks up to and including the line break. */
    private void finishLine() throws IOException {
        // Only spaces and tabs are skipped before the break; anything else, such as a comment
        // after the result, is given back.
        int c = next();
        while (c == ' ' || c == '\t') c = next();
        if (c == '\r') {
            c = next();
            if (c != '\n') unread(c);
        } else if (c != '\n') {
            unread(c);
        }
    }

    /** The text of a brace comment whose '{' is read, line breaks as '\n'. */
    private String comment() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = next()) >= 0 && c != '}') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    /** A symbol starting with c, up to white space or a PGN delimiter. */
    private String token(int c) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (c >= 0 && !Character.isWhitespace(c) && "{}();[]$".indexOf(c) < 0) {
            sb.append((char) c);
            c = next();
        }
        unread(c);
        return sb.toString();
    }

    /** The legal move a SAN (without "!?" suffixes) names, or 0 if none or several. */
    private static char resolve(Position position, String san) {
        if (san.equals("--")) return Move.NULL_MOVE;
        // Check and mate signs are ignored; zeros become O so "0-0" reads as castling.
        String s = san.replace("+", "").replace("#", "").replace('0', 'O');
        char[] legal = position.getLegalMoves();
        if (s.equals("O-O") || s.equals("O-O-O")) {
            for (char m : legal) {
                if (s.length() == 3 ? Move.isShortCastle(m) : Move.isLongCastle(m)) return m;
            }
            return 0;
        }
        int promo = 0;
        int eq = s.indexOf('=');
        if (eq >= 0 && eq + 1 < s.length()) {
            // Promotion letters give types N 1, B 2, R 3, Q 4, as in Move; "e8=Q" and "e8Q" both
            // give 4.
            promo = "NBRQ".indexOf(s.charAt(eq + 1)) + 1;
            s = s.substring(0, eq);
        } else if (s.length() > 2 && "NBRQ".indexOf(s.charAt(s.length() - 1)) >= 0 && Character.isDigit(s.charAt(s.length() - 2))) {
            promo = "NBRQ".indexOf(s.charAt(s.length() - 1)) + 1;
            s = s.substring(0, s.length() - 1);
        }
        int piece = 5;
        if (!s.isEmpty() && "NBRQPK".indexOf(s.charAt(0)) >= 0) {
            // Only uppercase letters name pieces, so "bxc4" is a pawn capture and "Bxc4" a bishop
            // move; no letter means pawn (5).
            piece = "NBRQPK".indexOf(s.charAt(0)) + 1;
            s = s.substring(1);
        }
        s = s.replace("x", "").replace(":", "").replace("-", "");
        if (s.length() < 2) return 0;
        int to = Squares.toSquareIndex(s.substring(s.length() - 2));
        String from = s.substring(0, s.length() - 2);
        if (to < 0 || from.length() > 2) return 0;
        char found = 0;
        for (char m : legal) {
            int f = Move.fromSquare(m);
            // A candidate must reach the target with the named piece type and the same promotion
            // piece.
            if (Move.toSquare(m) != to || position.getPiece(f) != piece || Move.promotionPiece(m) != promo) continue;
            if (!from.isEmpty() && !matches(from, f)) continue;
            // A second fit makes the SAN ambiguous and gives 0, e.g. "Nd2" when two knights can go
            // there.
            if (found != 0) return 0;
            found = m;
        }
        return found;
    }

    /** The disambiguation (file, rank or square) fits the from-square. */
    private static boolean matches(String from, int square) {
        for (char ch : from.toCharArray()) {
            // Letters a-h test the file and other characters the rank: "g1" fits square 6, since 6
            // & 7 = 6 and 6 >> 3 = 0.
            if (ch >= 'a' && ch <= 'h' ? ch - 'a' != (square & 7) : ch - '1' != (square >> 3)) return false;
        }
        return true;
    }
}
