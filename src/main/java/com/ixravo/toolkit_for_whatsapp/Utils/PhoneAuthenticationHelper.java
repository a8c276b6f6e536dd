package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;

// Unfinished until "My Files and the memory manager" (PLAN item 5)
public class PhoneAuthenticationHelper {

    public PhoneAuthenticationHelper(Activity activity, String approachingClass) {
    }

    public void authenticate() {
    }
}
