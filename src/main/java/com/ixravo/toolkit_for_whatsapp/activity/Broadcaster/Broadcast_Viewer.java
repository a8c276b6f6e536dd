package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONException;

// Unfinished until "Broadcaster: list, form, reminders, and the broadcast grid" (PLAN item 7)
public class Broadcast_Viewer extends AppCompatActivity {

    /**
     * Values of the int extra "mode".
     */
    public static final int MODE_BROADCAST_VIEWER = 1;
    public static final int MODE_ADD_TEXT_MESSAGE = 2;
    public static final int MODE_INTENT_PICKER = 3;

    public static boolean isoverload = false;
    public static String overloadSize;

    public int currentPage = 0;
    public int broadcasterViewerDefaultPosition = 0;
    public ArrayList<Integer> textMessagePositions = new ArrayList<>();
    public String BROADCASTER_ID;

    public boolean isBroadcastViewerMode() {
        return false;
    }

    public boolean isTextMessageAdderMode() {
        return false;
    }

    public String get_caption_in_Temp_localFilePaths_JsonArray(int index) throws JSONException {
        return "";
    }

    public void update_caption_in_Temp_localFilePaths_JsonArray(int index, String caption) {
    }
}
