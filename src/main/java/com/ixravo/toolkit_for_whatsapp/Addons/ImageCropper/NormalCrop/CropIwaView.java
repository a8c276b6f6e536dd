package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config.CropIwaSaveConfig;

// Unfinished until "DP editor and the crop dialog" (PLAN item 6)
public class CropIwaView extends FrameLayout {

    public CropIwaView(Context context) {
        super(context);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUri(Uri uri) {
    }

    public void crop(CropIwaSaveConfig saveConfig) {
    }

    public void RotateBitmap(float angle) {
    }

    public void flipHorizontalBitmap() {
    }

    public void flipVerticalBitmap() {
    }
}
