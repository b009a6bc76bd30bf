/*
 * Wraps one library call and filters its answer through the platform's charset table.
 */
package app.chess.util.encoding.detector;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Finds the character set of a text file (juniversalchardet); "US-ASCII" for plain ASCII. Null
 * when the file can't be read, holds nothing that tells (as an empty file) or names a set that
 * Java lacks.
 */
public class EncodingDetector {

    public static String detectEncoding(String path) {
        try {
            String charset = UniversalDetector.detectCharset(new File(path));
            // Null is tested first because Charset.isSupported rejects a null name; after both
            // tests a non-null result can go to Charset.forName without an
            // UnsupportedCharsetException.
            return charset != null && Charset.isSupported(charset) ? charset : null;
        } catch (IOException e) {
            return null;
        }
    }
}
