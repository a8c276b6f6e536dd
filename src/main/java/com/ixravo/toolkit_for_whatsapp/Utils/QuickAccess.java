package com.ixravo.toolkit_for_whatsapp.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counts how often each tool is opened, under its quick-access label, in the app's one
 * preferences file, and names the most used tools for the quick-access grid.
 */
public class QuickAccess {

    /**
     * At most this many tools are shown, one row of the grid.
     */
    private static final int RECENTS_LIMIT = 4;

    private static final String[] LABELS = {
            Constants.QUICKACCESS_WHATSAPP_STATUS_Activity,
            Constants.QUICKACCESS_BROADCASTER_Activity,
            Constants.QUICKACCESS_STICKER_MAKER_Activity,
            Constants.QUICKACCESS_VIDEO_TRIMMER_Activity,
            Constants.QUICKACCESS_PHOTO_EDITOR_Activity,
            Constants.QUICKACCESS_DP_EDITOR_Activity,
            Constants.QUICKACCESS_INSTA_DOWNLOADER_Activity,
            Constants.QUICKACCESS_MY_FILES_Activity,
            Constants.QUICKACCESS_MEMORY_MANAGER_Activity
    };

    public static void incrementRecentDataForActivity(String label) {
        SharedPrefs.getPreferences(App.getAppContext()).edit().putInt(label, getIntegerPreference(label) + 1).apply();
    }

    public static int getIntegerPreference(String label) {
        return SharedPrefs.getPreferences(App.getAppContext()).getInt(label, 0);
    }

    /**
     * The labels of the used tools, most used first, or null while no tool has been used.
     */
    public static String[] calculateRecentsActivity() {
        List<String> used = new ArrayList<>();
        for (String label : LABELS) {
            if (getIntegerPreference(label) > 0) {
                used.add(label);
            }
        }
        if (used.isEmpty()) {
            return null;
        }
        // The sort is stable, so tools used equally often keep the order of LABELS.
        Collections.sort(used, (a, b) -> getIntegerPreference(b) - getIntegerPreference(a));
        return used.subList(0, Math.min(RECENTS_LIMIT, used.size())).toArray(new String[0]);
    }
}
