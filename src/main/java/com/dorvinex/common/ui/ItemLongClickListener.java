/*
 * Starts the file browser's selection action mode when a .pgn file in its list is long-pressed,
 * and records that file and its row on the FileBrowserFragment.
 */
package com.dorvinex.common.ui;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.chess.util.Id;

import java.io.File;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileBrowserFragment fragment;

    ItemLongClickListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
        // Only one action mode runs at a time; returning false leaves this long press unhandled.
        if (fragment.actionMode != null) {
            return false;
        }
        fragment.longPressedView = view;
        final File file = fragment.files[position];
        // The extension check ignores case, so "Games.PGN" qualifies; directories and null entries
        // return false.
        if (file != null && file.isFile() && file.getName().toLowerCase().endsWith(".pgn")) {
            AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
            fragment.actionMode = activity.startSupportActionMode(fragment.selectionCallback);
            // Before a new file becomes pending, the ".pgd" file beside the previous pending file
            // is deleted.
            if (fragment.pendingFile != null) new File(fragment.pendingFile.getAbsolutePath() + ".pgd").delete();
            fragment.pendingFile = file;
            ((TextView) view.findViewById(Id.tvItem)).setTextColor(Color.BLUE);
            return true;
        }
        return false;
    }
}
