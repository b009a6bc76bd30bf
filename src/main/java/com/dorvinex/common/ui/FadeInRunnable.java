/*
 * Posted work that reloads the browser's list and then restores the long-pressed row to full
 * opacity; longPressedView must be non-null when it runs.
 */
package com.dorvinex.common.ui;

class FadeInRunnable implements Runnable {

    final FileBrowserFragment owner;

    FadeInRunnable(FileBrowserFragment fileBrowserFragment) {
        owner = fileBrowserFragment;
    }

    @Override
    public void run() {
        owner.refreshList();

        owner.longPressedView.setAlpha(1.0f);
    }
}
