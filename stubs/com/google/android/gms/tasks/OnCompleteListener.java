// Stand-in for Play services' completion callback (not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    /** Called when the task completes. */
    void onComplete(Task<T> task);
}
