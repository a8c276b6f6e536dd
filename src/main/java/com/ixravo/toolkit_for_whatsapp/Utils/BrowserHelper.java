package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens web links in the phone's browser.
 */
public class BrowserHelper {

    private final Context context;

    public BrowserHelper(Context context) {
        this.context = context;
    }

    /**
     * Most callers don't catch, so a phone with no browser gets a toast instead of a crash.
     */
    public void openUrl(String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No browser found to open " + url, Toast.LENGTH_SHORT).show();
        }
    }
}
