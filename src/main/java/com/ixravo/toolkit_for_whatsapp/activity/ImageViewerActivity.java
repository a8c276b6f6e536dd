/*
 * Shows one image full screen and optionally offers to save or share it. onCreate reads a "path"
 * string, a "URI" parcelable and two booleans from the launching intent. A non-null path is shown
 * directly on the zoom view; otherwise the Uri is loaded through Glide. The two booleans decide
 * whether the save and share layouts stay visible. Sharing goes from shareThisStory to shareFile
 * (for a path) or shareUri (for a Uri); both open a chooser for result, and onActivityResult then
 * puts the share button back to its idle look.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileOperations;
import com.ixravo.toolkit_for_whatsapp.Utils.PhoneDisplayHelper;
import com.jsibbold.zoomage.ZoomageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Zoomable view that receives the image, either from path or from imageUri.
     */
    ZoomageView mPhotoView;

    /**
     * Used only when path is null; a non-null path always takes priority, both for display and for
     * sharing.
     */
    Uri imageUri;
    String path;

    /**
     * Public so launching code can use the same extra keys; a missing key reads as false through
     * Bundle.getBoolean, which hides that button.
     */
    public static String INTENT_KEY_SAVE = "isSaveBtnRequired";
    public static String INTENT_KEY_SHARE = "isShareBtnRequired";
    String show_save_button;
    Boolean isSaveBtnRequired = false;
    Boolean isShareBtnRequired = false;

    MaterialRippleLayout shareLayout, saveLayout;
    RelativeLayout shareBtn, saveBtn;
    TextView shareFiles;
    AVLoadingIndicatorView shareAviLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Display tweaks are wrapped in a try so a failure there is only logged and the layout
            // is still inflated.
            PhoneDisplayHelper.makeStatusBarTextColorAsBlack(this);
            PhoneDisplayHelper.makeAsFullScreenActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.i_activity_image_viewer);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // this listener from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        shareLayout = findViewById(R.id.shareLayout);

        shareAviLoader = findViewById(R.id.shareAviLoader);
        // show() runs the loader's animation; whether it is visible is switched later by
        // shareThisStory and onActivityResult.
        shareAviLoader.show();

        shareFiles = findViewById(R.id.shareFiles);

        saveLayout = findViewById(R.id.saveLayout);
        mPhotoView = findViewById(R.id.imageviewer);
        shareBtn = findViewById(R.id.shareBtn);
        saveBtn = findViewById(R.id.saveBtn);
        try {
            // With no extras, path stays null and both flags stay false, so the Glide branch below
            // runs with a null imageUri and both buttons hidden.
            if (getIntent() != null && getIntent().getExtras() != null) {
                path = getIntent().getExtras().getString("path");
                // Read from the intent rather than the extras bundle, but both come from the same
                // extras.
                imageUri = getIntent().getParcelableExtra("URI");


                isSaveBtnRequired = getIntent().getExtras().getBoolean(INTENT_KEY_SAVE);
                isShareBtnRequired = getIntent().getExtras().getBoolean(INTENT_KEY_SHARE);

            }
        } catch (NullPointerException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Toast.makeText(this, getString(R.string.imageviewer_error) + e, Toast.LENGTH_SHORT).show();
        }

        if (path != null) {
            System.out.println("MODE: for normal view\n isSaveBtnRequired: "+isSaveBtnRequired+"isShareBtnRequired: " + isShareBtnRequired);
            // The path string is parsed as a Uri and set straight on the view, with no Glide
            // loading in this branch.
            mPhotoView.setImageURI(Uri.parse(path));
            // Both layouts are first made visible and then hidden per flag, so the final state
            // depends only on the two booleans; the sticker branch repeats the same rule.
            saveLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            if (!isSaveBtnRequired) {
                saveLayout.setVisibility(View.GONE);
            }
            if (!isShareBtnRequired) {
                shareLayout.setVisibility(View.GONE);
            }
        } else {
            System.out.println("MODE: sticker view\n isSaveBtnRequired: "+isSaveBtnRequired+"isShareBtnRequired: " + isShareBtnRequired);
            saveLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            if (!isSaveBtnRequired) {
                saveLayout.setVisibility(View.GONE);
            }
            if (!isShareBtnRequired) {
                shareLayout.setVisibility(View.GONE);
            }

            Glide.with(this).load(imageUri).into(mPhotoView);
        }
    }

    /**
     * Scales by the system display density over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives
     * round(10 * 3) = 30 px.
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        float dpi = resources.getDisplayMetrics().densityDpi;
        return Math.round(dp * (dpi / 160f));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like Back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Needs path; with a null path, new File throws NullPointerException, which the catch turns
     * into a crash report and a toast. The save layout is hidden before saving and stays hidden
     * whether or not the save succeeds.
     */
    public void saveThisStory(View view) throws IOException {
        try {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            saveLayout.setVisibility(View.GONE);
            File file = new File(path);
            FileOperations.saveAndRefreshFiles(file);

            Toast.makeText(getApplicationContext(), "Saved to " + Constants.MY_FILES_ACTIVITY_LABEL + "/" + Constants.WHATSAPP_STATUS_ACTIVITY_LABEL, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Toast.makeText(getApplicationContext(), "Something went wroung", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareThisStory(View view) {
        try {
            // The label is swapped for the loader until onActivityResult swaps them back after the
            // chooser returns.
            shareFiles.setVisibility(View.GONE);
            shareAviLoader.setVisibility(View.VISIBLE);
            if (path != null) {
                shareFile(new File(path));
            } else {
                shareUri(imageUri);
            }
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareFiles.setVisibility(View.VISIBLE);
        shareAviLoader.setVisibility(View.GONE);
    }

    public void shareFile(File file) {
        try {
            Intent intentShareFile = new Intent();
            ArrayList<Uri> uris = new ArrayList<>();
            // The file is exposed as a content Uri using the authority "<package>.provider", so it
            // must lie in a folder the app's FileProvider is set up to serve. Otherwise
            // getUriForFile throws, the catch only logs it, and no chooser opens.
            uris.add(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file));
            intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("image/*");
            // Grants the receiving app read access to the content Uri for this share.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The list always holds one Uri here, so the chooser title reads "Sharing 1 files..".
            startActivityForResult(Intent.createChooser(intentShareFile, "Sharing " + uris.size() + " files.."), 200);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, this);
            e.printStackTrace();
        }
    }

    /**
     * Passes the given Uri through unchanged, wrapped in a one-item list to match the
     * multiple-send action used by shareFile.
     */
    public void shareUri(Uri uri) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("image/*");
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivityForResult(Intent.createChooser(intentShareFile, "Sharing.."), 200);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, this);
            e.printStackTrace();
        }
    }
}
