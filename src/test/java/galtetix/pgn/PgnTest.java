/*
 * Parses text with PGNReader or PgnFileReader into Engine games and writes them back through
 * PGNWriter into a string, so output can be compared exactly. A file reader records each game's
 * character mark, its start line and its number while reading headers. A fresh reader can then
 * skip to that mark and read lines up to that start line to land on the game again. Bad input
 * either marks the game with an error or throws, and reading continues with the next game.
 */
package galtetix.pgn;

import chess.game.Engine;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * PGN reading and writing: a game with variations, comments and NAGs round trip; the marks and
 * line numbers the games browser seeks with; errors.
 */
public class PgnTest {

    /**
     * The text is exactly what the writer produces, including the tag order, the escaped quotes
     * and the line breaks inside the variation. Any change to the writer's wrapping therefore
     * breaks the round trip.
     */
    private static final String GAME = "[Event \"Club \\\"A\\\"\"]\n[Site \"?\"]\n[Date \"2024.01.02\"]\n[Round \"1\"]\n"
            + "[White \"Anna\"]\n[Black \"Ben\"]\n[Result \"1-0\"]\n[ECO \"B20\"]\n\n"
            + "{Opening} 1. e4 $1 {best by test} 1... c5 (1... e5 {classical} 2. Nf3 (2. f4\n"
            + "exf4) 2... Nc6) (1... e6) {the Sicilian:} 2. Nf3 $14 {[%clk 0:05:00]} d6 3. d4\n"
            + "cxd4 {[%clk 0:04:10]} {recaptures} 1-0\n";

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With omitAnnotations set, comments and NAGs are left out and only tags, moves, variations
     * and the result are written.
     */
    private static String write(Engine game, boolean omitAnnotations) {
        StringWriter out = new StringWriter();
        PGNWriter writer = new PGNWriter(out);
        writer.setOmitAnnotations(omitAnnotations);
        writer.writeGame(game.getTree());
        return out.toString();
    }

    @Test
    public void gameWithVariationsCommentsAndNagsIsWrittenBackUnchanged() {
        Engine game = new PGNReader(stream(GAME), null).readGame();
        assertFalse(game.hasError());
        // The written game must match the input character for character.
        assertEquals(GAME, write(game, false));
        // The escaped quotes in the tag are read back as plain quotes.
        assertEquals("Club \"A\"", game.getEvent());
        assertEquals("Opening", game.getGameComment());
        // a comment after a variation belongs before the next move; one after a move, to the move
        game.goToNode(3);
        // Node 3 is the third ply, 2. Nf3. The comment that follows the variations is stored
        // before that move, while the clock comment and $14 are stored on it.
        assertEquals("the Sicilian:", game.getPreMoveComment());
        assertEquals("[%clk 0:05:00]", game.getComment());
        assertEquals(14, game.getNags()[0]);
        // move suffixes become NAGs; without annotations only the moves are left
        Engine plain = new PGNReader(stream("1. e4! e5?! 2. Nf3 {x} *"), null).readGame();
        // Missing roster tags are written as "?", with the date as all question marks and the
        // result as "*". The ! suffix becomes $1 and ?! becomes $6.
        assertEquals("[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n"
                + "[Result \"*\"]\n\n1. e4 $1 e5 $6 2. Nf3 {x} *\n", write(plain, false));
        assertTrue(write(game, true).endsWith("\n\n1. e4 c5 (1... e5 2. Nf3 (2. f4 exf4) 2... Nc6) (1... e6) 2. Nf3 d6 3. d4 cxd4\n1-0\n"));
    }

    @Test
    public void nullMovesAreReadWrittenAndTakenBackButRefusedInCheck() {
        // "--" is a null move, here as White's second move and as Black's third move.
        Engine game = new PGNReader(stream("1. e4 e5 2. -- Nc6 3. Bb5 -- *"), null).readGame();
        assertFalse(game.hasError());
        assertTrue(write(game, true).endsWith("\n\n1. e4 e5 2. -- Nc6 3. Bb5 -- *\n"));
        game.goToEnd();
        // Null moves count toward the clocks. The halfmove clock is 4 after e5 (0), -- (1), Nc6
        // (2), Bb5 (3), -- (4), and the move number is 4 with White to move.
        assertEquals("r1bqkbnr/pppp1ppp/2n5/1B2p3/4P3/8/PPPP1PPP/RNBQK1NR w KQkq - 4 4", game.getPosition().toFen());
        game.goToNode(2);
        // Going back to node 2, after 1... e5, restores the en passant square e6.
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2", game.getPosition().toFen());
        // After Qh5+ Black is in check, so the null move is refused and the game carries an error.
        assertTrue(new PGNReader(stream("1. e4 f5 2. Qh5+ -- *"), null).readGame().hasError());
    }

