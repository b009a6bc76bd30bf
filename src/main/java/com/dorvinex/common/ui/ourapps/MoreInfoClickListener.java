/*
 * Opens the row's store URI from the "more info" link, which every row carries, then logs an
 * OurApps analytics event with action "more".
 */
package com.dorvinex.common.ui.ourapps;

import android.net.Uri;
import android.view.View;

import app.chess.util.AppUtils;

class MoreInfoClickListener implements View.OnClickListener {
    final AppListAdapter owner;
    final Uri uri;

    MoreInfoClickListener(AppListAdapter owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUri(owner.context, uri);

        String[] keys1 = {"action"};
        String[] values1 = {"more"};
        AppUtils.logAnalyticsEvent(owner.context, "OurApps", keys1, values1);
    }
}
