/*
 * Turns the IOException of a single text write into a false result after printing its stack trace,
 * so callers only check the returned flag.
 */
package com.dorvinex.common.util;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes text to a file in UTF-8, replacing what it held.
 */
public class FileUtil {

    /**
     * False when the file could not be written.
     */
    public static boolean writeFile(String path, String text) {
        try {
            FileNameUtil.writeText(path, text, false, Charset.forName("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
