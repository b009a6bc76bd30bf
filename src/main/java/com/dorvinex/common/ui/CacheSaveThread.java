/*
 * Writes the search caches held by PgnGameLoader to disk on a background thread, as one file named
 * fileName inside the activity's search-cache directory, and creates that directory first when it
 * is absent. When no cache array exists, nothing is written.
 */
package com.dorvinex.common.ui;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.controller.SearchCache;
import com.dorvinex.common.util.FileNameUtil;

import java.io.File;

class CacheSaveThread extends Thread {
    final GamesBrowserActivity activity;
    final String fileName;

    CacheSaveThread(GamesBrowserActivity activity, String fileName) {
        super();
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // The array is read when the thread runs, not when it is created, so the file holds
        // whatever caches exist at that moment.
        SearchCache[] searchCaches = PgnGameLoader.getSearchCaches();
        if (searchCaches != null) {
            String cachePath = activity.getSearchCachePath();
            File cacheDir = new File(cachePath);
            if (! cacheDir.exists()) {
                cacheDir.mkdir();
            }
            FileNameUtil.writeObject(searchCaches, cachePath +
                File.separator + fileName);
        }
    }
}
