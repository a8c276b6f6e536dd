// Stand-in for OnSuccessListener (com.google.android.gms.tasks): part of the plain sign-in stand-in.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
