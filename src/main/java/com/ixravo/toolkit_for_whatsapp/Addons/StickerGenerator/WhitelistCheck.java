/*
 * Asks each WhatsApp package's whitelist-check content provider, naming this app's provider
 * authority and the pack identifier, and returns true at the first that reports a result of 1.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (and WhatsApp Business) whether a pack of this app's provider was added.
 */
public class WhitelistCheck {

    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isWhitelisted(Context context, String identifier) {
        for (String whatsapp : WHATSAPP_PACKAGES) {
            Uri uri = new Uri.Builder().scheme("content").authority(whatsapp + ".provider.sticker_whitelist_check")
                    .appendPath("is_whitelisted").appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                    .appendQueryParameter("identifier", identifier).build();
            // ContentResolver.query returns null when no provider answers, e.g. the package isn't
            // installed; try-with-resources accepts null, and the next line skips it.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // A cursor without a "result" column makes getColumnIndexOrThrow throw
                // IllegalArgumentException.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
