package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Makes a file the app has just written (a saved status, an edited picture, a download) show in
 * the phone's gallery: the media scanner adds it to the media store, taking its type from its
 * name.
 */
public class RecentGalleryRefresher {

    public RecentGalleryRefresher() {
    }

    public void addToRecents(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
