/*
 * Serves as key-value storage for the preferences screen and holds its values in memory only, so
 * they last as long as this object. The screen writes through the save methods and reads through
 * the get methods. getSelectedSaveConfig reads two of the keys back to build the crop's save
 * settings. The crop view is used only for its context.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.config;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.CropIwaView;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config.CropIwaSaveConfig;
import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.io.StorageModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the crop dialog's options (it is the options screen's storage) and turns them into the
 * save config of the crop: a new file in the app's cache folder "crop", JPEG at quality 100
 * unless the options say otherwise (keys "save_format": a Bitmap.CompressFormat name, and
 * "save_quality").
 */
public class CropViewConfigurator implements StorageModule {

    private static final String KEY_FORMAT = "save_format";
    private static final String KEY_QUALITY = "save_quality";

    private final CropIwaView cropView;
    /**
     * All types share one key space; reading a key as a different type from the one it was saved
     * with throws ClassCastException.
     */
    private final Map<String, Object> values = new HashMap<>();

    public CropViewConfigurator(CropIwaView cropView, MaterialPreferenceScreen preferenceScreen) {
        this.cropView = cropView;
    }

    public CropIwaSaveConfig getSelectedSaveConfig() {
        // valueOf needs an exact constant name such as PNG or WEBP; any other stored string throws
        // IllegalArgumentException.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(getString(KEY_FORMAT, "JPEG"));
        File folder = new File(cropView.getContext().getCacheDir(), "crop");
        folder.mkdirs();
        // The extension is the lower-cased format name, so PNG gives crop_, then the time, then
        // .png.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + "." + format.name().toLowerCase());
        return new CropIwaSaveConfig(Uri.fromFile(file), format, getInt(KEY_QUALITY, 100));
    }

    @Override
    public void saveBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void saveString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void saveInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void saveStringSet(String key, Set<String> value) {
        values.put(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        // A missing key gives the default, but a key stored with null unboxes to a
        // NullPointerException; getInt behaves the same way.
        return values.containsKey(key) ? (Boolean) values.get(key) : defaultVal;
    }

    @Override
    public String getString(String key, String defaultVal) {
        return values.containsKey(key) ? (String) values.get(key) : defaultVal;
    }

    @Override
    public int getInt(String key, int defaultVal) {
        return values.containsKey(key) ? (Integer) values.get(key) : defaultVal;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultVal) {
        return values.containsKey(key) ? (Set<String>) values.get(key) : defaultVal;
    }
}
