// Stand-in for Task (com.google.android.gms.tasks): part of the plain sign-in stand-in. Its tasks are already complete,
// so a listener added is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
