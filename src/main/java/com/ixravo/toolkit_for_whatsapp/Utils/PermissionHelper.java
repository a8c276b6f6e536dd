/*
 * Checks storage access for the given context. Constructing it also installs CrashReportListener
 * as the default handler for uncaught exceptions in the process.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;

public class PermissionHelper {

    Context context;

    public PermissionHelper(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(context));
    }

    /**
     * The result depends on READ_EXTERNAL_STORAGE alone. It is true only when that permission is
     * currently granted.
     */
    public boolean hasStorageReadWritePermission(){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


}
