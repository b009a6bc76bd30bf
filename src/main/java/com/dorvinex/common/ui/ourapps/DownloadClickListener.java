/*
 * Opens the row's store URI when the download button is tapped, then logs an OurApps analytics
 * event with action "download". The URI is fixed when the row is bound.
 */
package com.dorvinex.common.ui.ourapps;

import android.net.Uri;
import android.view.View;

import app.chess.util.AppUtils;

class DownloadClickListener implements View.OnClickListener {

    final AppListAdapter owner;
    final Uri uri;

    DownloadClickListener(AppListAdapter owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        // The event is logged after the open call, so it is recorded only if openUri returns
        // normally.
        AppUtils.openUri(owner.context, uri);


        String[] keys1 = {"action"};
        String[] values1 = {"download"};
        AppUtils.logAnalyticsEvent(owner.context, "OurApps", keys1, values1);


    }
}
