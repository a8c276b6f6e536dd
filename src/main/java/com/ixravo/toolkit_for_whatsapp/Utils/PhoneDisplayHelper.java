package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Window flags for the viewers. Only flags are set, so these may run before or after
 * setContentView.
 */
public class PhoneDisplayHelper {

    /** Dark status bar icons, as the other screens set them inline. */
    public static void makeStatusBarTextColorAsBlack(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Hides the status bar while the activity is shown. */
    public static void makeAsFullScreenActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
