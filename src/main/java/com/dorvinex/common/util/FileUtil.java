package com.dorvinex.common.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes text to a file in UTF-8, replacing what it held.
 */
public class FileUtil {

    /**
     * False when the file could not be written.
     */
    public static boolean writeFile(String path, String text) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
