package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.FreeHandCrop;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Free-hand crop of the sticker image, previewed in Crop_Adjust_BOTTOM_FRAGMENT. Unfinished until
 * "Sticker maker" (PLAN item 13): nothing is drawn or cropped yet.
 */
public class FreeHandCropActivity extends AppCompatActivity {

    public Bitmap getCroppedImageBitmap() {
        return null;
    }

    public void resetView() {
    }

    public void makeIntentToAdjust(Bitmap bitmap) {
    }

    public void makeIntentToEditor(Bitmap bitmap) {
    }
}
