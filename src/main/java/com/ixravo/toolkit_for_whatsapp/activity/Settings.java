/*
 * Builds the settings screen of the toolkit app and carries out what each of its rows asks for.
 * onCreate binds the views in initViews, then starts CheckDefaultPermissions and
 * GetToolkitUtilizedMemory. Those background tasks post permission labels, switch states,
 * crash-report visibility and the storage total back to the UI. Click handlers named in the layout
 * run the rest: per-feature reset and restore of the do-not-alter.json files, a full toolkit wipe
 * followed by a process restart, permission requests, and mailing the crash log. Two auth switches
 * share the static currentAskForConfirmationKey with onActivityResult so that a confirmed change
 * can be written to AppSettingsDatabase.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.AppSettingsDatabase;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Utils.FirebaseAnalyticsHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;

/**
 * Most public methods taking a View are click targets wired from R.layout.activity_settings rather
 * than from Java. Every view field is null until initViews has run.
 */
public class Settings extends AppCompatActivity {

    TextView header_text;
    Typeface gothic_B;
    AutofitTextView allowfloatingWindow_Btn_TV, storage_Btn_TV;
    Switch myfiles_auth_delete_switch, MemoryManager_auth_delete_switch;
    /**
     * Mirrors the stored "auth required to delete" setting for the file list. It stays true until
     * CheckDefaultPermissions reads the real value. The switch listener flips it, and
     * updateMyFilesAuthSettings writes it back.
     */
    boolean myFilesIsAuthToDelete = true;
    boolean memoryManagerIsAuthToDelete = true;
    /**
     * Request code that onActivityResult accepts. It only breaks out of the first switch, so the
     * second switch can act on resultCode.
     */
    private static final int CONFIRM_TO_DELETE = 1;
    /**
     * Static, so it holds one value for the whole class. It records which switch opened the
     * confirmation notice, and onActivityResult compares it case-insensitively to pick which
     * setting to persist.
     */
    static String currentAskForConfirmationKey;
    /**
     * Request code shared by requestPermissions in openStoragePermission and by onActivityResult,
     * where it refreshes storage_Btn_TV.
     */
    private static final int STORAGE_PERMISSION = 266;
    /**
     * Request code for the overlay-permission settings screen opened in
     * openFloatingWindowPermission. onActivityResult uses it to refresh
     * allowfloatingWindow_Btn_TV.
     */
    private static final int SYSTEM_ALERT_WINDOW_PERMISSION = 2084;
    LinearLayout settings;
    AutofitTextView factory_reset_reset_Btn_TV;
    Switch quickaccess_switch;
    AutofitTextView quickaccess_head_TV;
    /**
     * Restore rows start hidden by validateAndShowRestoreSections. Each row is shown only when its
     * backup JSON exists and is hidden again after a successful restore.
     */
    RelativeLayout restoreSectionBroadcaster,restoreSectionStickerGenerator,restoreSectionInstaDownloader,sendCrashReportLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Installs CrashReportListener as the process-wide default handler, so uncaught exceptions
        // on any thread, not just this screen's, reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(Settings.this));
        //Light status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Must run before the two tasks below, because both of them touch view fields that
        // initViews assigns.
        initViews();
        FirebaseAnalyticsHelper firebaseAnalyticsHelper = new FirebaseAnalyticsHelper(Settings.this);
        firebaseAnalyticsHelper.logEvent(123, Constants.SETTINGS_ACTIVITY_LABEL, Constants.SETTINGS_ACTIVITY_LABEL);
        // AsyncTask.execute runs tasks one at a time on the shared serial executor, so the
        // permission check finishes before the folder-size scan starts.
        new Settings.CheckDefaultPermissions().execute();
        // Passes the toolkit root as filePath[0]. The summed size ends up appended to the
        // factory-reset label.
        new Settings.GetToolkitUtilizedMemory().execute(Constants.ROOT_DIRECTORY);
    }

    /**
     * Builds a 200 ms slide that moves the settings layout from 200 px below its place up to its
     * resting position. setAnimation only attaches it; the view runs it on its next draw.
     */
    private void animate() {
        TranslateAnimation animation = new TranslateAnimation(0.0f /* fromXDelta */,
                0.0f /* toXDelta */,
                200.0f /*fromYDelta*/,
                0.0f /*toYDelta*/);
        animation.setDuration(200);
        settings.setAnimation(animation);
    }

    public void resetInstaDownloaderFunctionality(View view){
        // List dialog entries: indices 0, 1, 3 and 5 are a title and blank spacers. Only index 2
        // (partial) and index 4 (full) are actionable.
        final String[] items = new String[] {"RESET OPTIONS",
                " ",
                "1. PARTIAL RESET \n(Only Insta downloader details will be deleted and Media files won't be deleted. After reset, you can access media files in Interal storage>Crado)  (Recommended)"," ",
                "2. FULL RESET\n(Media files & Insta downloader details will be deleted)"," "
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Taps on spacer or title rows fall through both checks. The list dialog still
                // closes and nothing is deleted.
                if(which==2){
                    executePartialResetForInstaDownloaderFunctionality();
                }
                else if(which==4){
                    executeFullResetForInstaDownloaderFunctionality();
                }
            }
        });

        builder.show();
    }
    /**
     * Removes the Insta downloader JSON and then its whole media folder. Any exception is written
     * to the crash report and shown as a generic failure toast, possibly after some files were
     * already deleted.
     */
    private void executeFullResetForInstaDownloaderFunctionality() {
        try{
            // The file is deleted only if present, so running a reset twice is harmless.
            File databaseJSONFile = new File(Constants.INSTADOWNLOADER_DATABASE_FILE_LOCATION+"do-not-alter.json");
            if(databaseJSONFile.exists()){
                databaseJSONFile.delete();
            }
            File rootFolder = new File(Constants.INSTADOWNLOADER_FILES_PATH);
            // Recursion deletes children first, because File.delete refuses a non-empty directory.
            deleteRecursive(rootFolder);
            Toast.makeText(getApplicationContext(),"Full Reset Completed!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the full reset but stops after the JSON. Media files under the downloader folder
     * stay on disk.
     */
    private void executePartialResetForInstaDownloaderFunctionality() {
        try{
            File databaseJSONFile = new File(Constants.INSTADOWNLOADER_DATABASE_FILE_LOCATION+"do-not-alter.json");
            if(databaseJSONFile.exists()){
                databaseJSONFile.delete();
            }
            Toast.makeText(getApplicationContext(),"Partial Reset Completed!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the sticker generator's current JSON for the backup copy once the user confirms.
     * Cancel and back-press leave both files untouched.
     */
    public void restoreStickerGeneratorFunctionality(View view) {
        ClickEffectBouncer.animate(getApplicationContext(),view);
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        builder.setMessage("By restoring previous data, some of your recently created sticker packs or added stickers can be loosed. Agree and continue?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok, proceed",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Step 1. Delete current database file
                        File currentDatabaseJSON_File = new File(Constants.STICKERS_DATABASE_FILE_LOCATION+"do-not-alter.json");
                        // The current file is deleted before the backup is checked. If the backup
                        // folder or file is missing, the feature is left with no JSON, yet the
                        // success toast still shows and the row is hidden.
                        if (currentDatabaseJSON_File.exists()) {
                            currentDatabaseJSON_File.delete();
                        }
                        //Step2. Copy backup json to install location
                        File backupFolder = new File(Constants.BACKUP_DIRECTORY_PATH+"config-sticker-generator/");
                        // The backup sits at BACKUP_DIRECTORY_PATH plus
                        // "config-sticker-generator/do-not-alter.json".
                        // validateAndShowRestoreSections checks the same path to decide whether
                        // this row is shown.
                        if (backupFolder.exists()) {
                            File backupJSONFile = new File(backupFolder,"do-not-alter.json");
                            if (backupJSONFile.exists()) {
                                // The backup is copied under the same name into the location
                                // directory; copyFile creates or truncates the target. An
                                // IOException is logged and reported, and the row stays for
                                // another try.
                                File newDatabaseJSON_File = new File(Constants.STICKERS_DATABASE_FILE_LOCATION);
                                try {
                                    copyFile(backupJSONFile,new File(newDatabaseJSON_File,"do-not-alter.json"));
                                } catch (IOException e) {
                                    CrashReport.convertAndWriteExceptionToCrashReport(e,Settings.this);
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // Reached whenever no IOException occurred, including when nothing was
                        // copied.
                        Toast.makeText(getApplicationContext(),"Successfully restored!",Toast.LENGTH_SHORT).show();
                        restoreSectionStickerGenerator.setVisibility(View.GONE);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Broadcaster counterpart of restoreStickerGeneratorFunctionality. It uses the
     * "config-broadcaster/" backup folder and the broadcaster JSON location.
     */
    public void restoreBroadcasterFunctionality(View view) {
        ClickEffectBouncer.animate(getApplicationContext(),view);
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        builder.setMessage("By restoring previous data, some of your recently created broadcasts or added media files can be loosed. Agree and continue?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok, proceed",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         //Step 1. Delete current database file
                            File currentDatabaseJSON_File = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION+"do-not-alter.json");
                            if (currentDatabaseJSON_File.exists()) {
                                currentDatabaseJSON_File.delete();
                            }
                            //Step2. Copy backup json to install location
                            File backupFolder = new File(Constants.BACKUP_DIRECTORY_PATH+"config-broadcaster/");
                            // With no backup folder, the deletion above still stands and the flow
                            // goes straight to the success toast.
                            if (backupFolder.exists()) {
                                File backupJSONFile = new File(backupFolder,"do-not-alter.json");
                                if (backupJSONFile.exists()) {
                                    File newDatabaseJSON_File = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION);
                                    try {
                                        copyFile(backupJSONFile,new File(newDatabaseJSON_File,"do-not-alter.json"));
                                    } catch (IOException e) {
                                        CrashReport.convertAndWriteExceptionToCrashReport(e,Settings.this);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        // Hiding the row stops a second restore from this screen until
                        // validateAndShowRestoreSections runs again on the next onCreate.
                        Toast.makeText(getApplicationContext(),"Successfully restored!",Toast.LENGTH_SHORT).show();
                        restoreSectionBroadcaster.setVisibility(View.GONE);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Insta downloader counterpart of the other restore flows, backed by
     * "config-insta-downloader/". The dialog warns that posts saved after the backup will be
     * fetched again.
     */
    public void restoreInstaDownloaderFunctionality(View view) {
        System.out.println("Called :: restoreInstaDownloaderFunctionality");
        ClickEffectBouncer.animate(getApplicationContext(),view);
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        builder.setMessage("By restoring previous data, some of your recently downloaded posts  will be downloaded again. Agree and continue?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok, proceed",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Step 1. Delete current database file
                        File currentDatabaseJSON_File = new File(Constants.INSTADOWNLOADER_DATABASE_FILE_LOCATION+"do-not-alter.json");
                        if (currentDatabaseJSON_File.exists()) {
                            currentDatabaseJSON_File.delete();
                        }
                        //Step2. Copy backup json to install location
                        File backupFolder = new File(Constants.BACKUP_DIRECTORY_PATH+"config-insta-downloader/");
                        // Same order as the other restores: the live JSON is gone before the
                        // backup's presence is known.
                        if (backupFolder.exists()) {
                            File backupJSONFile = new File(backupFolder,"do-not-alter.json");
                            if (backupJSONFile.exists()) {
                                File newDatabaseJSON_File = new File(Constants.INSTADOWNLOADER_DATABASE_FILE_LOCATION);
                                try {
                                    copyFile(backupJSONFile,new File(newDatabaseJSON_File,"do-not-alter.json"));
                                } catch (IOException e) {
                                    CrashReport.convertAndWriteExceptionToCrashReport(e,Settings.this);
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // On IOException the return above skips this, so the row stays visible.
                        Toast.makeText(getApplicationContext(),"Successfully restored!",Toast.LENGTH_SHORT).show();
                        restoreSectionInstaDownloader.setVisibility(View.GONE);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a restore row only when both its config folder and its do-not-alter.json exist under
     * BACKUP_DIRECTORY_PATH. For example, a folder holding only
     * config-broadcaster/do-not-alter.json reveals just the broadcaster row.
     */
    private void validateAndShowRestoreSections() {
        // Starting from all-hidden means a row can only be revealed by an existing backup file
        // below.
        hideRestoreSections();
        System.out.println("Called");
        File backupFolder = new File(Constants.BACKUP_DIRECTORY_PATH);
        // Without the backup root, no per-feature folder is checked at all.
        if(backupFolder.exists()){
            File broadcasterSection = new File(Constants.BACKUP_DIRECTORY_PATH+"config-broadcaster/");
            if(broadcasterSection.exists()){
                    File broadcasterBackupJSONFile = new File(broadcasterSection,"do-not-alter.json");
                       if(broadcasterBackupJSONFile.exists()){//Section is shown only when the backup json file exists
                           restoreSectionBroadcaster.setVisibility(View.VISIBLE);
                       }
                       else{
                           restoreSectionBroadcaster.setVisibility(View.GONE);
                       }
            }
            else{
                restoreSectionBroadcaster.setVisibility(View.GONE);
            }

            File stickerGeneratorSection = new File(Constants.BACKUP_DIRECTORY_PATH+"config-sticker-generator/");
            if(stickerGeneratorSection.exists()){
                System.out.println("Called :: sticker backup  Root folder found");
                    File stickerGeneratorBackupJSONFile = new File(stickerGeneratorSection,"do-not-alter.json");
                       if(stickerGeneratorBackupJSONFile.exists()){//Section is shown only when the backup json file exists
                           System.out.println("Called :: sticker backup  file found");
                           restoreSectionStickerGenerator.setVisibility(View.VISIBLE);
                       }
                       else{
                           restoreSectionStickerGenerator.setVisibility(View.GONE);
                       }
            }
            else{
                restoreSectionStickerGenerator.setVisibility(View.GONE);
            }

            File instaDownloaderSection = new File(Constants.BACKUP_DIRECTORY_PATH+"config-insta-downloader/");
            if(instaDownloaderSection.exists()){
                File instaDownloaderBackupJSONFile = new File(instaDownloaderSection,"do-not-alter.json");
                if(instaDownloaderBackupJSONFile.exists()){//Section is shown only when the backup json file exists
                    restoreSectionInstaDownloader.setVisibility(View.VISIBLE);
                }
                else{
                    restoreSectionInstaDownloader.setVisibility(View.GONE);
                }
            }
            else{
                restoreSectionInstaDownloader.setVisibility(View.GONE);
            }

        }
        else{
            // Repeats the earlier hide, so a missing backup root leaves all three rows GONE.
            hideRestoreSections();
        }
    }

    /**
     * Called first by validateAndShowRestoreSections and again when the backup root is absent.
     */
    private void hideRestoreSections() {
        restoreSectionStickerGenerator.setVisibility(View.GONE);
        restoreSectionBroadcaster.setVisibility(View.GONE);
        restoreSectionInstaDownloader.setVisibility(View.GONE);
    }

    private void showRestoreSections() {
        restoreSectionStickerGenerator.setVisibility(View.VISIBLE);
        restoreSectionBroadcaster.setVisibility(View.VISIBLE);
        restoreSectionInstaDownloader.setVisibility(View.VISIBLE);
    }

    /**
     * Streams src into dst in 1024-byte chunks. Any IOException from opening, reading or writing
     * goes to the caller, and the restore flows catch it.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try{
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file and stops the loop. A zero-length src writes nothing,
            // which leaves an empty dst.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
        }finally{
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Binds every view field, so it must run before any background task or listener touches them.
     * It also loads the header font and sets the switches' starting state.
     */
    private void initViews() {
        // Loads the font from assets/fonts/GOTHICB.TTF. It is applied only to header_text.
        gothic_B = Typeface.createFromAsset(getAssets(),"fonts/GOTHICB.TTF");
        allowfloatingWindow_Btn_TV = findViewById(R.id.allowfloatingWindow_Btn_TV);
        storage_Btn_TV = findViewById(R.id.storage_Btn_TV);
        header_text = findViewById(R.id.header_text);
        header_text.setTypeface(gothic_B);
        myfiles_auth_delete_switch = findViewById(R.id.myfiles_auth_delete_switch);
        MemoryManager_auth_delete_switch = findViewById(R.id.MemoryManager_auth_delete_switch);
        setMyfiles_auth_delete_switch_Listener();
        setMemoryManager_auth_delete_switch_Listener();
        settings = findViewById(R.id.settings);

        //Factory settings
        factory_reset_reset_Btn_TV = findViewById(R.id.factory_reset_reset_Btn_TV);

        //Quick access switch
        quickaccess_switch = findViewById(R.id.quickaccess_switch);
        quickaccess_head_TV = findViewById(R.id.quickaccess_head_TV);

        restoreSectionStickerGenerator = findViewById(R.id.restoreSectionStickerGenerator);
        restoreSectionBroadcaster = findViewById(R.id.restoreSectionBroadcaster);
        restoreSectionInstaDownloader = findViewById(R.id.restoreSectionInstaDownloader);
        // Needs the three restore rows bound on the lines just above, since it sets their
        // visibility.
        validateAndShowRestoreSections();

        //Send Crash Report
        sendCrashReportLayout = findViewById(R.id.sendCrashReportLayout);

        // The switch is set from the stored value before its listener is attached, so this initial
        // setChecked does not write the value back. On JSONException the switch keeps its layout
        // default.
        try {
            if(AppSettingsDatabase.getIsQuickAccessEnabled()){
                quickaccess_head_TV.setText("Disable Quick access");
                quickaccess_switch.setChecked(true);
            }
            else{
                quickaccess_head_TV.setText("Enable Quick access");
                quickaccess_switch.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each toggle updates the label and writes the new state straight to AppSettingsDatabase,
        // without asking for confirmation.
        quickaccess_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if(isChecked){
                        quickaccess_head_TV.setText("Disable Quick access");
                        AppSettingsDatabase.updateIsQuickAccessEnabled(isChecked);
                    }
                    else{
                        quickaccess_head_TV.setText("Enable Quick access");
                        AppSettingsDatabase.updateIsQuickAccessEnabled(isChecked);
                    }
                    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses a click listener rather than a checked-change listener, so the code decides the final
     * checked state itself after each tap.
     */
    private void setMemoryManager_auth_delete_switch_Listener() {
        MemoryManager_auth_delete_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("myFilesIsAuthToDelete: "+memoryManagerIsAuthToDelete);
                // Turning the requirement off goes through a confirmation notice. The switch is
                // forced back on, and the flag is set to false now, so that a RESULT_OK for
                // CONFIRM_TO_DELETE later persists false through updateMemoryManagerAuthSettings.
                if(memoryManagerIsAuthToDelete){
                    MemoryManager_auth_delete_switch.setChecked(true);
                    currentAskForConfirmationKey  = Constants.approachingClassForConfirmTo_AuthSettingsForMemoryManagerInSettingsActivity;
                    askForConfirmationToDelete(Constants.approachingClassForConfirmTo_AuthSettingsForMemoryManagerInSettingsActivity);
                    memoryManagerIsAuthToDelete = false;
                }
                else{
                    // Turning the requirement back on needs no confirmation. The flag becomes true
                    // and is saved at once, which also checks the switch.
                    MemoryManager_auth_delete_switch.setChecked(true);
                    memoryManagerIsAuthToDelete = true;
                    try {
                        updateMemoryManagerAuthSettings();
                    } catch (IOException | JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as setMemoryManager_auth_delete_switch_Listener, but for the file-list setting,
     * using the MyFiles confirmation key and updateMyFilesAuthSettings.
     */
    private void setMyfiles_auth_delete_switch_Listener() {
        myfiles_auth_delete_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("myFilesIsAuthToDelete: "+myFilesIsAuthToDelete);
                // Example: with the stored value true, a tap keeps the switch on, opens the notice
                // and drops the flag to false. Only after confirmation does the switch turn off
                // and false get saved.
                if(myFilesIsAuthToDelete){
                    myfiles_auth_delete_switch.setChecked(true);
                    currentAskForConfirmationKey  = Constants.approachingClassForConfirmTo_AuthSettingsForMyFilesInSettingsActivity;
                    askForConfirmationToDelete(Constants.approachingClassForConfirmTo_AuthSettingsForMyFilesInSettingsActivity);
                    myFilesIsAuthToDelete = false;
                }
                else{
                    // The tap has already toggled the switch visually; it is checked explicitly
                    // before the flag is saved, so UI and stored value agree.
                    myfiles_auth_delete_switch.setChecked(true);
                    myFilesIsAuthToDelete = true;
                    try {
                        updateMyFilesAuthSettings();
                    } catch (IOException | JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Makes the switch match myFilesIsAuthToDelete, then stores that value. It creates the
     * settings JSON first when it does not yet exist, so the update always has a file to write to.
     */
    public void updateMyFilesAuthSettings() throws IOException, JSONException {
        System.out.println("updateMyFilesAuthSettings: \n\nmyFilesIsAuthToDelete: "+myFilesIsAuthToDelete);
        myfiles_auth_delete_switch.setChecked(myFilesIsAuthToDelete);
        if(AppSettingsDatabase.getJsonFile_Availability()){
            AppSettingsDatabase.updateIsAuthRequiredToDeleteMyFiles(myFilesIsAuthToDelete);
        }
        else{
            AppSettingsDatabase.createJsonFile();
            AppSettingsDatabase.updateIsAuthRequiredToDeleteMyFiles(myFilesIsAuthToDelete);
        }

    }

    /**
     * Memory manager twin of updateMyFilesAuthSettings, writing memoryManagerIsAuthToDelete
     * through the same create-if-missing step.
     */
    public void updateMemoryManagerAuthSettings() throws IOException, JSONException {
        System.out.println("updateMemoryManagerAuthSettings: \n\nmemoryManagerIsAuthToDelete: "+memoryManagerIsAuthToDelete);
        MemoryManager_auth_delete_switch.setChecked(memoryManagerIsAuthToDelete);
        if(AppSettingsDatabase.getJsonFile_Availability()){
            AppSettingsDatabase.updateIsAuthRequiredToDeleteFilesInMemoryManager(memoryManagerIsAuthToDelete);
        }
        else{
            AppSettingsDatabase.createJsonFile();
            AppSettingsDatabase.updateIsAuthRequiredToDeleteFilesInMemoryManager(memoryManagerIsAuthToDelete);
        }
    }



    /**
     * Runs FileUtils' initializeAppFolders before leaving this screen. A failure there is sent to
     * the crash report and does not stop the back navigation.
     */
    @Override
    public void onBackPressed() {
        try {
            new FileUtils().initializeAppFolders();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Click target for the header back arrow. It does the same folder work as onBackPressed.
     */
    public void goBack(View view) {
        try {
            new FileUtils().initializeAppFolders();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
        }
        // Calls super directly instead of this class's onBackPressed, so initializeAppFolders runs
        // once, not twice.
        super.onBackPressed();
    }

    /**
     * Opens the maker's autostart screen and then starts Instructor_Floating_Service with
     * TYPE_AUTOSTART in the extras. The service starts even when that screen could not be opened.
     */
    public void openAutostartPermission(View view) {
        getAutostartPermission();
        Intent intent = new Intent(this, Instructor_Floating_Service.class);
        intent.putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_AUTOSTART);
        startService(intent);
    }

    /**
     * Runs after the overlay settings screen or a CONFIRM_TO_DELETE flow returns. Unknown request
     * codes return early, so they never reach the resultCode handling below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode: "+requestCode);
        switch (requestCode) {
            // Only breaks out of the first switch; the confirmation itself is acted on in the
            // resultCode switch.
            case CONFIRM_TO_DELETE:
                break;

            case SYSTEM_ALERT_WINDOW_PERMISSION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this)) {
                    allowfloatingWindow_Btn_TV.setText(getApplicationContext().getString(R.string.allow_str));
                } else {
                    allowfloatingWindow_Btn_TV.setText(getApplicationContext().getString(R.string.deny_str));
                }
            }
            // Falls through to refresh the storage permission state as well
            case STORAGE_PERMISSION:  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marshmallow+
                    String[] PERMISSIONS = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        storage_Btn_TV.setText(getApplicationContext().getString(R.string.allow_str));
                    } else {
                        storage_Btn_TV.setText(getApplicationContext().getString(R.string.granted_str));
                    }
                }
                break;
            }

            default:
                return;
        }
        // Any request code that got past the first switch reaches this point. Only RESULT_OK does
        // anything, and then only when currentAskForConfirmationKey matches one of the two auth
        // settings.
        switch (resultCode){
            case RESULT_OK:
                        // The auth flag was already cleared in the switch listener, so this call
                        // stores false and unchecks the matching switch.
                        if(currentAskForConfirmationKey.equalsIgnoreCase(Constants.approachingClassForConfirmTo_AuthSettingsForMyFilesInSettingsActivity)){
                            try {
                                updateMyFilesAuthSettings();
                            } catch (IOException | JSONException e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                                e.printStackTrace();
                            }
                        }
                        else if(currentAskForConfirmationKey.equalsIgnoreCase(Constants.approachingClassForConfirmTo_AuthSettingsForMemoryManagerInSettingsActivity)){
                            try {
                                updateMemoryManagerAuthSettings();
                            } catch (IOException | JSONException e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                                e.printStackTrace();
                            }
                        }
                break;
        }
    }

    /**
     * The package: URI opens the overlay permission page for this app only. The outcome comes back
     * through onActivityResult with SYSTEM_ALERT_WINDOW_PERMISSION.
     */
    public void openFloatingWindowPermission(View view) {
        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), SYSTEM_ALERT_WINDOW_PERMISSION);
    }

    /**
     * Picks a vendor autostart screen by comparing Build.MANUFACTURER case-insensitively against a
     * fixed list. One maker also needs a data URI to land on the right page.
     */
    private void getAutostartPermission() {
            try {
                Intent intent = new Intent();
                String manufacturer = android.os.Build.MANUFACTURER;
                if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
                }
                else if ("asus".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));
                    intent.setData(Uri.parse("mobilemanager://function/entry/AutoStart"));
                }
                // For a maker not in the list, the intent has no component or action. When no
                // activity can handle the intent, startActivity throws and the catch shows the
                // unsupported toast.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),R.string.AutostartNotSupported,Toast.LENGTH_LONG).show();
            }

    }

    /**
     * Runtime storage permissions exist only from Marshmallow on. Below that they are granted at
     * install time, so nothing is requested.
     */
    public void openStoragePermission(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                    , STORAGE_PERMISSION);

        }
    }

    // The storage request answers here; its row shows whether read access was granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission dialogs started from this screen report here rather than in onActivityResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION) {
            // An empty grantResults, which comes from an interrupted request, counts as not
            // granted. Only the first entry, READ_EXTERNAL_STORAGE, decides the label.
            boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            storage_Btn_TV.setText(getApplicationContext().getString(granted ? R.string.granted_str : R.string.allow_str));
        }
    }

    /**
     * Same six-entry layout as the other reset dialogs. Index 2 runs the partial reset and index 4
     * the full one.
     */
    public void resetBroadcasterFunctionality(View view){
        final String[] items = new String[] {"RESET OPTIONS",
                " ",
                "1. PARTIAL RESET \n(Only broadcaster details will be deleted and Media files won't be deleted. After reset, you can access media files in Interal storage>Crado)  (Recommended)"," ",
                "2. FULL RESET\n(Media files & broadcaster details will be deleted)"," "
         };
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: tapping the first spacer gives which == 1, matches neither branch and
                // changes nothing.
                if(which==2){
                    executePartialResetForBroadcasterFunctionality();
                }
                else if(which==4){
                    executeFullResetForBroadcasterFunctionality();
                }
            }
        });

        builder.show();
    }

    /**
     * Clears the broadcaster's reminder work ids, deletes its JSON and then the whole broadcaster
     * media folder. Any exception is logged to the crash report and shown as a failure toast.
     */
    private void executeFullResetForBroadcasterFunctionality() {
            try{
                //Clear all scheduled reminders
                if(Broadcaster_JSON.getJsonFile_Availability()){
                    Broadcaster_JSON.ClearAllRemindersWorkId();
                }

                // Deleted after the reminders are cleared, because the availability check above
                // looks at this JSON file.
                File databaseJSONFile = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION+"do-not-alter.json");
                if(databaseJSONFile.exists()){
                    databaseJSONFile.delete();
                }
                // Wipes BROADCASTER_FILES_PATH recursively, including the folder itself.
                File rootFolder = new File(Constants.BROADCASTER_FILES_PATH);
                deleteRecursive(rootFolder);
                Toast.makeText(getApplicationContext(),"Full Reset Completed!",Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
            }
    }
    /**
     * Deletes the sticker pack JSON and then the whole STICKERS_DIRECTORY_PATH tree. Errors are
     * logged and reported with the shared failure toast.
     */
    private void executeFullResetForStickerGeneratorFunctionality() {
        try{
            File databaseJSONFile = new File(Constants.STICKERS_DATABASE_FILE_LOCATION+"do-not-alter.json");
            if(databaseJSONFile.exists()){
                databaseJSONFile.delete();
            }
            File rootFolder = new File(Constants.STICKERS_DIRECTORY_PATH);
            deleteRecursive(rootFolder);
            Toast.makeText(getApplicationContext(),"Full Reset Completed!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears reminders and deletes the broadcaster JSON but keeps the media folder, unlike
     * executeFullResetForBroadcasterFunctionality.
     */
    private void executePartialResetForBroadcasterFunctionality() {
        try{
            //Clear all scheduled reminders
            if(Broadcaster_JSON.getJsonFile_Availability()){
                Broadcaster_JSON.ClearAllRemindersWorkId();
            }

            File databaseJSONFile = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION+"do-not-alter.json");
            if(databaseJSONFile.exists()){
                databaseJSONFile.delete();
            }
            Toast.makeText(getApplicationContext(),"Partial Reset Completed!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Deletes only the sticker JSON. Sticker image files under STICKERS_DIRECTORY_PATH stay in
     * place.
     */
    private void executePartialResetForStickerGeneratorFunctionality() {
        try{
            File databaseJSONFile = new File(Constants.STICKERS_DATABASE_FILE_LOCATION+"do-not-alter.json");
            if(databaseJSONFile.exists()){
                databaseJSONFile.delete();
            }
            Toast.makeText(getApplicationContext(),"Partial Reset Completed!",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something went wrong! Try again later",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog's positive button starts ForceReset. Nothing is deleted until the user picks it.
     */
    public void resetToolkit(View view) {
        AskOption().show();

    }

    /**
     * Schedules Splash to launch 100 ms from now through AlarmManager, then ends the process. The
     * app comes back as a fresh process with no in-memory state left from before the wipe.
     */
    private void restart() {
        Context mContext = getApplicationContext();
        Intent mStartActivity = new Intent(mContext, Splash.class);
        // Request code for the PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent with the same code, and FLAG_IMMUTABLE is mandatory on Android 12 and later.
        int mPendingIntentId = 41297;
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId,    mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device, which is fine here because the
        // screen is in use.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        // Must come after the alarm is set; exiting first would leave nothing to relaunch the app.
        System.exit(0);
    }

    /**
     * Builds, without showing it, the confirmation dialog for wiping everything. resetToolkit
     * shows it.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(this)
                .setTitle("Reset Toolkit")
                .setMessage("Do you want to delete all app generated data & app settings? ")
                .setIcon(R.drawable.delete_icon)
                .setPositiveButton("Force reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The wipe runs on a background thread. The dialog is dismissed right away
                        // while deletion is still in progress.
                        new ForceReset().execute();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * Opens the AppNotice confirmation for the given setting key. The caller sets
     * currentAskForConfirmationKey to the same key first, so onActivityResult knows which setting
     * to save.
     */
    private void askForConfirmationToDelete(String approachingClass) {
        //Ask for confirmation/Assign task to action listener
        AppNotice App_Notice = new AppNotice(Settings.this);
        App_Notice.setCancelable(true);
        App_Notice.setGravityCenter();
        App_Notice.askForConfirmationToChangeSettings(Settings.this,approachingClass);
    }

    /**
     * Depth-first delete: directory contents go before the directory itself, because File.delete
     * fails on a non-empty directory. A plain file is simply deleted.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // Return values are ignored, so a file that cannot be deleted is skipped silently and its
        // parent directory remains.
        fileOrDirectory.delete();
    }

    /**
     * Sticker generator reset picker with the same index scheme: 2 for a partial reset, 4 for a
     * full one.
     */
    public void resetStickerGeneratorFunctionality(View view){
        final String[] items = new String[] {"RESET OPTIONS",
                " ",
                "1. PARTIAL RESET \n(Only sticker pack details will be deleted and Stickers files won't be deleted. After reset, you can access created stickers in Interal storage>Crado)  (Recommended)"," ",
                "2. FULL RESET\n(Sticker files & sticker pack details will be deleted)"," "
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==2){
                    executePartialResetForStickerGeneratorFunctionality();
                }
                else if(which==4){
                    executeFullResetForStickerGeneratorFunctionality();
                }
            }
        });

        builder.show();
    }

    /**
     * Wipes shared preferences and the whole toolkit root in the background, then restarts the app
     * from onPostExecute on the main thread.
     */
    private class ForceReset extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            try{
                //This will empty shared preferences
                SharedPrefs.deleteAllSharedPref(getApplicationContext());
                //Deleting root directory
                File rootFolder = new File(Constants.ROOT_DIRECTORY);
                // Everything under ROOT_DIRECTORY goes, including backups and crash logs if they
                // are stored beneath it.
                deleteRecursive(rootFolder);
                // doInBackground runs on a worker thread, so the toast has to be posted to the UI
                // thread.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(),"Completed!",Toast.LENGTH_SHORT).show());

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Long result) {
            // The restart runs whether or not the wipe threw, because doInBackground swallows its
            // exceptions and always returns null.
            super.onPostExecute(result);
            try{
                //Restart App
                restart();
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
        }
    }

    /**
     * Click target for the crash report row. That row is visible only when CheckDefaultPermissions
     * found the log file.
     */
    public void sendCrashReport(View view){
        mailExceptionFile();
    }

    /**
     * Mails the crash log as an attachment. It builds a content URI for the file and hands it to
     * an email app picked by the user.
     */
    public void mailExceptionFile(){
        //Get fileUri
        File crashReport = new File(Constants.ERRORLOGS_FILE_PATH);
        // The authority is the package name plus ".provider". It has to match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri crashReportUri = FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName()+".provider",crashReport);

        try {
                // Used only as a selector. Its mailto: data limits the chooser to email apps,
                // while the ACTION_SEND intent below carries the attachment and fields.
                Intent shareMailIntent  = new  Intent(Intent.ACTION_SENDTO);
                shareMailIntent.setData(Uri.parse("mailto:"));
                //Actual mail goes here
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.ERROR_LOG_SHARE_EMAIL_ADDRESS});
                emailIntent.putExtra(Intent.EXTRA_STREAM, crashReportUri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,Constants.ERROR_LOG_SHARE_SUBJECT);
                emailIntent.putExtra(Intent.EXTRA_TEXT, Constants.ERROR_LOG_SHARE_BODY);
                // With a selector set, the system resolves handlers from the mailto intent but
                // delivers the ACTION_SEND extras to the app that is picked.
                emailIntent.setSelector( shareMailIntent );
                startActivity(Intent.createChooser(emailIntent,"Sending Crash Report... "));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            Toast.makeText(getApplicationContext(),"Try again later!",Toast.LENGTH_SHORT).show();
            System.out.println("Could'nt send crash report"+e);
        }
    }

    /**
     * Sums the bytes under the path passed to execute and shows the total next to the
     * factory-reset label.
     */
    private class GetToolkitUtilizedMemory extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... filePath) {
            try {
                File rootDirectory = new File(filePath[0]);
                // Walks the whole tree on the worker thread, since a large folder could take long
                // enough to stall the UI.
                return getFolderSize(rootDirectory);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            }
            // Reached only after an exception. onPostExecute treats null as zero bytes.
            return null;
        }

        @Override
        protected void onPostExecute(final Long totalStorageConsumedByToolkit) {
            super.onPostExecute(totalStorageConsumedByToolkit);
            // Null becomes 0, and convertToStringRepresentation shows 0 as "Empty".
            long consumedBytes = totalStorageConsumedByToolkit == null ? 0L : totalStorageConsumedByToolkit;
            // Example: a 1,572,864-byte folder yields eraseAllData_str + " / 1.5 MB".
            String customMessage = getApplicationContext().getString(R.string.eraseAllData_str) + " / " + convertToStringRepresentation(consumedBytes);
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this at once.
            runOnUiThread(() -> factory_reset_reset_Btn_TV.setText(customMessage));
        }
    }

    /**
     * Recursive sum of file lengths; directory entries contribute only through their contents. A
     * path that does not exist gives 0.
     */
    public long getFolderSize(File dir) {
        long size = 0;
        if(dir.exists()){
            // Files add their length and anything else is treated as a folder and walked further
            // down.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Picks the largest binary unit the value reaches and formats it to at most one decimal place.
     * Values below 1 return "Empty".
     */
    public String convertToStringRepresentation(final long value) {
        // Powers of 1024 from 2^40 down to 1, kept in the same order as units, so index i pairs a
        // divider with its label.
        final long[] dividers = new long[] { 1099511627776L, 1073741824L, 1048576L, 1024L, 1L };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "Bytes" };
        if (value < 1)
            return "Empty";
        String result = null;
        // Dividers are checked from largest to smallest. Example: 1536 fails the TB, GB and MB
        // checks, matches 1024 and gives "1.5 KB". A value of 500 falls through to divider 1 and
        // gives "500 Bytes".
        for (int i = 0; i< 5; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        if(result==null){
            System.out.println("Error in convertToStringRepresentation");
            result = "Empty";
        }
        return result;
    }

    /**
     * Divides as doubles so fractions survive. With divider 1 the raw byte count is formatted.
     */
    private String format(final long value, final long divider, final String unit) {
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        // The "#,##0.#" pattern groups thousands and keeps at most one decimal, using
        // DecimalFormat's default half-even rounding. Example: 1,572,864 / 1,048,576 = 1.5 gives
        // "1.5 MB", and exactly 2 KB prints "2 KB".
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    /**
     * Reads permission states, the two auth settings and the crash log's presence on a worker
     * thread. Each view change is posted back to the UI thread.
     */
    private class CheckDefaultPermissions extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            }
        @Override
        protected Long doInBackground(String... params) {

            //checking app permission of drawing over another apps

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(Settings.this)) {
                // Not granted shows allow_str. Granted, or any release before Marshmallow where no
                // overlay permission exists, shows deny_str, which labels the option to revoke.
                runOnUiThread(() -> allowfloatingWindow_Btn_TV.setText(getApplicationContext().getString(R.string.allow_str)));
            } else {
                runOnUiThread(() -> allowfloatingWindow_Btn_TV.setText(getApplicationContext().getString(R.string.deny_str)));
            }

            //checking app permission of storage

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Marshmallow+
                String[] PERMISSIONS = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Only READ_EXTERNAL_STORAGE is checked for the label, the same rule that
                // onActivityResult and onRequestPermissionsResult follow.
                int permission = ContextCompat.checkSelfPermission(Settings.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(() -> storage_Btn_TV.setText(getApplicationContext().getString(R.string.allow_str)));
                } else {
                    runOnUiThread(() -> storage_Btn_TV.setText(getApplicationContext().getString(R.string.granted_str)));
                }
            }

            try {
                // Creating the settings JSON when it is missing means the getter below reads a
                // file that exists.
                if (!AppSettingsDatabase.getJsonFile_Availability()) {
                    AppSettingsDatabase.createJsonFile();
                }
                // The field is written on this worker thread and then read by the posted UI action
                // that checks the switch.
                myFilesIsAuthToDelete =  AppSettingsDatabase.getIsAuthRequiredToDeleteMyFiles();
                runOnUiThread(() -> myfiles_auth_delete_switch.setChecked(myFilesIsAuthToDelete));
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            try {
                if (!AppSettingsDatabase.getJsonFile_Availability()) {
                    AppSettingsDatabase.createJsonFile();
                }
                memoryManagerIsAuthToDelete =  AppSettingsDatabase.getIsAuthRequiredToDeleteFilesInMemoryManager();
                runOnUiThread(() -> MemoryManager_auth_delete_switch.setChecked(memoryManagerIsAuthToDelete));
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

            //Show send crash report layout only when a crash log exists
            File crashReport = new File(Constants.ERRORLOGS_FILE_PATH);
            // The crash report row appears only while the log file exists, so a ForceReset that
            // removes it also hides the row on the next start.
            if(crashReport.exists()){
                runOnUiThread(() -> {
                    sendCrashReportLayout.setVisibility(View.VISIBLE);
                    System.out.println("sendCrashReportLayout: VISIBLE");
                });
            }
            else{
                runOnUiThread(() -> {
                    sendCrashReportLayout.setVisibility(View.GONE);
                    System.out.println("sendCrashReportLayout: GONE");
                });
            }

            // The result is unused; all of the task's effects are the UI posts above.
            return null;
        }

        @Override
        protected void onPostExecute(final Long result) {
            super.onPostExecute(result);

        }
    }
}
