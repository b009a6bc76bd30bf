package app.chess.util.encoding.detector;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Finds the character set of a text file (juniversalchardet). Null when the file can't be read,
 * holds nothing that tells (as plain ASCII) or names a set that Java lacks.
 */
public class EncodingDetector {

    public static String detectEncoding(String path) {
        try {
            String charset = UniversalDetector.detectCharset(new File(path));
            return charset != null && Charset.isSupported(charset) ? charset : null;
        } catch (IOException e) {
            return null;
        }
    }
}
