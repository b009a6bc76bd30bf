/*
 * Whenever the snackbar is dismissed, for any event, saves the boolean preference "pkhs" as true
 * through AppUtils.savePreference with the application context.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import app.chess.util.AppUtils;

final class SnackbarDismissCallback extends Snackbar.Callback {
    final Activity activity;

    SnackbarDismissCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        AppUtils.savePreference(activity.getApplicationContext(), "pkhs", Boolean.valueOf(true));
    }
}
