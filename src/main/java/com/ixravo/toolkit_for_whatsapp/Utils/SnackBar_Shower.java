package com.ixravo.toolkit_for_whatsapp.Utils;

import android.view.View;

// Unfinished until "My Files and the memory manager" (PLAN item 5)
public class SnackBar_Shower {

    public SnackBar_Shower(View view) {
    }

    public void show(String message) {
    }
}
