/*
 * Wraps a single PGNReader so callers can read games one at a time, either in full or header only.
 * Every call delegates to that one reader, so each read continues where the last one stopped. The
 * underlying LineNumberReader can also be moved forward to a stored game's mark and line.
 */
package galtetix.pgn;

import chess.game.Engine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The PGN reader of the games browser: a PGNReader whose readGame() and readGameHeader() declare the IOException of
 * file reading, with access to the line number and to the underlying reader.
 */
public class PgnFileReader {

    private final PGNReader reader;

    /** A reader of the stream in the given charset; the path only identifies it. */
    public PgnFileReader(InputStream in, String path, Charset charset) {
        reader = new PGNReader(in, path, charset);
    }

    /** A reader of the UTF-8 file at the path. */
    public PgnFileReader(String path) throws IOException {
        // The stream opened here belongs to this object and is released only by close().
        this(new FileInputStream(path), path, StandardCharsets.UTF_8);
    }

    /** The next game with its moves, or null when no game is left. */
    public Engine readGame() throws IOException {
        // The true flag makes the parser read the movetext as well.
        return reader.read(true);
    }

    /** The next game with its tags, number, mark and start line; its moves are skipped. Null when no game is left. */
    public Engine readGameHeader() throws IOException {
        // The false flag makes the parser skip the movetext.
        return reader.read(false);
    }

    /** Closes the file. */
    public void close() {
        reader.close();
    }

    /** 1-based number of the next line to be read. */
    public int getLineNumber() {
        return reader.line();
    }

    /** The reader the parser consumes; it may be skipped forward to a game's mark and line. */
    public LineNumberReader getReader() {
        return reader.reader();
    }
}
