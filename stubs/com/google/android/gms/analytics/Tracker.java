// Stand-in for Google Analytics v4's tracker (not served here): sends no hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** Turns advertising-id collection on or off. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Sets the screen that later hits belong to. */
    public void setScreenName(String screenName) {
    }

    /** Sends a hit; nothing leaves the device. */
    public void send(Map<String, String> params) {
    }
}
