package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the items of one broadcaster in a pager and edits their captions in
 * Bottom_Fragment_Caption. The int extra "mode" picks what is shown: the stored items from
 * "position" on, the files picked for the broadcaster ("files") before they are added, or a new
 * text message. After a change the broadcaster's grid is opened afresh, since the grid writes the
 * list it holds back to the file.
 */
public class Broadcast_Viewer extends AppCompatActivity {

    /**
     * Values of the int extra "mode".
     */
    public static final int MODE_BROADCAST_VIEWER = 1;
    public static final int MODE_ADD_TEXT_MESSAGE = 2;
    public static final int MODE_INTENT_PICKER = 3;

    /**
     * Set when the picked files together are over the limit; the grid shows its notice on resume.
     */
    public static boolean isoverload = false;
    public static String overloadSize;

    public int currentPage = 0;
    public int broadcasterViewerDefaultPosition = 0;
    public ArrayList<Integer> textMessagePositions = new ArrayList<>();
    public String BROADCASTER_ID;

    int mode;
    /**
     * {path, caption} per page. In picker mode the path is the picked Uri until the file is copied.
     */
    JSONArray Temp_localFilePaths = new JSONArray();
    ArrayList<Uri> FILES = new ArrayList<>();
    TextView captionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_viewer);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(Broadcast_Viewer.this));
        isoverload = false;
        BROADCASTER_ID = getIntent().getStringExtra("broadcaster_id");
        mode = getIntent().getIntExtra("mode", MODE_BROADCAST_VIEWER);
        try {
            if (isBroadcastViewerMode()) {
                Temp_localFilePaths = Broadcaster_JSON.getLocalFilesDetailsJSONArray(BROADCASTER_ID);
                for (int i = 0; i < Temp_localFilePaths.length(); i++) {
                    String path = Temp_localFilePaths.getJSONObject(i).getString("path");
                    // A blank path is a text message, shown with the message icon.
                    if (TextUtils.isEmpty(path.trim())) {
                        textMessagePositions.add(i);
                        path = Constants.BROADCASTER_MESSAGE_ICON_FILE_PATH;
                    }
                    FILES.add(Uri.fromFile(new File(path)));
                }
                currentPage = broadcasterViewerDefaultPosition = getIntent().getIntExtra("position", 0);
            } else if (isTextMessageAdderMode()) {
                Temp_localFilePaths.put(new JSONObject().put("path", "").put("caption", ""));
                textMessagePositions.add(0);
                FILES.add(Uri.fromFile(new File(Constants.BROADCASTER_MESSAGE_ICON_FILE_PATH)));
            } else {
                FILES = getIntent().getParcelableArrayListExtra("files");
                for (Uri uri : FILES)
                    Temp_localFilePaths.put(new JSONObject().put("path", uri.toString()).put("caption", ""));
            }
        } catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcast_Viewer.this);
            e.printStackTrace();
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new Broadcaster_Slider_Adapter(this, FILES));
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The caption sheet loads from the default position and saves to the current page.
                currentPage = broadcasterViewerDefaultPosition = position;
                showCaption();
            }
        });

        captionText = findViewById(R.id.caption_text);
        captionText.setOnClickListener(v -> openCaptionEditor());
        TextView save = findViewById(R.id.save_btn);
        save.setVisibility(isBroadcastViewerMode() ? View.GONE : View.VISIBLE);
        save.setOnClickListener(v -> saveToBroadcaster());
        showCaption();
        if (isTextMessageAdderMode())
            openCaptionEditor();
    }

    public boolean isBroadcastViewerMode() {
        return mode == MODE_BROADCAST_VIEWER;
    }

    public boolean isTextMessageAdderMode() {
        return mode == MODE_ADD_TEXT_MESSAGE;
    }

    public String get_caption_in_Temp_localFilePaths_JsonArray(int index) throws JSONException {
        return Temp_localFilePaths.getJSONObject(index).getString("caption");
    }

    public void update_caption_in_Temp_localFilePaths_JsonArray(int index, String caption) throws JSONException {
        Temp_localFilePaths.getJSONObject(index).put("caption", caption);
        showCaption();
    }

    void openCaptionEditor() {
        new Bottom_Fragment_Caption().show(getSupportFragmentManager(), "caption");
    }

    void showCaption() {
        try {
            captionText.setText(get_caption_in_Temp_localFilePaths_JsonArray(currentPage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text mode stores the message with a blank path. Picker mode copies each picked file into the
     * broadcaster folder and stores it with its caption, unless the files together are over the
     * limit.
     */
    void saveToBroadcaster() {
        try {
            if (isTextMessageAdderMode()) {
                Broadcaster_JSON.addLocalFiles(BROADCASTER_ID, Temp_localFilePaths);
            } else {
                long size = 0;
                for (Uri uri : FILES) {
                    String fileSize = HomeActivity.getSize(this, uri);
                    if (fileSize != null)
                        size += Long.parseLong(fileSize);
                }
                if (size > Constants.BROADCASTER_ADD_MEDIA_FILES_LIMIT_AT_A_TIME_IN_VIEWFILES) {
                    isoverload = true;
                    overloadSize = Formatter.formatShortFileSize(this, size);
                    finish();
                    return;
                }
                JSONArray files = new JSONArray();
                for (int i = 0; i < FILES.size(); i++) {
                    File copy = PathUtil.saveFileIntoExternalStorageByUri(new File(Constants.BROADCASTER_FILES_PATH), this, FILES.get(i));
                    files.put(new JSONObject().put("path", copy.getAbsolutePath()).put("caption", get_caption_in_Temp_localFilePaths_JsonArray(i)));
                }
                Broadcaster_JSON.addLocalFiles(BROADCASTER_ID, files);
                // addDriveFiles writes its upload flag into the objects it gets, so it gets copies.
                Broadcaster_JSON.addDriveFiles(BROADCASTER_ID, new JSONArray(files.toString()));
            }
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcast_Viewer.this);
            e.printStackTrace();
        }
        openBroadcasterGrid();
    }

    void openBroadcasterGrid() {
        Intent grid = new Intent(this, Broadcaster_ViewFiles.class);
        grid.putExtra("broadcaster_id", BROADCASTER_ID);
        grid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(grid);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isBroadcastViewerMode())
            openBroadcasterGrid();
        else
            super.onBackPressed();
    }
}
