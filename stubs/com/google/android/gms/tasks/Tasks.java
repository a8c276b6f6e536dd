// Stand-in for Tasks (com.google.android.gms.tasks): part of the plain sign-in stand-in; makes the completed Tasks the sign-in classes return.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
