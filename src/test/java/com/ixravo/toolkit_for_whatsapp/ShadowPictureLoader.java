package com.ixravo.toolkit_for_whatsapp;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own MediaStore.Images.Media.getBitmap hands back a blank 100x100 picture; this one
 * decodes the picture behind the Uri, as the phone does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowPictureLoader {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(new BufferedInputStream(in));
        }
    }
}
