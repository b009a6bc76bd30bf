// Stand-in for Firebase Authentication's user (not served here); FirebaseAuth never hands one out.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    /** The user's id. */
    public abstract String getUid();
}
