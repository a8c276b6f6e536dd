package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils;

import org.json.JSONException;

import java.io.IOException;

/**
 * The sticker database file. Unfinished until "Sticker maker" (PLAN item 13): nothing is read or
 * written yet.
 */
public class StickerGenerator_JSON {

    public static boolean getJsonFile_Availability() {
        return false;
    }

    public static void updateStickerFiles() throws JSONException, IOException {
    }

    public static void createJsonFile(String identifier, String name, String publisher, String imageDataVersion,
                                      String trayImageFile, String stickerImageFile) {
    }

    public static void addStickerPack(String identifier, String name, String publisher, String imageDataVersion,
                                      String trayImageFile, String stickerImageFile) {
    }
}
