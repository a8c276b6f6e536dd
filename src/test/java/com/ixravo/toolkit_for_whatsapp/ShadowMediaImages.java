package com.ixravo.toolkit_for_whatsapp;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own shadow hands out a blank 100x100 bitmap for MediaStore.Images.Media.getBitmap;
 * this one lets the framework's code decode the picture at the Uri, as a phone does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        return reflector(Media.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
