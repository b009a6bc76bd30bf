/*
 * Records custom dimension 1 on the app's analytics with one of two label strings built from
 * BoardActivity's char arrays, chosen by whether isInAppPackage returns true.
 */
package com.dorvinex.analysis.ui;

import com.dorvinex.analysis.store.StoreUtils;

class PlatformCheckRunnable implements Runnable {
    final BoardActivity activity;

    PlatformCheckRunnable(BoardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (StoreUtils.isInAppPackage(activity.getApplicationContext()))
            StoreUtils.setCustomDimension2(activity.app, 1, new String(BoardActivity.freeLabelChars));
        else
            StoreUtils.setCustomDimension2(activity.app, 1, new String(BoardActivity.paidLabelChars));
    }
}
