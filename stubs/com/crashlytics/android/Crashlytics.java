// Stand-in for Crashlytics (not served here): writes the log lines and exceptions to the device log; uploads nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    /** Logs a line. */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Logs a caught exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /** Builds the kit. */
    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
