package com.ixravo.toolkit_for_whatsapp.Utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a short message at the bottom of the screen that holds the given view.
 */
public class SnackBar_Shower {

    private final View view;

    public SnackBar_Shower(View view) {
        this.view = view;
    }

    public void show(String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
