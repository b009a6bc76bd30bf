/*
 * Drives the contextual action bar for a long-pressed file in the browser. It inflates the file
 * options menu. On a click it deletes or shares owner.pendingFile, which must be set before any
 * item is clicked. When the mode ends it clears owner.actionMode and redraws the list.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.chess.util.Id;
import app.chess.util.MenuResIds;

import com.dorvinex.common.util.FileNameUtil;

class ContextMenuCallback implements ActionMode.Callback {

    final FileBrowserFragment owner;

    ContextMenuCallback(FileBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(MenuResIds.contextual_file_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was left unchanged, so it is not refreshed.
        return false;
// Return false if nothing is done
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // The path is read before the branch but only the delete action uses it.
        String pgnDir = owner.pendingFile.getAbsolutePath();
        if (item.getItemId() == Id.menu_context_delete) {

            owner.moveToTrash(pgnDir);

        } else if (item.getItemId() == Id.menu_context_share) {

            FileNameUtil.shareFile(owner.getContext(), owner.pendingFile);
        }

        // Finishing the mode makes the framework call onDestroyActionMode, so the owner's state is
        // reset after either action.
        actionMode.finish();
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // However the mode ends, actionMode is cleared and the list is redrawn.
        owner.actionMode = null;
        owner.adapter.notifyDataSetChanged();
    }
}
