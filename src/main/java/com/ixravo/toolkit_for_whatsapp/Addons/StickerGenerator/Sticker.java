package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import java.util.List;

/**
 * One sticker of a pack: its file name in the pack's folder and its emojis.
 */
public class Sticker {

    public final String imageFileName;
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
