package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Crops the picked image (extra "URI") for a sticker and passes it on with the optional extra
 * "IDENTIFIER". Unfinished until "Sticker maker" (PLAN item 13): the screen is empty yet.
 */
public class CropActivity extends AppCompatActivity {
}
