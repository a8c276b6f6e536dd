/*
 * Plays a video full screen and lets the user step through a list of videos, pause, save or share
 * the current clip. The video is either a path passed in the intent or an entry of a shared list
 * picked by position. onCreate chooses that list from FilesData, depending on whether recent or
 * saved files are shown, then reads the extras and starts playback. The next and previous controls
 * wrap around the list and keep path pointing at the playing file. Save and share both act on
 * path, and onActivityResult restores the share button when the chooser returns.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileOperations;
import com.ixravo.toolkit_for_whatsapp.Utils.PhoneDisplayHelper;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoViewerActivity extends AppCompatActivity {

    /**
     * Keys of the boolean extras that decide whether the save and share buttons are shown; a
     * missing key reads as false and hides the button.
     */
    public static String INTENT_KEY_SAVE = "isSaveBtnRequired";
    public static String INTENT_KEY_SHARE = "isShareBtnRequired";

    /**
     * Static, so it is shared by every instance and replaced on each onCreate; position indexes
     * into it for the initial clip and for next/previous.
     */
    private static ArrayList<File> videos;
    String path;
    int position;
    VideoView videoView;
    /**
     * Starts true because onCreate starts playback; only playOrPause changes it.
     */
    boolean isPlaying = true;
    Boolean isSaveBtnRequired = false;
    Boolean isShareBtnRequired = false;

    MaterialRippleLayout saveLayout;
    MaterialRippleLayout shareLayout;
    AVLoadingIndicatorView shareAviLoader;
    TextView shareFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);
        try {
            PhoneDisplayHelper.makeStatusBarTextColorAsBlack(this);
            PhoneDisplayHelper.makeAsFullScreenActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        shareLayout = findViewById(R.id.shareLayout);
        shareAviLoader = findViewById(R.id.shareAviLoader);
        shareAviLoader.show();
        shareFiles = findViewById(R.id.shareFiles);
        saveLayout = findViewById(R.id.saveLayout);


        videoView = findViewById(R.id.videoView);

        try {
            // If this throws, videos keeps whatever an earlier instance stored, since the field is
            // static.
            if (FilesData.getRecentOrSaved().equals("recent"))
                videos = FilesData.getWhatsAppFilesVideos();
            else videos = FilesData.getSavedFilesVideos();

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, this);
        }


        try {
            // getExtras() returning null lands in the catch below. The visibility of both buttons
            // is then left as the layout defines it.
            position = this.getIntent().getExtras().getInt("position");
            path = this.getIntent().getExtras().getString("path");
            isSaveBtnRequired = getIntent().getExtras().getBoolean(INTENT_KEY_SAVE);
            isShareBtnRequired = getIntent().getExtras().getBoolean(INTENT_KEY_SHARE);

            if (!isSaveBtnRequired) saveLayout.setVisibility(View.GONE);
            else saveLayout.setVisibility(View.VISIBLE);

            if (!isShareBtnRequired) shareLayout.setVisibility(View.GONE);
            else shareLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, this);

            Toast.makeText(this, getString(R.string.imageviewer_error), Toast.LENGTH_SHORT).show();
        }
        // A too short path means the video is taken from the list at the given position
        if (path.length() < 3) {
            videoView.setVideoPath(videos.get(position).getPath());
            // Path is overwritten with the list entry so save and share act on the file actually
            // playing.
            path = videos.get(position).getPath();
        } else videoView.setVideoPath(path);

        MediaController mc = new MediaController(this, false);
        videoView.setMediaController(mc);
        videoView.setFitsSystemWindows(true);
        // A timeout of 0 keeps the controller visible until it is explicitly hidden.
        mc.show(0);
        mc.setAnchorView(videoView);
        videoView.start();


        // The first listener handles "next" and the second handles "previous", matching the
        // argument order of setPrevNextListeners.
        mc.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps around. With 5 videos, position 4 goes back to 0; otherwise position
                // is pre-incremented before the lookup.
                if (videos.size() - 1 == position) {
                    position = 0;
                    videoView.setVideoPath(videos.get(position).getPath());
                    videoView.start();
                } else {
                    videoView.setVideoPath(videos.get(++position).getPath());
                    videoView.start();
                }
                // Keeps path in sync with the new clip for saveThisStory and shareThisStory.
                path = videos.get(position).getPath();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous wraps the other way. With 5 videos, position 0 becomes 4; otherwise
                // position is pre-decremented.
                if (position == 0) {
                    position = videos.size() - 1;
                    videoView.setVideoPath(videos.get(position).getPath());
                    videoView.start();
                } else {
                    videoView.setVideoPath(videos.get(--position).getPath());
                    videoView.start();
                }
                path = videos.get(position).getPath();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the save button before saving, so it cannot be pressed again for the same clip. Any
     * failure is written to the crash report and shown as a toast instead of propagating.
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
            // The share label is swapped for the loader and stays that way until onActivityResult
            // swaps them back.
            shareFiles.setVisibility(View.GONE);
            shareAviLoader.setVisibility(View.VISIBLE);
            shareFile(new File(path));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the share button comes back whether or not the
        // user picked a target.
        shareFiles.setVisibility(View.VISIBLE);
        shareAviLoader.setVisibility(View.GONE);
    }

    public void shareFile(File file) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // declared for this app, otherwise getUriForFile throws.
            uris.add(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file));
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("video/*");
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Starting the chooser for a result is what triggers onActivityResult, which resets
            // the share button; code 200 is not checked there.
            startActivityForResult(Intent.createChooser(sendIntent, "Sharing " + uris.size() + " files.."), 200);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, this);
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback based on isPlaying rather than querying the VideoView.
     */
    public void playOrPause(View view) {
        if (isPlaying) {
            videoView.pause();
            isPlaying = false;
        } else {
            videoView.start();
            isPlaying = true;
        }
    }
}
