/*
 * Answers WhatsApp's content queries for this app's sticker packs through one UriMatcher. Fixed
 * patterns for metadata and sticker lists are added statically, while each tray and sticker file
 * gets its own exact path. Every query, openAssetFile and getType call first goes through match,
 * which loads the packs and, once per process, registers all their file paths before matching.
 * query builds MatrixCursors from the freshly read pack list, openAssetFile opens the file named
 * by the path, and getType maps the match code to a MIME type; insert, update and delete are
 * refused.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerPacksManager;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves the packs to WhatsApp: metadata of all packs or one, the stickers of a pack, and the
 * sticker and tray files (stickers_asset/<identifier>/<file>), whose paths are registered per pack
 * by addStickerToMatcher. The paths are read lazily, because the phone's storage paths in Constants
 * must not be read before the app runs.
 */
public class StickerContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixravo.toolkit_for_whatsapp.stickercontentprovider";
    /**
     * Match codes; STICKER_FILE and TRAY_FILE come only from paths added through
     * addStickerToMatcher.
     */
    private static final int METADATA = 1, METADATA_SINGLE_PACK = 2, STICKERS = 3, STICKER_FILE = 4, TRAY_FILE = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static, so the bulk registration in packs runs once per process; packs or stickers created
     * later need their own addStickerToMatcher call.
     */
    private static boolean packsRegistered;

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        // The * matches one path segment, the pack identifier, which query later compares with
        // uri.getLastPathSegment().
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
    }

    public static void addStickerToMatcher(StickerPack stickerPack) {
        // Exact paths with no wildcard: a file not registered here matches nothing, so
        // openAssetFile rejects it.
        String base = "stickers_asset/" + stickerPack.identifier + "/";
        MATCHER.addURI(AUTHORITY, base + stickerPack.trayImageFile, TRAY_FILE);
        for (Sticker sticker : stickerPack.stickers) {
            MATCHER.addURI(AUTHORITY, base + sticker.imageFileName, STICKER_FILE);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<StickerPack> packs() {
        try {
            // Read anew on every call, so cursors reflect the current packs even though file paths
            // are registered only once.
            List<StickerPack> packs = StickerPacksManager.getStickerPacks(getContext());
            if (!packsRegistered) {
                for (StickerPack pack : packs) addStickerToMatcher(pack);
                packsRegistered = true;
            }
            return packs;
        } catch (IOException e) {
            // Rethrown unchecked because the provider methods cannot throw IOException; the caller
            // sees it as an exception from the provider call.
            throw new IllegalStateException(e);
        }
    }

    private int match(Uri uri) {
        // Called only to register file paths before the first match; the returned list is
        // discarded here.
        packs();
        return MATCHER.match(uri);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int code = match(uri);
        if (code == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            for (StickerPack pack : packs()) {
                // An identifier that matches no pack yields an empty cursor, not an error.
                if (!pack.identifier.equals(uri.getLastPathSegment())) continue;
                for (Sticker sticker : pack.stickers) {
                    // Emojis go out as one comma-joined string, so a list of x and y becomes x,y.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        // File URIs end here too, so query serves only the three cursor kinds.
        if (code != METADATA && code != METADATA_SINGLE_PACK) throw new IllegalArgumentException("Unknown URI: " + uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
                "animated_sticker_pack"});
        for (StickerPack pack : packs()) {
            // For METADATA every pack gets a row; for a single pack, only the one whose identifier
            // equals the last segment, and none if nothing matches.
            if (code == METADATA_SINGLE_PACK && !pack.identifier.equals(uri.getLastPathSegment())) continue;
            // Values follow the column order above: six empty strings for the link, email and
            // website columns, avoidCache as 1 or 0, and animated_sticker_pack always 0.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "", "", "", "",
                    "", pack.imageDataVersion, pack.avoidCache ? 1 : 0, 0});
        }
        return cursor;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        int code = match(uri);
        if (code != STICKER_FILE && code != TRAY_FILE) throw new FileNotFoundException("Unknown URI: " + uri);
        List<String> segments = uri.getPathSegments();
        // Segment 0 is stickers_asset, 1 the identifier and 2 the file name; the folder is built
        // by concatenation, as addSticker in the details screen builds it when writing.
        File file = new File(Constants.STICKERS_DIRECTORY_PATH + segments.get(1), segments.get(2));
        // Opened read-only whatever mode is requested, from offset 0 with no fixed length.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The MIME type depends only on the match code, so every sticker file is reported as WEBP
        // and every tray file as PNG.
        switch (match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_FILE:
                return "image/webp";
            case TRAY_FILE:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Read-only: packs change elsewhere, for instance through StickerGenerator_JSON.addSticker
        // in the details screen, never through this provider.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
