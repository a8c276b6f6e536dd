package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config;

/**
 * Save settings of a crop, handed to CropIwaView.crop.
 */
public class CropIwaSaveConfig {
    // Unfinished until "DP editor and the crop dialog" (PLAN item 6)
}
