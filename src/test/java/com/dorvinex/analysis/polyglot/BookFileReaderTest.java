/*
 * Checks that BookFileReader can tell whether a FEN position has an entry in a polyglot book file.
 * The book helper writes a temporary file of fixed 16-byte records. The tests build a reader on
 * that file and query it by FEN string, so the reader must compute each position's key itself and
 * match it against the stored keys. Side to move and castling rights must change the key, and a
 * file that does not exist must answer false instead of throwing.
 */
package com.dorvinex.analysis.polyglot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The book lookup: positions are found by their polyglot key in 16-byte big-endian entries.
 */
public class BookFileReaderTest {

    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    static final String E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";
    static final String E4_D5_E5_F5 = "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes one entry per key: the key, then move, weight and learn data. */
    File book(long... keys) throws IOException {
        // TemporaryFolder creates a new empty file for each call and removes it after the test.
        File file = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (long key : keys) {
                // DataOutputStream writes big-endian, the byte order of the format. The key's 8
                // bytes plus 2, 2 and 4 bytes give one 16-byte record per key.
                out.writeLong(key);
                out.writeShort(0x031c);
                out.writeShort(1);
                out.writeInt(0);
            }
        }
        return file;
    }

    @Test
    public void findsPositionsByTheirPublishedPolyglotKeys() throws IOException {
        // keys of the polyglot format description: start, 1.e4 (no pawn can take on e3), and
        // 1.e4 d5 2.e5 f5 (the e5 pawn can take on f6, so the en passant file counts)
        File file = book(0x1111L, 0x463b96181691fc9cL, 0x823c9b50fd114196L, 0x22a48b5a8e47ff78L);
        BookFileReader reader = new BookFileReader(file);
        assertTrue(reader.containsEntry(START));
        assertTrue(reader.containsEntry(E4));
        assertTrue(reader.containsEntry(E4_D5_E5_F5));
        // same placement, other side to move / castling rights: not in the book
        assertFalse(reader.containsEntry(START.replace(" w ", " b ")));
        // The board placement is the same in both queries, so a reader that hashed only the pieces
        // would wrongly find them. Side to move and each castling right must go into the key.
        assertFalse(reader.containsEntry(START.replace("KQkq", "Qkq")));
    }

    @Test
    public void missingBookFindsNothing() {
        // Nothing is ever written at this path, so the reader has to handle the missing file and
        // still report no entry.
        assertFalse(new BookFileReader(new File(folder.getRoot(), "none.bin")).containsEntry(START));
    }
}
