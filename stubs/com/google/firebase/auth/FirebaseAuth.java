// Stand-in for Firebase Authentication (not served here): no sign-in service, so no user is ever signed in.
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /** The one auth instance of the process. */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user: always none here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
