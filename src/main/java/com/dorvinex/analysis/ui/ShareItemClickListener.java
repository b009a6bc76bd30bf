/*
 * Selects a color in the share screen's grid: the tapped position becomes selectedIndex and is
 * highlighted, and the adapter is told to redraw so the grid shows the new choice.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.AdapterView;

class ShareItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final ShareBoardActivity activity;
    final ShareBoardActivity.ColorGridAdapter adapter;

    ShareItemClickListener(ShareBoardActivity activity, ShareBoardActivity.ColorGridAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        activity.highlightColorAt(position);
        adapter.notifyDataSetChanged();
    }
}
