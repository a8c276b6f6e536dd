package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

/**
 * One sticker pack. Unfinished until "Sticker maker" (PLAN item 13): only the identifier and the
 * name are kept yet.
 */
public class StickerPack {

    public String identifier;
    public String name;

    public void setIsWhitelisted(boolean isWhitelisted) {
    }
}
