package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

/**
 * Base of the screens that can add a pack to WhatsApp. Unfinished until "Sticker maker" (PLAN item
 * 13): nothing is sent to WhatsApp yet.
 */
public abstract class AddStickerPackActivity extends BaseActivity {

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
    }
}
