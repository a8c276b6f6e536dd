package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker pack, as the sticker database keeps it. The files live in
 * Constants.STICKERS_DIRECTORY_PATH + identifier.
 */
public class StickerPack {

    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String imageDataVersion;
    public boolean avoidCache;
    public List<Sticker> stickers = new ArrayList<>();
    private boolean isWhitelisted;

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }
}
