package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

/**
 * Shows one pack and adds the incoming sticker to it. Unfinished until "Sticker maker" (PLAN item
 * 13): the screen is empty yet.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {
}
