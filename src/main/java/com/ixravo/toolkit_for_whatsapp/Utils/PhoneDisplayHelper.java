package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;

// Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
public class PhoneDisplayHelper {

    public static void makeStatusBarTextColorAsBlack(Activity activity) {
    }

    public static void makeAsFullScreenActivity(Activity activity) {
    }
}
