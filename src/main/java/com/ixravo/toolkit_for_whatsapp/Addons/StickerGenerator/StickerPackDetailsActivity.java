/*
 * Shows one sticker pack as a four-column grid and lets the user grow it or send it to WhatsApp.
 * onCreate reads the identifier, adds the intent's picture once if there is one, then loads the
 * pack fresh from StickerPacksManager for display. Adding writes the WEBP file, records it with
 * StickerGenerator_JSON and registers its path with StickerContentProvider, in that order. Picking
 * another sticker hands the picture to EditMode and closes this screen, while onResume refreshes
 * the WhatsApp button from WhitelistCheck.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerGenerator_JSON;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerPacksManager;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;

/**
 * Shows one pack (extra "IDENTIFIER"). Started with a picture as intent data, it first adds that
 * picture to the pack as a 512×512 WEBP sticker, up to Constants.STICKER_PACK_STICKERS_COUNT_LIMIT.
 * It offers to add one more sticker (picked, then through EditMode) and to add the pack to WhatsApp.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {

    /**
     * Request code for the gallery pick; the base class uses its own code 200 for the WhatsApp
     * request, and both results arrive through onActivityResult.
     */
    private static final int PICK_REQUEST = 54;
    /**
     * Extra key, read in onCreate and passed on to EditMode.
     */
    String IDENTIFIER = "IDENTIFIER";
    String identifier;
    StickerPack stickerPack;
    TextView addToWhatsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_sticker_pack_details);
        identifier = getIntent().getStringExtra(IDENTIFIER);
        addToWhatsApp = findViewById(R.id.add_to_whatsapp_button);
        Uri imageUri = getIntent().getData();
        // Skipped when the activity is recreated with saved state, so the same picture is not
        // added a second time.
        if (imageUri != null && savedInstanceState == null) {
            addSticker(imageUri);
        }
        // Runs after addSticker, so the freshly read pack already lists the new sticker.
        showPack();
    }

    private void addSticker(Uri imageUri) {
        try {
            // Checks a freshly read pack, since the stickerPack field is not loaded yet at this
            // point.
            if (isFull(findPack()))
                return;
            // Named by the current time in milliseconds followed by .webp.
            String fileName = System.currentTimeMillis() + ".webp";
            StickerPacksManager.createStickerImageFile(imageUri, null, this, Bitmap.CompressFormat.WEBP,
                    Constants.STICKERS_DIRECTORY_PATH + identifier + "/" + fileName);
            // Recorded only after the file is written; the pack is then read again so
            // addStickerToMatcher sees the new file and WhatsApp can open its URI.
            StickerGenerator_JSON.addSticker(identifier, fileName);
            StickerContentProvider.addStickerToMatcher(findPack());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
        // Temporary folders are cleared after success or a caught failure, but the early return
        // for a full pack skips this.
        StickerPackListActivity.deleteDirectory(new File(Constants.FREEHANDCROP_OUTPUT_TEMP));
        StickerPackListActivity.deleteDirectory(new File(Constants.PHOTOEDITOR_STICKERS_TEMP_STORAGE));
    }

    /** True, with a message, when the pack already holds Constants.STICKER_PACK_STICKERS_COUNT_LIMIT stickers. */
    private boolean isFull(StickerPack pack) {
        // Full means at least the limit: with a limit of n, a pack of n-1 stickers still takes one
        // more.
        if (pack.stickers.size() < Constants.STICKER_PACK_STICKERS_COUNT_LIMIT)
            return false;
        Toast.makeText(this, "A pack holds at most " + Constants.STICKER_PACK_STICKERS_COUNT_LIMIT + " stickers",
                Toast.LENGTH_LONG).show();
        return true;
    }

    private StickerPack findPack() throws java.io.IOException {
        for (StickerPack pack : StickerPacksManager.getStickerPacks(this)) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        // A missing pack is an IOException, which showPack answers by finishing and addSticker by
        // logging.
        throw new java.io.IOException("No pack " + identifier);
    }

    private void showPack() {
        try {
            stickerPack = findPack();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            finish();
            return;
        }
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.author)).setText(stickerPack.publisher);
        RecyclerView stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        stickerList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // Each cell is a plain square ImageView of the list preview size.
                int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
                image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageURI(Uri.fromFile(new File(Constants.STICKERS_DIRECTORY_PATH
                        + identifier, stickerPack.stickers.get(position).imageFileName)));
            }

            @Override
            public int getItemCount() {
                return stickerPack.stickers.size();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stickerPack != null) {
            // Checked on every resume, so coming back from WhatsApp disables the button once the
            // pack has been added.
            boolean added = WhitelistCheck.isWhitelisted(this, identifier);
            addToWhatsApp.setText(added ? "Added to WhatsApp" : "Add to WhatsApp");
            addToWhatsApp.setEnabled(!added);
        }
    }

    public void addPackToWhatsApp(View v) {
        // WhatsApp's answer is handled by the base class, which shows any validation error.
        addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
    }

    public void addStickerToPack(View v) {
        // Uses the pack as loaded in showPack, not a fresh read.
        if (isFull(stickerPack))
            return;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image and the pack identifier go to EditMode and this screen finishes; a
            // cancelled pick or one without data leaves it open.
            startActivity(new Intent(this, EditMode.class).setData(data.getData()).putExtra(IDENTIFIER, identifier));
            finish();
        }
    }

    public void goBack(View v) {
        // Behaves like the system back action.
        onBackPressed();
    }
}
