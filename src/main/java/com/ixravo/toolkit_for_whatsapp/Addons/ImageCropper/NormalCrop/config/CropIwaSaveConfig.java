package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Save settings of a crop, handed to CropIwaView.crop: where the cropped picture is written, in
 * which format and at which quality.
 */
public class CropIwaSaveConfig {

    private final Uri destination;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public CropIwaSaveConfig(Uri destination, Bitmap.CompressFormat compressFormat, int quality) {
        this.destination = destination;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    public Uri getDestination() {
        return destination;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }
}
