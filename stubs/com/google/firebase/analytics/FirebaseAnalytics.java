// Stand-in for the Firebase Analytics SDK (not served here): keeps the calls the app makes and talks to no server.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** The one analytics instance of the process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records a user property; nothing is sent. */
    public void setUserProperty(String name, String value) {
    }

    /** Records an event; nothing is sent. */
    public void logEvent(String name, Bundle params) {
    }

    /** Records the current screen; nothing is sent. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
