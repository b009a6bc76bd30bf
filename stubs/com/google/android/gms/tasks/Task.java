// Stand-in for Play services' Task (not served here): a task that is already complete with its result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** A task completed successfully with a result. */
    public static <T> Task<T> completed(T result) {
        return new Task<>(result);
    }

    /** Whether the task succeeded; every task here has. */
    public boolean isSuccessful() {
        return true;
    }

    /** Calls the listener at once, as the task has succeeded. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
