package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs and their files. Unfinished until "Sticker maker" (PLAN item 13): no pack is read and no
 * file is written yet.
 */
public class StickerPacksManager {

    /**
     * The list is an ArrayList, because callers cast it to one.
     */
    public static List<StickerPack> getStickerPacks(Context context) throws IOException {
        return new ArrayList<>();
    }

    public static void createStickerPackTrayIconFile(Uri uri, String path, Context context) {
    }

    public static void createStickerImageFile(Uri sourceUri, Uri destinationUri, Context context,
                                              Bitmap.CompressFormat format, String path) {
    }
}
