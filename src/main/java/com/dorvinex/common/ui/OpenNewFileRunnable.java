/*
 * When run, passes the text to the browser's listener as the chosen file if a listener is set,
 * then always clears selectedFileName.
 */
package com.dorvinex.common.ui;

class OpenNewFileRunnable implements Runnable {
    final FileBrowserFragment owner;
    final String text;

    OpenNewFileRunnable(FileBrowserFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onFileChosen(text);
        }
        owner.selectedFileName = null;
    }
}
