package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.config;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.CropIwaView;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config.CropIwaSaveConfig;
import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.io.StorageModule;

import java.util.Set;

// Unfinished until "DP editor and the crop dialog" (PLAN item 6)
public class CropViewConfigurator implements StorageModule {

    public CropViewConfigurator(CropIwaView cropView, MaterialPreferenceScreen preferenceScreen) {
    }

    public CropIwaSaveConfig getSelectedSaveConfig() {
        return null;
    }

    @Override
    public void saveBoolean(String key, boolean value) {
    }

    @Override
    public void saveString(String key, String value) {
    }

    @Override
    public void saveInt(String key, int value) {
    }

    @Override
    public void saveStringSet(String key, Set<String> value) {
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        return defaultVal;
    }

    @Override
    public String getString(String key, String defaultVal) {
        return defaultVal;
    }

    @Override
    public int getInt(String key, int defaultVal) {
        return defaultVal;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultVal) {
        return defaultVal;
    }
}
