// Stand-in for Play services' Task (not served here): a task that is already complete with its result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final boolean successful;

    private Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    /** A task completed successfully with a result. */
    public static <T> Task<T> completed(T result) {
        return new Task<>(result, true);
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return successful;
    }

    /** The task's result. */
    public T getResult() {
        return result;
    }

    /** Calls the listener at once when the task succeeded. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** Calls the listener at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
