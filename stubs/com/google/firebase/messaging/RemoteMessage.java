// Stand-in for Firebase Cloud Messaging's message (not served here): a message is its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's key/value payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** Builds a message addressed to a target. */
    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        /** Adds one payload entry. */
        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** The message. */
        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
