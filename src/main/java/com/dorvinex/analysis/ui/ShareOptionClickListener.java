/*
 * Sends the TextView fixed at construction, not the clicked view, to the activity's processSharing
 * on every click.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.widget.TextView;

class ShareOptionClickListener implements View.OnClickListener {
    final TextView textView;
    final BoardActivity activity;

    ShareOptionClickListener(BoardActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        activity.processSharing(textView);
    }
}
