// Stand-in for Google Analytics v4 (not served here): trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** The one analytics instance of the process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
