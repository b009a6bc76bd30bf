/*
 * Tags go straight to a PrintWriter, while movetext goes through writeToken, which keeps the
 * column and a pending space so tokens fill lines of at most 80 characters. writeGame resets that
 * state, then registers a MoveTextListener holding this writer with the game before the result is
 * written.
 */
package galtetix.pgn;

import chess.game.Engine;
import chess.game.GameModel;
import chesslib.game.PgnTags;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * Writes a game as PGN: the Seven Tag Roster, the other tags, a blank line, then the game
 * comment, the movetext (through MoveTextListener) and the result, wrapped at 80 columns.
 */
public class PGNWriter {

    private static final int WIDTH = 80;

    /** Leave out comments, NAGs and annotations. */
    boolean omitAnnotations;
    /** Notation of the moves, as for Move.getSan(int). */
    int notation;
    /** Write the [%clk], [%emt] and [%cal] commands of a comment before its text. */
    boolean withCommands = true;
    private final PrintWriter out;
    private int column;
    private boolean spacePending;

    /** A writer of English SAN. */
    public PGNWriter(Writer writer) {
        this(writer, 1);
    }

    /** A writer of moves in the given notation. */
    public PGNWriter(Writer writer, int notation) {
        this.out = new PrintWriter(writer);
        this.notation = notation;
    }

    /** Sets whether comments, NAGs and annotations are left out. */
    public void setOmitAnnotations(boolean omitAnnotations) {
        this.omitAnnotations = omitAnnotations;
    }

    /** Writes one whole game. */
    public void writeGame(GameModel model) {
        Engine game = new Engine(model);
        for (String name : PgnTags.names) {
            String value = game.getTag(name);
            // Missing roster values get placeholders: "????.??.??" for Date, "*" for Result and
            // "?" for the rest, so every roster tag is always written.
            if (value == null) value = name.equals("Date") ? "????.??.??" : name.equals("Result") ? "*" : "?";
            tag(name, value);
        }
        for (String name : game.getTagNames()) {
            // Roster tags were already written above, so each tag appears once.
            if (!Arrays.asList(PgnTags.names).contains(name)) tag(name, game.getTag(name));
        }
        out.print('\n');
        column = 0;
        spacePending = false;
        // The game comment opens the movetext, with a space pending after it.
        if (game.getGameComment() != null && !omitAnnotations) writeToken("{" + game.getGameComment() + "}", true);
        game.addListener(new MoveTextListener(this), true);
        writeToken(game.getResult(), false);
        out.print('\n');
        out.flush();
    }

    /** Writes a tag pair line, escaping quotes and backslashes. */
    private void tag(String name, String value) {
        out.print("[" + name + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]\n");
    }

    /** Writes a movetext token after the pending space (none before ")"), breaking the line where it would pass 80 columns. */
    void writeToken(String token, boolean spaceAfter) {
        // A token that begins a line gets no space before it, and ")" follows the preceding token
        // directly.
        if (spacePending && column > 0 && !token.equals(")")) {
            // Example: at column 76 a 4-character token would need 76 + 1 + 4 = 81 columns, so it
            // starts a new line.
            if (column + 1 + token.length() > WIDTH) {
                out.print('\n');
                column = 0;
            } else {
                out.print(' ');
                column++;
            }
        }
        out.print(token);
        int lineBreak = token.lastIndexOf('\n');
        // A token holding a line break leaves the column at its last line's length: "{ab\ncd}" has
        // length 7 and its break at index 3, so 7 - 3 - 1 = 3.
        column = lineBreak >= 0 ? token.length() - lineBreak - 1 : column + token.length();
        spacePending = spaceAfter;
    }

    /** Writes the [%clk], [%emt] and [%cal] commands of a comment as one comment of their own. */
    void writeCommands(String annotation) {
        StringBuilder commands = new StringBuilder();
        for (String command : PgnCommentUtils.extractBracketed(annotation)) {
            // Only these three commands are kept, and several are joined with spaces, e.g. "{[%clk
            // 0:01:00] [%emt 0:00:05]}".
            if (command.startsWith("%clk ") || command.startsWith("%emt ") || command.startsWith("%cal ")) {
                commands.append(commands.length() > 0 ? " [" : "[").append(command).append(']');
            }
        }
        if (commands.length() > 0) writeToken("{" + commands + "}", true);
    }
}
