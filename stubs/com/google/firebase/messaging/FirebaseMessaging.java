// Stand-in for Firebase Cloud Messaging (not served here): no server is asked.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    /** The one instance of the process. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic; the task completes at once. */
    public Task<Void> subscribeToTopic(String topic) {
        return Task.completed(null);
    }
}
