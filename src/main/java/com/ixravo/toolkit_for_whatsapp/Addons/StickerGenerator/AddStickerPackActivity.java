package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Base of the screens that can add a pack to WhatsApp: it hands WhatsApp the pack's id, this app's
 * provider authority and the pack's name, and shows the validation error WhatsApp may return.
 */
public abstract class AddStickerPackActivity extends BaseActivity {

    private static final int ADD_PACK = 200;

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PACK && resultCode == Activity.RESULT_CANCELED && data != null) {
            String validationError = data.getStringExtra("validation_error");
            if (validationError != null) {
                MessageDialogFragment.newInstance(0, validationError).show(getSupportFragmentManager(), "validation error");
            }
        }
    }
}
