/*
 * Click handler whose only action is calling openFileBrowser on its SaveGameActivity.
 */
package com.dorvinex.common.ui;

import android.view.View;

class SaveGameCancelClickListener implements View.OnClickListener {
    final SaveGameActivity activity;

    SaveGameCancelClickListener(SaveGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openFileBrowser();
    }
}
