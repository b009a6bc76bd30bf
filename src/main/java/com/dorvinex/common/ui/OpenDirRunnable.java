/*
 * When run, calls showDirectory on its FileBrowserFragment with the file given at construction.
 */
package com.dorvinex.common.ui;

import java.io.File;

class OpenDirRunnable implements Runnable {
    final FileBrowserFragment owner;
    final File file;

    OpenDirRunnable(FileBrowserFragment owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        owner.showDirectory(file);
    }
}
