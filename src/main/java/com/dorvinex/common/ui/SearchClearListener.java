/*
 * On a long press, empties the adapter's filterText and the search box. Returning false leaves the
 * press unconsumed.
 */
package com.dorvinex.common.ui;

import android.view.View;

class SearchClearListener implements View.OnLongClickListener {
    final GamesBrowserActivity activity;

    SearchClearListener(GamesBrowserActivity gbactivity) {
        this.activity = gbactivity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.adapter.filterText = "";
        activity.searchBox.setText("");
        return false;
    }
}
