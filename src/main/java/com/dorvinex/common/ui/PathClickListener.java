/*
 * Sends the browser's current directory path to the owner's listener when the path view is
 * clicked; with no listener set the click does nothing.
 */
package com.dorvinex.common.ui;

import android.view.View;

class PathClickListener implements View.OnClickListener {

    final FileBrowserFragment owner;

    PathClickListener(FileBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onPathSelected(owner.currentDir.getPath());
        }
    }
}
