/*
 * Shows a full-screen profile picture read from the app-private file "myImage", and lets the user
 * save it, share it, or open the folder of saved profile pictures. onCreate decodes the file once
 * into the bitmap field, which both the save and share handlers reuse. The "username" extra names
 * the saved files. Tapping the image shows or hides the button bar. Saving writes a JPEG under
 * Constants.INSTADOWNLOADER_PROPIC_FILES_PATH and then passes the file to RecentGalleryRefresher.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.BaseActivity;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ViewProfileActivity extends BaseActivity {

    private String TAG = ViewProfileActivity.class.getName();
    private ImageView imageView;
    private TextView save, share, back, downloads;
    /**
     * Decoded once in onCreate; it stays null if the private file cannot be opened.
     */
    private Bitmap bitmap;
    /**
     * getStringExtra returns null for a missing extra, which replaces these empty defaults.
     */
    private String username = "", userId = "";
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashes on any thread without its own handler now go to CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        // Set before setContentView, so the first layout already covers the full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_profile);

        imageView = findViewById(R.id.main_imageview);
        downloads = findViewById(R.id.downloads);
        save = findViewById(R.id.button_save);
        share = findViewById(R.id.button_share);
        buttons = findViewById(R.id.button_options);
        back = findViewById(R.id.back);

        save.setVisibility(View.VISIBLE);

        try {
            // openFileInput only reads from this app's private files directory. If the file is
            // missing, the error is recorded and the activity still opens, with no image.
            FileInputStream fis = openFileInput("myImage");
            bitmap = BitmapFactory.decodeStream(fis);
            Glide.with(this).load(bitmap).into(imageView);
        } catch (FileNotFoundException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }

        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            username = getIntent().getStringExtra("username");
        }

        back.setOnClickListener(view -> onBackPressed());

        downloads.setOnClickListener(view -> {
            Intent intent = new Intent(ViewProfileActivity.this, ViewFiles_GridView.class);
            // The grid view gets the screen title and the folder to list through these extras.
            intent.putExtra("title", "PROFILE PICTURES");
            intent.putExtra("path", Constants.INSTADOWNLOADER_PROPIC_FILES_PATH);
            startActivity(intent);
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only if the bar and all of its ancestors are visible.
                if (buttons.isShown()) {
                    buttons.setVisibility(View.GONE);
                } else {
                    buttons.setVisibility(View.VISIBLE);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(bitmap);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share inserts a new copy of the bitmap into the MediaStore. The call
                // returns a content URI string, or null on failure.
                String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(),
                        bitmap, "title", null);
                if (pathofBmp != null) {
                    Uri bmpUri = Uri.parse(pathofBmp);
                    final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                } else {
                    Toast.makeText(ViewProfileActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveImage(Bitmap bitmap) {
        // mkdirs also creates any missing parent folders of the target path.
        File createDir = new File(Constants.INSTADOWNLOADER_PROPIC_FILES_PATH);
        if (!createDir.exists()) {
            createDir.mkdirs();
        }
        // The millisecond timestamp gives each save a new name. For example, the user "anna_k"
        // gets "anna_k-<millis>.jpg", so repeated saves keep earlier copies.
        String fileName = username + "-" + System.currentTimeMillis() + ".jpg";
        File myFile = new File(createDir, fileName);
        if (myFile.exists()) {
            createDir.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The success toast is shown only if the write and close finish without an exception.
            // Any failure is sent to the crash report instead.
            Toast.makeText(ViewProfileActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }

        // This runs in its own try block after the write, whether or not the write succeeded, so a
        // gallery update error cannot hide a successful save.
        try {
            RecentGalleryRefresher recentFilesRefresh = new RecentGalleryRefresher();
            recentFilesRefresh.addToRecents(this, myFile);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

}
