// Stand-in for Google Play services' task: here always completed, with a result or an exception.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    /**
     * A completed task: failed when exception is not null.
     */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Returns the result, or throws the task's exception when it is of the given type
     * (any other exception is wrapped in an IllegalStateException).
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /**
     * The task is complete, so the listener is called at once.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs at once on the caller's thread; Play services posts the call to the main thread.
        listener.onComplete(this);
        return this;
    }
}
