/*
 * Launches an installed app through an explicit component, built from its package name and the
 * activity name stored at the row's position, then logs an OurApps "open" event.
 */
package com.dorvinex.common.ui.ourapps;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import app.chess.util.AppUtils;

class OpenAppClickListener implements View.OnClickListener {
    final AppListAdapter owner;
    final String packageName;
    final int position;

    OpenAppClickListener(AppListAdapter owner, String packageName, int position) {
        this.owner = owner;
        this.packageName = packageName;

        // The position captured at bind time is used at click time. The list must keep the same
        // order and length until the row is rebound, or another app's activity name is read.
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ComponentName cn = new ComponentName(packageName, owner.apps.get(position).getActivityName());
        Intent i = new Intent();
        i.setComponent(cn);
        // The intent has no action, only the component, so the named activity must exist in that
        // package or startActivity throws.
        owner.context.startActivity(i);

        String[] keys1 = {"action"};
        String[] values1 = {"open"};
        AppUtils.logAnalyticsEvent(owner.context, "OurApps", keys1, values1);
    }
}
