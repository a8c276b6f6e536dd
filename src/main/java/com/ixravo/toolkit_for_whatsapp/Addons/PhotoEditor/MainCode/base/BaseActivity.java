package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.base;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Unfinished until "Photo editor" (PLAN item 12): no permission is requested and no snackbar is
 * shown yet.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True if the permission is granted; otherwise it is requested and isPermissionGranted gets the
     * answer.
     */
    public boolean requestPermission(String permission) {
        return false;
    }

    public void isPermissionGranted(boolean isGranted, String permission) {
    }

    protected void showSnackbar(@NonNull String message) {
    }
}
