/*
 * Sorting with it puts a folder "z" before a file "a.pgn", and "B.pgn" after "a.pgn", since case
 * is ignored.
 */
package com.dorvinex.common.util;

import java.io.File;
import java.util.Comparator;

/**
 * Folders before files, each by name without regard to case.
 */
public class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        // Directory status decides first; name order applies only when both are files or both are
        // folders.
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
