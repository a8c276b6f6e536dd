/*
 * Splash screen that plays a short logo animation and then sends the user to the next screen based
 * on Android version, storage permission and whether the app introduction has been shown. When
 * read-storage permission is already granted, an AsyncTask resets a broadcaster backup state,
 * creates the app folders and backs up database files; its onPreExecute starts the routing thread,
 * so routing and background work run at the same time. Without permission only the routing thread
 * starts. The backup copies each config folder's do-not-alter.json from the temp folder into a
 * matching backup folder, and only when the file decrypts to valid JSON and is newer than, or
 * missing from, the backup.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Encryption.CradoFileEncryption;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /* Animation Variables */
    ImageView logo;
    ImageView logo_bg;
    AutofitTextView toolkit_text;
    /**
     * Loaded from the app's assets on each onCreate and applied to the title text.
     */
    Typeface googleSansFont;
    ShimmerLayout shimmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Installs the crash listener as the default handler for all threads, including the
        // routing thread and the AsyncTask worker.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        // Passing only the light-status-bar flag replaces any other system UI flags set on the
        // decor view, giving dark status bar icons.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        logo = findViewById(R.id.logo);
        logo_bg = findViewById(R.id.logo_bg);

        Glide.with(getApplicationContext()).load(R.drawable.crado_matblack_logo).into(logo);
        Glide.with(getApplicationContext()).load(R.drawable.logo).into(logo_bg);

        toolkit_text = findViewById(R.id.toolkit_text);
        shimmer = findViewById(R.id.shimmer);
        googleSansFont = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        toolkit_text.setTypeface(googleSansFont);

        // Shimmer Animation
        ObjectAnimator moveup = ObjectAnimator.ofFloat(shimmer, "translationY", -50f).setDuration(500);
        // translationY is in pixels, so the shimmer layout slides up 50 px over 500 ms.
        moveup.start();

        // The background tasks create folders and copy files, so they run only when read
        // permission is already granted. Either branch starts the routing thread exactly once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BackgroundTasks backgroundTasks = new BackgroundTasks();
            backgroundTasks.execute();
        } else {
            // onCreate already runs on the UI thread, so this Runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    background.start();
                }
            });
        }
    }

    private class BackgroundTasks extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Background tasks Started!^^^^^^^^^^^^^^^^^^^");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPreExecute runs on the UI thread before doInBackground, so the 1.4 s
                    // routing timer starts alongside the backup work and can finish the activity
                    // while that work is still running.
                    background.start();
                }
            });
        }

        @Override
        protected Long doInBackground(String... params) {
            // Cleared on every launch before any other background step runs.
            Constants.isCurrentlyUploading = false;
            try {
                // Each step has its own try, so a failure in one is reported and the later steps
                // still run.
                if (Broadcaster_JSON.getJsonFile_Availability()) {
                    Broadcaster_JSON.resetInProgressBackupStateToIncomplete_Broadcaster();
                }
            } catch (Exception ex) {
                CrashReport.convertAndWriteExceptionToCrashReport(ex, getApplicationContext());
                System.out.println("Error in reseting backup status");
                ex.printStackTrace();
            }
            try {
                FileUtils fileUtils = new FileUtils();
                fileUtils.initializeAppFolders();
            } catch (Exception ex) {
                CrashReport.convertAndWriteExceptionToCrashReport(ex, getApplicationContext());
                ex.printStackTrace();
            }

            // Initiate database backup
            try {
                initiateDbBackup();
            } catch (Exception ex) {
                CrashReport.convertAndWriteExceptionToCrashReport(ex, getApplicationContext());
                ex.printStackTrace();
            }

            // The Long result is unused; onPostExecute only logs.
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            System.out.println("Background tasks ended!^^^^^^^^^^^^^^^^^^^");
            this.cancel(true);
        }
    }

    /**
     * Shared by both launch paths in onCreate; a Thread can be started only once, which matches
     * the single start on each path.
     */
    Thread background = new Thread() {
        public void run() {
            try {
                // Keeps the splash on screen for 1.4 s, longer than the 500 ms slide animation.
                sleep(1400);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Check for permission
                    if (ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) { // No storage permission
                        // The preference may come back null; Boolean.TRUE.equals treats null as
                        // false, so a missing value takes the not-yet-shown path.
                        Boolean appIntroCheck = SharedPrefs.getBooleanPreference(getApplicationContext(), "isAppIntroductionDisplayed");
                        if (Boolean.TRUE.equals(appIntroCheck)) { // App intro already displayed
                            // The introduction was already seen, so the user goes straight to the
                            // permission screen.
                            Intent intent = new Intent(getApplicationContext(), Get_Permission.class);
                            startActivity(intent);
                        } else { // App intro not displayed
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Show that the handset is not supported
                                try {
                                    // This code runs on the routing thread, so the dialog has to
                                    // be posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No next activity is started in this branch; only the
                                            // notice is shown before finish() below runs.
                                            new AppNotice(Splash.this).showErrorMessage("Handset not supported", "We apologize for inconvenience. Still our app is not compatible for (Android 11 or higher users)");
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {

                                // Show the app introduction

                                Intent intent = new Intent(getApplicationContext(), AppIntroduction.class);
                                startActivity(intent);
                            }
                        }

                    } else {
                        // Have storage permission
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // Permission is already granted, so neither the introduction nor the
                        // permission screen is needed.
                        startActivity(intent);
                    }
                } else {
                    // No need of permission for Android versions prior to Marshmallow (23)
                    Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                    startActivity(intent);
                }
                // Reached after every branch that does not throw, so the splash leaves the back
                // stack and Back does not return to it.
                finish();

            } catch (Exception e) {
                // Any exception here, including an interrupted sleep, is reported and no
                // navigation or finish happens.
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            }
        }
    };

    private void initiateDbBackup() {
        System.out.println("***** Backup started *****");
        // Nothing is backed up unless the temp folder exists.
        File tempDirectoryPath = new File(Constants.TEMP_DIRECTORY_PATH);

        // Check for temp folder
        if (tempDirectoryPath.exists()) {
            File backupFolder = new File(Constants.BACKUP_DIRECTORY_PATH);
            // Create new backup folder if required
            if (!backupFolder.exists()) {
                System.out.println("Creating new .backup folder");
                // mkdir creates only the last path level and its result is not checked; a failed
                // create shows up later as an IOException from copyFile.
                backupFolder.mkdir();
            }
            // If the temp path exists but is a file, listFiles returns null and the loop throws;
            // doInBackground's catch reports it.
            for (File configFolder : tempDirectoryPath.listFiles()) {
                // Only subfolders are treated as config folders; plain files in the temp folder
                // are skipped.
                if (configFolder.isDirectory()) {
                    File backupConfigFolder = new File(backupFolder, configFolder.getName());
                    if (!backupConfigFolder.exists()) {
                        System.out.println("Creating " + backupConfigFolder.getName() + " folder");
                        backupConfigFolder.mkdir();
                    }

                    // Access db file in each folder
                    File originalFile = new File(configFolder, "do-not-alter.json");
                    if (originalFile.exists()) {
                        System.out.println("Original database file found for " + originalFile.getPath());
                        File backupFile = new File(backupConfigFolder, "do-not-alter.json");
                        if (backupFile.exists()) {
                            // Back up only if the original is newer than the backup
                            if (originalFile.lastModified() > backupFile.lastModified()) {

                                // Check for json validation before backup
                                String decryptedFileContent = null;
                                try {
                                    // A decrypt failure leaves the content null, which isJSONValid
                                    // rejects, so the backup is not overwritten with an unreadable
                                    // file.
                                    decryptedFileContent = CradoFileEncryption.decrypt(originalFile.getPath());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                if (isJSONValid(decryptedFileContent)) {
                                    try {
                                        // The target is the same file as backupFile, so the
                                        // existing backup is overwritten in place.
                                        copyFile(originalFile, new File(backupConfigFolder, originalFile.getName()));
                                        System.out.println("Backup success\nFile backup done for " + originalFile.getPath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    System.out.println("***** Alert! *****\n Invalid json string found in " + originalFile.getPath());
                                }


                            } else {
                                System.out.println("Backup not required | originalFile.lastModified() > backupFile.lastModified()");
                            }
                        } else {
                            System.out.println("Else part");
                            // No backup yet: back up if the database file is valid
                            String decryptedFileContent = null;
                            try {
                                // Same check as above for a first backup; a decrypt exception is
                                // swallowed and counts as invalid.
                                decryptedFileContent = CradoFileEncryption.decrypt(originalFile.getPath());
                            } catch (Exception e) {

                            }
                            if (isJSONValid(decryptedFileContent)) {
                                try {
                                    copyFile(originalFile, new File(backupConfigFolder, originalFile.getName()));
                                    System.out.println("Backup success\nFile backup done for " + originalFile.getPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                System.out.println("***** Alert! *****\n Invalid json string found in " + originalFile.getPath());
                            }
                        }
                    } else {
                        System.out.println("Original database file NOT found for " + originalFile.getPath());
                    }
                }
            }
        } else {

            System.out.println("Temp folder not found");
        }
    }

    /**
     * Overwrites dst, copying raw bytes in 1024-byte chunks so the encrypted content is kept as
     * is. read returns -1 at end of stream, which ends the loop.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Streams are closed in finally, so they are closed even when the copy throws.
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    /**
     * Null is rejected at once. Otherwise the text must parse with org.json as an object or,
     * failing that, as an array, and must then also parse with Gson, e.g. "[1,2]" fails as an
     * object, passes as an array, and is then checked by Gson.
     */
    public boolean isJSONValid(String JSONString) {
        if (JSONString == null) return false;
        try {
            new JSONObject(JSONString);
        } catch (JSONException ex_jsonObject) {
            try {
                new JSONArray(JSONString);
            } catch (JSONException ex_jsonArray) {
                return false;
            }
        }
        try {
            new JsonParser().parse(JSONString);
        } catch (JsonSyntaxException jse) {
            return false;
        }
        return true;
    }
}
