package com.dorvinex.analysis.polyglot;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BookFileReader {

    private final File file;

    public BookFileReader(File file) {
        this.file = file;
    }


    /**
     * Returns whether any entry's 8-byte key equals the hash of the given FEN. The only exit is
     * the catch: end of file, a missing file or any read error returns the result found so far,
     * which is false if no match was seen.
     */
    public boolean containsEntry(String fen) {
        long hash = BookHash.hash(fen);
        boolean isEntryFound = false;
        DataInputStream dis = null;
        try {

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            // the whole book is scanned; the loop ends when the end of the file throws
            while (true) {
                // Each entry is 16 bytes: an 8-byte key, then 2 + 2 + 4 bytes of data. A match
                // does not stop the scan.
                if (dis.readLong() == hash) {
                    /*read the rest of the entry data and discard it*/
                    dis.readShort();
                    dis.readShort();
                    dis.readInt();
                    isEntryFound = true;
                    continue;
                }
                // A non-matching entry's 8 data bytes are skipped so the next read starts at the
                // next key.
                dis.skipBytes(8);
            }
        } catch (Exception e) {
            return isEntryFound;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
