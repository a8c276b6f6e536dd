/*
 * Runs the first-launch slideshow: one slide per toolkit feature, built on the AppIntro library,
 * which supplies the screen and the paging. Skip and Done end the same way. Each records the
 * "isAppIntroductionDisplayed" preference and then opens the next screen. That screen is
 * Get_Permission while read access to storage is not granted, and HomeActivity once it is. A
 * failed preference write is logged through CrashReport's static helper and does not stop the user
 * from moving on.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class AppIntroduction extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        //Keep the status bar visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The status bar takes the home screen's dark background colour; the flags above keep the
        // bar on screen so this tint shows during the slides.
        getWindow().setStatusBarColor(ContextCompat.getColor(AppIntroduction.this, R.color.home_activity_dark_bg));


        // Make sure you don't call setContentView!

        // Call addSlide passing your Fragments.
        // You can use AppIntroFragment to use a pre-built fragment
        addSlide(AppIntroFragment.newInstance(
                Constants.STICKER_MAKER_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.stickerMakerAppIntroDescription),
                R.drawable.sticker_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

        // Every later slide passes the same colour, font and background arguments as the first
        // one; only the label constant, description string and logo drawable differ, so a style
        // change has to be made in all six calls.
        addSlide(AppIntroFragment.newInstance(
                Constants.BROADCASTER_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.broadcasterAppIntroDescription),
                R.drawable.broadcaster_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

        addSlide(AppIntroFragment.newInstance(
                Constants.MEMORY_MANAGER_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.memoryManagerAppIntroDescription),
                R.drawable.memory_manager_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

        addSlide(AppIntroFragment.newInstance(
                Constants.DP_EDITOR_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.dpEditorAppIntroDescription),
                R.drawable.dpeditor_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

        addSlide(AppIntroFragment.newInstance(
                Constants.INSTA_DOWNLOADER_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.instaDownloaderAppIntroDescription),
                R.drawable.instadownloader_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

        // The addSlide calls set the order the user pages through, so this trimmer slide ends the
        // deck.
        addSlide(AppIntroFragment.newInstance(
                Constants.VIDEO_TRIMMER_ACTIVITY_LABEL,
                getApplicationContext().getString(R.string.videoTrimmerAppIntroDescription),
                R.drawable.videotrimmer_logo_black,
                R.color.black,
                R.color.white,
                R.color.white,
                R.font.googlesans_regular,
                R.font.googlesans_regular,
                R.drawable.spalsh_bg));

    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        // Skip runs the same bookkeeping and routing as Done, so a user who skips is still counted
        // as having seen the introduction.
        super.onSkipPressed(currentFragment);
        // Decide what to do when the user clicks on "Skip"

        //Ensures that user viewed the introduction
        try {
            // The flag is written before routing; if the write throws, the exception is caught and
            // appended to the crash log, and the user is still sent on below.
            SharedPrefs.setBooleanPreference(getApplicationContext(), "isAppIntroductionDisplayed", true);

        } catch (Exception e) {
            // The application context is passed, so the CN line of the logged entry holds the
            // application class's simple name rather than this activity's.
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }

        // Only READ_EXTERNAL_STORAGE is checked: without it the user goes to Get_Permission to
        // grant storage access, otherwise straight to HomeActivity.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            Intent intent = new Intent(getApplicationContext(), Get_Permission.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);

        }

    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        onBackPressed();
        super.onDonePressed(currentFragment);
        // Decide what to do when the user clicks on "Done"

        //Ensures that user viewed the introduction
        try {
            SharedPrefs.setBooleanPreference(getApplicationContext(), "isAppIntroductionDisplayed", true);

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }

        // This is the same check and routing as in onSkipPressed; a change to the screen that
        // follows the introduction has to be made in both methods.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            Intent intent = new Intent(getApplicationContext(), Get_Permission.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);

        }

    }
}
