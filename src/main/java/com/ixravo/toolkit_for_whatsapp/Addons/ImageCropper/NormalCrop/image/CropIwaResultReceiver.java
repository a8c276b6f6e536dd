package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

/**
 * Hands a crop's result to its screen. CropIwaView broadcasts the result inside the app; a screen
 * registers this receiver while it lives and hears of it through its Listener.
 */
public class CropIwaResultReceiver extends BroadcastReceiver {

    private static final String ACTION_CROP_COMPLETED = "com.ixravo.toolkit_for_whatsapp.CROP_COMPLETED";
    private static final String EXTRA_URI = "extra_uri";
    private static final String EXTRA_ERROR = "extra_error";

    private Listener listener;

    public CropIwaResultReceiver() {
    }

    /** Sent by CropIwaView when the cropped picture is written to croppedUri. */
    public static void onCropCompleted(Context context, Uri croppedUri) {
        send(context, new Intent(ACTION_CROP_COMPLETED).putExtra(EXTRA_URI, croppedUri));
    }

    /** Sent by CropIwaView when the crop could not be written. */
    public static void onCropFailed(Context context, Throwable e) {
        send(context, new Intent(ACTION_CROP_COMPLETED).putExtra(EXTRA_ERROR, e));
    }

    private static void send(Context context, Intent intent) {
        // Only this app's own receivers hear it.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        Throwable error = (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
        if (error != null) {
            listener.onCropFailed(error);
        } else {
            listener.onCropSuccess((Uri) intent.getParcelableExtra(EXTRA_URI));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_CROP_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public interface Listener {
        void onCropSuccess(Uri croppedUri);

        void onCropFailed(Throwable e);
    }
}
