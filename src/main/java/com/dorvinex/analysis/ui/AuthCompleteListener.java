/*
 * Completion callback for a Firebase authentication task started from BoardActivity; it keeps the
 * activity reference and on completion only reads the task's success flag.
 */
package com.dorvinex.analysis.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class AuthCompleteListener
        implements OnCompleteListener<AuthResult> {
    AuthCompleteListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public void onComplete(Task<AuthResult> task) {
        task.isSuccessful();
    }

    final BoardActivity activity;
}
