// Stand-in for OnFailureListener (com.google.android.gms.tasks): part of the plain sign-in stand-in.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
