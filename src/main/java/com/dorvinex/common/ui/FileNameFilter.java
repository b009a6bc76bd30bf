/*
 * Decides which entries the browser lists. Hidden entries and paths ending in .pgd never pass.
 * With no extensions given, every other entry passes; otherwise directories pass and files must
 * match one of the comma-separated patterns.
 */
package com.dorvinex.common.ui;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

class FileNameFilter implements FileFilter {

    final FileBrowserFragment owner;
    final String extensions;

    FileNameFilter(FileBrowserFragment owner, String extensions) {
        this.owner = owner;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File pathname) {
        if (TextUtils.isEmpty(extensions)) {
            return !pathname.isHidden() && !pathname.getAbsolutePath().endsWith(".pgd");
        }

        String[] split = extensions.split(",");

        boolean matched = false;
        for (String s : split) {
            // Each part is a regular expression matched against the whole lowercased absolute
            // path, so ".*\.pgn" accepts /sdcard/Game.PGN but "pgn" alone matches nothing.
            matched = pathname.getAbsolutePath().toLowerCase().matches(s);
            if (matched) {
                break;
            }
        }

        return !pathname.isHidden() && (pathname.isDirectory() || matched) && !pathname.getAbsolutePath().endsWith(".pgd");
    }
}
