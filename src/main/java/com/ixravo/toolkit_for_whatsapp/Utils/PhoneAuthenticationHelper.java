package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.MemoryManager.Memory_Manager;
import com.ixravo.toolkit_for_whatsapp.activity.Settings;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.ixravo.toolkit_for_whatsapp.adapters.GridView_Adapter_for_View_files;

/**
 * Asks the user to confirm with the phone's screen lock before a protected action. The result
 * comes back to the approaching activity's onActivityResult under request code 1. A phone with no
 * screen lock has nothing to confirm with, so the action the approaching class names runs at once.
 */
public class PhoneAuthenticationHelper {

    private static final int CONFIRM_DEVICE_CREDENTIAL = 1;
    private final Activity activity;
    private final String approachingClass;

    public PhoneAuthenticationHelper(Activity activity, String approachingClass) {
        this.activity = activity;
        this.approachingClass = approachingClass;
    }

    public void authenticate() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "Confirm it's you to go on");
        if (intent != null) {
            activity.startActivityForResult(intent, CONFIRM_DEVICE_CREDENTIAL);
            return;
        }
        try {
            if (Constants.approachingClassForConfirmToDelete_MEMORY_MANAGER.equals(approachingClass)) {
                ((Memory_Manager) activity).deleteRequestedFiles();
            } else if (Constants.approachingClassForConfirmToDelete_MY_FILES.equals(approachingClass)) {
                ((ViewFiles_GridView) activity).deleteFiles(GridView_Adapter_for_View_files.selectedItems);
            } else if (Constants.approachingClassForConfirmTo_AuthSettingsForMyFilesInSettingsActivity.equals(approachingClass)) {
                ((Settings) activity).updateMyFilesAuthSettings();
            } else if (Constants.approachingClassForConfirmTo_AuthSettingsForMemoryManagerInSettingsActivity.equals(approachingClass)) {
                ((Settings) activity).updateMemoryManagerAuthSettings();
            }
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, activity);
            e.printStackTrace();
        }
    }
}
