// Stand-in for Play services' success callback (not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    /** Called with the result of a successful task. */
    void onSuccess(T result);
}
