/*
 * Forwards a tap on a browser row to owner.openEntry with the item held at that position, which
 * must be a File or the cast fails.
 */
package com.dorvinex.common.ui;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    final FileBrowserFragment owner;

    FileItemClickListener(FileBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        File entry = (File) adapterView.getItemAtPosition(position);
        owner.openEntry(entry);
    }
}
