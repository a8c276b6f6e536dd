package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.Context;

/**
 * Unfinished until "Sticker maker" (PLAN item 13): WhatsApp is not asked yet.
 */
public class WhitelistCheck {

    public static boolean isWhitelisted(Context context, String identifier) {
        return false;
    }
}
