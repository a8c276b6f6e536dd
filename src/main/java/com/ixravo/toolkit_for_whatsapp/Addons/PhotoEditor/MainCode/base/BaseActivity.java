/*
 * Gives subclasses a flow for requesting one permission: requestPermission checks and, if needed,
 * asks. The answer arrives later at isPermissionGranted, which does nothing unless overridden.
 * showSnackbar shows a short message on the activity's content view.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.base;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Asks for permissions and shows short messages for the photo editor's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This request code tells answers to requestPermission apart from other permission requests
     * the activity may make.
     */
    private static final int PERMISSION_REQUEST = 7;

    /**
     * True if the permission is granted; otherwise it is requested and isPermissionGranted gets the
     * answer.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            // The request is asynchronous, so this call still returns false. Act on
            // isPermissionGranted instead.
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, so nothing is reported. Only the first
        // entry is read, which matches the one-element request.
        if (requestCode == PERMISSION_REQUEST && grantResults.length > 0) {
            isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }

    public void isPermissionGranted(boolean isGranted, String permission) {
    }

    protected void showSnackbar(@NonNull String message) {
        View view = findViewById(android.R.id.content);
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
