/*
 * Keeps every sticker pack in one document at FILE_LOCATION + FILE_NAME: load decrypts it into a
 * JSONObject, and save encrypts the whole object back over the file. createJsonFile starts a fresh
 * document with one pack, addStickerPack appends a pack, addSticker appends a sticker to one pack,
 * and updateStickerFiles prunes entries whose files are gone. Each writer loads, edits and saves
 * the full document, and those that change a pack's stickers raise its image_data_version through
 * bumpVersion. getJsonFile_Availability lets callers choose between creating the document and
 * adding to it.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils;

import com.ixravo.toolkit_for_whatsapp.Encryption.CradoFileEncryption;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The sticker database: one encrypted JSON document whose "sticker_packs" array holds each pack
 * with the keys WhatsApp reads (identifier, name, publisher, image_data_version, tray_image_file,
 * stickers[{image_file, emojis}]). Every writer decrypts the whole document, edits it and saves it
 * again.
 */
public class StickerGenerator_JSON {

    /**
     * Public and non-final, so assigning either field redirects every later load and save.
     */
    public static String FILE_LOCATION = Constants.STICKERS_DATABASE_FILE_LOCATION;
    public static String FILE_NAME = Constants.STICKERS_DATABASE_JSON_FILE_NAME;

    public static boolean getJsonFile_Availability() {
        return new File(FILE_LOCATION + FILE_NAME).exists();
    }

    public static JSONObject load() throws JSONException {
        return new JSONObject(CradoFileEncryption.decrypt(FILE_LOCATION + FILE_NAME));
    }

    static void save(JSONObject obj) {
        CradoFileEncryption.encrypt(obj.toString(), FILE_LOCATION + FILE_NAME);
    }

    /**
     * Drops the stickers whose file is gone and the packs whose folder is gone; a pack that lost
     * stickers gets a new image_data_version, so WhatsApp reloads it.
     */
    public static void updateStickerFiles() throws JSONException, IOException {
        JSONObject obj = load();
        JSONArray packs = obj.getJSONArray("sticker_packs");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            String dir = Constants.STICKERS_DIRECTORY_PATH + pack.getString("identifier") + "/";
            // A pack whose folder is missing is not put into kept, so it is dropped from the saved
            // document.
            if (!new File(dir).isDirectory()) continue;
            JSONArray stickers = pack.getJSONArray("stickers");
            JSONArray present = new JSONArray();
            for (int j = 0; j < stickers.length(); j++) {
                // Kept entries are the same sticker objects, so their emojis survive.
                if (new File(dir + stickers.getJSONObject(j).getString("image_file")).exists()) present.put(stickers.get(j));
            }
            // Example: a pack with 5 stickers and 2 missing files keeps 3, and image_data_version
            // "7" becomes "8"; a pack left with zero stickers is still kept.
            if (present.length() != stickers.length()) {
                pack.put("stickers", present);
                bumpVersion(pack);
            }
            kept.put(pack);
        }
        obj.put("sticker_packs", kept);
        // The document is rewritten even when nothing was removed.
        save(obj);
    }

    public static void createJsonFile(String identifier, String name, String publisher, String imageDataVersion,
                                      String trayImageFile, String stickerImageFile) throws JSONException {
        new File(FILE_LOCATION).mkdirs();
        JSONObject obj = new JSONObject();
        // Any existing document at that path is overwritten, losing every earlier pack.
        obj.put("sticker_packs", new JSONArray().put(pack(identifier, name, publisher, imageDataVersion, trayImageFile, stickerImageFile)));
        save(obj);
    }

    public static void addStickerPack(String identifier, String name, String publisher, String imageDataVersion,
                                      String trayImageFile, String stickerImageFile) throws JSONException {
        JSONObject obj = load();
        // Identifiers are not checked for duplicates; addSticker would then only reach the first
        // pack with that identifier.
        obj.getJSONArray("sticker_packs").put(pack(identifier, name, publisher, imageDataVersion, trayImageFile, stickerImageFile));
        save(obj);
    }

    /**
     * Adds a sticker file to the pack and changes its image_data_version. The caller keeps the
     * pack within Constants.STICKER_PACK_STICKERS_COUNT_LIMIT stickers.
     */
    public static void addSticker(String identifier, String stickerImageFile) throws JSONException {
        JSONObject obj = load();
        JSONArray packs = obj.getJSONArray("sticker_packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            // An identifier that matches no pack leaves the file untouched and raises no error.
            if (pack.getString("identifier").equals(identifier)) {
                pack.getJSONArray("stickers").put(sticker(stickerImageFile));
                bumpVersion(pack);
                save(obj);
                return;
            }
        }
    }

    private static JSONObject pack(String identifier, String name, String publisher, String imageDataVersion,
                                   String trayImageFile, String stickerImageFile) throws JSONException {
        JSONObject pack = new JSONObject();
        pack.put("identifier", identifier);
        pack.put("name", name);
        pack.put("publisher", publisher);
        pack.put("image_data_version", imageDataVersion);
        pack.put("avoid_cache", false);
        pack.put("tray_image_file", trayImageFile);
        // A new pack always starts with exactly one sticker.
        pack.put("stickers", new JSONArray().put(sticker(stickerImageFile)));
        return pack;
    }

    private static JSONObject sticker(String imageFile) throws JSONException {
        // Stickers start with an empty emojis array; getStickerPacks reads it back as an empty
        // list.
        return new JSONObject().put("image_file", imageFile).put("emojis", new JSONArray());
    }

    private static void bumpVersion(JSONObject pack) throws JSONException {
        // The version must be a decimal integer string, e.g. "3" becomes "4"; any other text makes
        // Long.parseLong throw NumberFormatException.
        pack.put("image_data_version", String.valueOf(Long.parseLong(pack.getString("image_data_version")) + 1));
    }
}
