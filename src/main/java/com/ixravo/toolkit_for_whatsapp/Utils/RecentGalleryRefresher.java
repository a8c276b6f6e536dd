package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;

import java.io.File;

// Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
public class RecentGalleryRefresher {

    public RecentGalleryRefresher() {
    }

    public void addToRecents(Context context, File file) {
    }
}
