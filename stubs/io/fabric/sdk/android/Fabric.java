// Stand-in for Fabric (not served here): remembers that it was set up; uploads nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static volatile boolean initialized;

    private Fabric() {
    }

    /** Sets Fabric up with its kits. */
    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    /** Whether Fabric was set up. */
    public static boolean isInitialized() {
        return initialized;
    }
}
