/*
 * getStickerPacks turns the document from StickerGenerator_JSON.load into StickerPack and Sticker
 * objects, reporting JSON errors as IOException. The two create methods share one pipeline: square
 * decodes the source Uri and fits it, centred and scaled, into a transparent square, and write
 * compresses that bitmap to a file path, lowering quality for size-limited formats. The tray icon
 * uses a side of 96 and no size limit; stickers use 512 and the given format.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.Sticker;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs read from the sticker database, and the files WhatsApp takes: a 96×96 PNG tray icon and
 * 512×512 WEBP stickers under 100 KB.
 */
public class StickerPacksManager {

    /**
     * The packs in database order, as an ArrayList, because callers cast it to one. Empty when
     * there is no database yet.
     */
    public static List<StickerPack> getStickerPacks(Context context) throws IOException {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        // Without a database file the empty list returns without calling load.
        if (!StickerGenerator_JSON.getJsonFile_Availability()) return stickerPacks;
        try {
            JSONArray packs = StickerGenerator_JSON.load().getJSONArray("sticker_packs");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject p = packs.getJSONObject(i);
                StickerPack pack = new StickerPack();
                pack.identifier = p.getString("identifier");
                pack.name = p.getString("name");
                pack.publisher = p.getString("publisher");
                pack.trayImageFile = p.getString("tray_image_file");
                pack.imageDataVersion = p.getString("image_data_version");
                // optBoolean yields false when avoid_cache is missing, unlike the getString calls,
                // which throw on a missing key.
                pack.avoidCache = p.optBoolean("avoid_cache");
                JSONArray stickers = p.getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++) {
                    JSONArray emojiArray = stickers.getJSONObject(j).getJSONArray("emojis");
                    List<String> emojis = new ArrayList<>();
                    for (int k = 0; k < emojiArray.length(); k++) emojis.add(emojiArray.getString(k));
                    pack.stickers.add(new Sticker(stickers.getJSONObject(j).getString("image_file"), emojis));
                }
                stickerPacks.add(pack);
            }
        } catch (JSONException e) {
            // Wrapped so callers handle one checked exception for both a missing file and a bad
            // document.
            throw new IOException(e);
        }
        return stickerPacks;
    }

    public static void createStickerPackTrayIconFile(Uri uri, String path, Context context) throws IOException {
        // Integer.MAX_VALUE as the limit makes write stop after its first pass at quality 100.
        write(square(uri, 96, context), Bitmap.CompressFormat.PNG, path, Integer.MAX_VALUE);
    }

    public static void createStickerImageFile(Uri sourceUri, Uri destinationUri, Context context,
                                              Bitmap.CompressFormat format, String path) throws IOException {
        // The limit is 102400 bytes.
        write(square(sourceUri, 512, context), format, path, 100 * 1024);
    }

    /**
     * The picture scaled to fit a transparent square of the given side, centred.
     */
    private static Bitmap square(Uri uri, int side, Context context) throws IOException {
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) throw new IOException("Not a picture: " + uri);
        // Example: a 1024×768 picture with side 512 gives scale min(0.5, 0.667) = 0.5, so it is
        // drawn 512×384 from top 64 to bottom 448, leaving transparent bands above and below.
        float scale = Math.min((float) side / source.getWidth(), (float) side / source.getHeight());
        int w = Math.round(source.getWidth() * scale), h = Math.round(source.getHeight() * scale);
        // ARGB_8888 starts fully transparent, so the area outside the drawn rectangle stays
        // see-through.
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, null, new Rect((side - w) / 2, (side - h) / 2, (side + w) / 2, (side + h) / 2),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Lowers the quality until the file is within maxBytes (PNG ignores quality).
     */
    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, String path, int maxBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            // Each attempt clears the buffer, so only the last compression is written.
            bytes.reset();
            bitmap.compress(format, quality, bytes);
            quality -= 10;
        } while (bytes.size() > maxBytes && quality > 0);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bytes.writeTo(out);
        }
    }
}
