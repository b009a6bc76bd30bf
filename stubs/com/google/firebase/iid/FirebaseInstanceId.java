// Stand-in for Firebase Instance ID (not served here): a random id kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** The one instance of the process. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This installation's id. */
    public String getId() {
        return id;
    }
}
