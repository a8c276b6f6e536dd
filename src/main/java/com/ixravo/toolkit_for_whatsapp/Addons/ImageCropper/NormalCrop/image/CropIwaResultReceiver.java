package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Unfinished until "DP editor and the crop dialog" (PLAN item 6)
public class CropIwaResultReceiver extends BroadcastReceiver {

    public CropIwaResultReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void setListener(Listener listener) {
    }

    public void register(Context context) {
    }

    public void unregister(Context context) {
    }

    public interface Listener {
        void onCropSuccess(Uri croppedUri);

        void onCropFailed(Throwable e);
    }
}
