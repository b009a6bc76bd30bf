/*
 * When run, makes its FileBrowserFragment reload its list through refreshList.
 */
package com.dorvinex.common.ui;

class UndoRestoreRunnable implements Runnable {
    final FileBrowserFragment owner;

    UndoRestoreRunnable(FileBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshList();
    }
}