    /** Three games after some text, the second with an illegal move. */
    private static final String FILE = "Exported games\n\n"
            + "[Event \"first\"]\n[White \"a\"]\n\n1. e4 e5 1-0\n\n"
            + "[Event \"second\"]\n[White \"b\"]\n\n1. e4 e4 2. d4 {skipped} 0-1\n\n\n"
            + "[Event \"third\"]\n[White \"c\"]\n[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]\n\n1. e3 Kd7 *\n";

    @Test
    public void thirdGameIsFoundAgainByItsMarkAndLine() throws IOException {
        // Windows line ends: marks count both characters, as the reader's skip() does
        String file = FILE.replace("\n", "\r\n");
        PgnFileReader list = new PgnFileReader(stream(file), "f.pgn", StandardCharsets.UTF_8);
        Engine first = list.readGameHeader();
        Engine second = list.readGameHeader();
        Engine third = list.readGameHeader();
        assertNull(list.readGameHeader());
        // gameNo counts from 0, so the third game is 2. The mark is its character offset, counting
        // each CR as well as each LF.
        assertEquals(2, third.gameNo);
        assertEquals(file.indexOf("[Event \"third\""), third.mark);
        assertEquals(14, third.startLineNumber);
        assertEquals(3, first.startLineNumber);
        assertEquals("c", third.getWhite());

        // after a full game the reader stands on the line after its result
        PgnFileReader full = new PgnFileReader(stream(file), "f.pgn", StandardCharsets.UTF_8);
        assertEquals("first", full.readGame().getEvent());
        // The second game's second "e4" is illegal, so reading it gives an error instead of
        // throwing.
        Engine bad = full.readGame();
        assertTrue(bad.hasError());
        assertEquals(second.startLineNumber + 4, full.getLineNumber());
        assertEquals("third", full.readGame().getEvent());

        // the games browser's seek: skip to one before the mark, then read lines up to the start line
        PgnFileReader seek = new PgnFileReader(stream(file), "f.pgn", StandardCharsets.UTF_8);
        LineNumberReader lines = seek.getReader();
        // Skipping stops just short of the tag, inside the line break before it. The readLine
        // calls then raise the line count to the start line, so readGame begins at the tag.
        lines.skip(third.mark - 1);
        while (third.startLineNumber > seek.getLineNumber()) lines.readLine();
        Engine again = seek.readGame();
        assertEquals("c", again.getWhite());
        again.goToEnd();
        // From e2 to e3 and e8 to d7, the FEN start takes effect: the king move makes the halfmove
        // clock 1, and two plies give move 2 with White to move.
        assertEquals("8/3k4/8/8/8/4P3/8/4K3 w - - 1 2", again.getPosition().toFen());
        assertEquals(2, again.plyCount());
    }

    @Test
    public void badTagThrowsAndReadingGoesOnWithTheNextGame() {
        // The first tag's quote is never closed.
        PGNReader reader = new PGNReader(stream("[Event \"x]\n[Site \"y\"]\n\n1. e4 *\n\n[Event \"ok\"]\n\n1. d4 *\n"), null);
        try {
            reader.readGame();
            fail("bad tag accepted");
        } catch (PGNSyntaxError e) {
            // The error message begins with the line where the bad tag sits.
            assertTrue(e.getMessage().startsWith("Line 1"));
        }
        // After the throw the same reader goes on with the next game, and it returns null at the
        // end of the input.
        assertEquals("ok", reader.readGame().getEvent());
        assertNull(reader.readGame());
        // stray closing braces and brackets in the moves are passed over
        assertEquals(3, new PGNReader(stream("1. e4 } e5 ] 2. Nf3 *"), null).readGame().getPlyCount());
    }
}
