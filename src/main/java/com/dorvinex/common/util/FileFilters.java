/*
 * Two stateless helpers: a FileFilter that matches a folder named download in any case, and an
 * update of the recent-files preference that moves a path to the front, drops its older copy and
 * trims the list to MAX_RECENT entries.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder the file browser opens first on a storage root, and the list of recently used files
 * (pref "recent_files", comma-separated, newest first).
 */
public class FileFilters {
    /**
     * At most this many recent files are kept.
     */
    private static final int MAX_RECENT = 5;

    /**
     * Accepts the Download folder, where browsers and UrlDownloadTask put PGN files.
     */
    public static FileFilter initialDirFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // equalsIgnoreCase lets "Download" and "DOWNLOAD" both match; a plain file of that
                // name fails isDirectory.
                return file.isDirectory() && "download".equalsIgnoreCase(file.getName());
            }
        };
    }

    /**
     * Puts the path first in "recent_files"; an older entry of the same path is dropped.
     */
    public static void addRecentFile(String path, SharedPreferences prefs) {
        // A null or empty path leaves the preference untouched.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String stored = prefs.getString("recent_files", null);
        List<String> recent = new ArrayList<String>();
        recent.add(path);
        if (!TextUtils.isEmpty(stored)) {
            // E.g. stored "b,a,c,d,e" with path "a" gives a,b,c,d,e; with path "f" it gives
            // f,b,a,c,d, and e is dropped by the size limit.
            for (String old : Arrays.asList(stored.split(","))) {
                // Empty entries, such as those from doubled commas, are skipped.
                if (!old.equals(path) && !old.isEmpty() && recent.size() < MAX_RECENT) {
                    recent.add(old);
                }
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("recent_files", TextUtils.join(",", recent));
        SharedPrefsCompat.applyPreferences(editor);
    }
}
