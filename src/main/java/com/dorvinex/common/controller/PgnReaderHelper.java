/*
 * Creates PGN readers for a path using a cached encoding, and positions them at a stored game.
 * seekToGameStart skips characters up to a mark and then whole lines up to a start line.
 * findGameStartLine uses it on a reader of its own to find the line number reached after one game.
 */
package com.dorvinex.common.controller;

import galtetix.pgn.PGNSyntaxError;

import app.chess.util.encoding.detector.EncodingDetector;

import chess.game.Engine;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

public class PgnReaderHelper {

    /**
     * Detected once by createPgnReader and then reused. PgnGameLoader sets it in load and clears
     * it in reset, which makes the next reader detect the encoding again.
     */
    protected String encoding;

    /**
     * Skips to the given mark and then reads lines until the given start line of the game is reached.
     */
    public static void seekToGameStart(long gameOffset, int startLine, final galtetix.pgn.PgnFileReader reader)
            throws IOException {
        LineNumberReader lineNumberReader = reader.getReader();
        System.out
                .println("goto game start, line " + startLine + " mark " + gameOffset + " currline " + reader.getLineNumber());

        // A positive mark skips mark - 1 characters, so mark 500 skips 499. A mark of 0 skips
        // nothing, and a negative mark makes skip throw IllegalArgumentException.
        long skipCount = gameOffset;
        if (gameOffset > 0) {
            skipCount = gameOffset - 1;
        }
        lineNumberReader.skip(skipCount);
        System.out.println("line number after skipping " + reader.getLineNumber());
        // Reads whole lines until reader.getLineNumber() is no longer below startLine; the end of
        // the file before that line means the game is not there.
        while (startLine > reader.getLineNumber()) {
            String readLine = lineNumberReader.readLine();
            if (readLine == null)
                throw new EOFException("line " + startLine + " is past the end of the file");
            System.out.println("skipping line " + readLine);
        }
    }

    /**
     * Returns reader.getLineNumber() after reading the game at the offset, only if another game follows it.
     * Returns -1 when either game is missing or reading fails.
     */
    public int findGameStartLine(int gameNo, String pgn, int gameStartLine, long gameOffset) {
        // Stays -1 unless the first game is read.
        int counter = -1;
        galtetix.pgn.PgnFileReader reader = createPgnReader(pgn);
        if (reader == null)
            return counter;
        try {
            seekToGameStart(gameOffset, gameStartLine, reader);
            System.out.println(
                    "line number after gotostart of current game " + reader.getLineNumber());
            Engine g = reader.readGame();
            if (g != null) {
                System.out.println("game " + g.getWhite() + " - " + g.getBlack() + " startline -1 nextgamelinenum "
                        + reader.getLineNumber() + " lm " + g.getLastMark());
                counter = reader.getLineNumber();
                System.out.println("line num " + counter);
                // A syntax error or IOException from this second read leaves counter at the line
                // number already stored above.
                g = reader.readGame();
                if (g == null) {
                    System.out.println("next game " + g + " returning -1");
                    counter = -1;
                }
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (PGNSyntaxError e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader belongs to this call only and is closed on every path.
            reader.close();
        }
        return counter;
    }

    /**
     * Answers null when the file can't be opened, because the IOException is caught here. The
     * encoding is detected only when none is cached, and if detection also yields null, the
     * path-only constructor is used.
     */
    public galtetix.pgn.PgnFileReader createPgnReader(String path) {
        galtetix.pgn.PgnFileReader pgnReader = null;
        try {
            System.out.println("create new pgnreader object, file " + path + " mencoding " + encoding);
            if (encoding == null) {
                encoding = EncodingDetector.detectEncoding(path);
            }
            if (encoding != null) {
                Charset charset = Charset.forName(encoding);
                pgnReader = new galtetix.pgn.PgnFileReader(new FileInputStream(path), path, charset);
            } else {
                pgnReader = new galtetix.pgn.PgnFileReader(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pgnReader;
    }
}
