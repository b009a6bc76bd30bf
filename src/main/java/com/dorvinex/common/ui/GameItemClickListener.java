/*
 * On a tap on a game row, hides the search keyboard when the search box holds text. It then passes
 * the tapped position to the activity and runs the activity's fade transition.
 */
package com.dorvinex.common.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the selected game to the calling activity.
 */
class GameItemClickListener implements AdapterView.OnItemClickListener {

    final GamesBrowserActivity activity;

    GameItemClickListener(GamesBrowserActivity gbactivity) {
        this.activity = gbactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v,
            int pos, long id) {
        boolean hasSearchText = activity.searchBox.getText() != null &&
            activity.searchBox.getText().length() > 0;

        if (hasSearchText) {
            activity.hideSearchKeyboard();
        }
        activity.returnSelectedGame(pos);
        activity.applyFadeTransition();
    }
}
