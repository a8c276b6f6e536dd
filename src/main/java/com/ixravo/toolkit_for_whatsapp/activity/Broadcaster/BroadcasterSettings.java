/*
 * Shows broadcaster folders and their chats in an expandable list, and either edits them or offers
 * them as share targets, depending on whether share items arrived with the intent. onCreate picks
 * the mode, builds the views and reads the folders. Each edit opens a dialog from askTexts; its
 * action writes through Broadcaster_JSON, and runAndReload then reads the whole list again. The
 * mode is kept in a static flag shared by all instances and in an instance field that restores it
 * on resume. folderNames and folderChats are rebuilt together on each load and indexed by the
 * list's group and child positions.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.adapters.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folders of WhatsApp chats and groups, each chat a name and its address (jid). Opened with no
 * extras it is the settings mode, where folders and chats are added, renamed and deleted. Opened
 * with the items [{path, caption}] as "UrlArray" in the "BUNDLE" extra it is the share mode: a chat
 * picked from a folder's dropdown receives them, all at once or one by one (isShareInLoop).
 */
public class BroadcasterSettings extends AppCompatActivity {

    /**
     * Shared by every instance of this screen; set from settingsMode in onCreate and again in
     * onResume.
     */
    public static boolean isSettingsMode = false;
    /**
     * Static, so the share-in-loop choice carries over to the next time this screen opens in the
     * same process.
     */
    public static boolean isShareInLoop = false;

    ExpandableListView folders_list;
    TextView header_text, addFolder, no_folders_info;
    Switch shareInLoop_switch;
    Typeface gothicBold, customFont_R;
    ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Keyed by folder name; in settings mode each list starts with the "add chat" row, so stored
     * chat k sits at index k + 1.
     */
    HashMap<String, ArrayList<JSONObject>> folderChats = new HashMap<>();
    ArrayList<JSONObject> urlArray = new ArrayList<>();
    /**
     * This instance's own mode, used to put the shared flag back after another instance changed
     * it.
     */
    boolean settingsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcaster_settings);
        // Replaces the handler for all threads in the process, so any uncaught crash from here on
        // is reported.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(BroadcasterSettings.this));

        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // A missing bundle or a missing "UrlArray" both give null, which means settings mode.
        String urlArrayStr = bundle == null ? null : (String) bundle.getSerializable("UrlArray");
        // For example, no extras gives settings mode; a JSON string with three items gives share
        // mode.
        isSettingsMode = settingsMode = urlArrayStr == null;
        if (!isSettingsMode) {
            try {
                JSONArray items = new JSONArray(urlArrayStr);
                // If parsing fails partway, the items read before the failure stay, and the header
                // counts only those.
                for (int i = 0; i < items.length(); i++)
                    urlArray.add(items.getJSONObject(i));
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, BroadcasterSettings.this);
                e.printStackTrace();
            }
        }
        initViews();
        loadFolders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is shared by every instance: one opened over this screen may have changed it.
        isSettingsMode = settingsMode;
    }

    void initViews() {
        gothicBold = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        customFont_R = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        header_text = findViewById(R.id.header_text);
        header_text.setTypeface(gothicBold);
        // In share mode the header counts the parsed items, for example "Share 3 items with".
        header_text.setText(isSettingsMode ? Constants.BROADCASTER_SETTINGS_ACTIVITY_LABEL : "Share " + urlArray.size() + " items with");
        no_folders_info = findViewById(R.id.no_folders_info);
        no_folders_info.setTypeface(customFont_R);
        addFolder = findViewById(R.id.addFolder);
        addFolder.setVisibility(isSettingsMode ? View.VISIBLE : View.GONE);
        shareInLoop_switch = findViewById(R.id.shareInLoop_switch);
        shareInLoop_switch.setVisibility(isSettingsMode ? View.GONE : View.VISIBLE);
        // The switch starts from the static value, so it shows the last choice made.
        shareInLoop_switch.setChecked(isShareInLoop);
        shareInLoop_switch.setOnCheckedChangeListener((buttonView, isChecked) -> isShareInLoop = isChecked);
        folders_list = findViewById(R.id.folders_list);

        addFolder.setOnClickListener(v -> askTexts("New folder", new String[]{"Folder name"}, new String[]{""}, "Add", null,
                texts -> {
                    // Names are matched exactly against the loaded list, so "Work" and "work" are
                    // different folders. runAndReload reloads the list even when a duplicate is
                    // refused.
                    if (folderNames.contains(texts[0]))
                        Toast.makeText(this, "Folder already exists", Toast.LENGTH_SHORT).show();
                    else
                        Broadcaster_JSON.addFolderInJson(texts[0]);
                }));

        // Settings mode: the first row of a folder adds a chat, the others are renamed or deleted.
        folders_list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // In share mode the click is not consumed here.
            if (!isSettingsMode)
                return false;
            String folder = folderNames.get(groupPosition);
            // Row 0 is the "add chat" row that loadFolders puts first in settings mode.
            if (childPosition == 0) {
                askTexts("Add chat to " + folder, new String[]{"Chat or group name", "Address (e.g. 919876543210@s.whatsapp.net or ...@g.us)"},
                        new String[]{"", ""}, "Add", null,
                        texts -> Broadcaster_JSON.addGroupInJson(folder, new JSONObject().put("groupName", texts[0]).put("groupAddress", texts[1])));
            } else {
                // The list includes the add row, so childPosition indexes it directly, while the
                // file does not, hence childPosition - 1 below. For example, row 3 is the file's
                // chat at index 2.
                String name = folderChats.get(folder).get(childPosition).optString("groupName");
                askTexts("Chat", new String[]{"Chat or group name"}, new String[]{name}, "Rename",
                        () -> Broadcaster_JSON.deleteGroupInJson(folder, childPosition - 1),
                        texts -> Broadcaster_JSON.updateGroupInJson(folder, childPosition - 1, texts[0]));
            }
            return true;
        });

        // Settings mode: a long press on a folder renames or deletes it.
        folders_list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Turns the flat row position into a packed group/child position, so long presses on
            // chat rows can be told apart from long presses on folders.
            long packed = folders_list.getExpandableListPosition(position);
            // Returning false leaves chat rows and share mode to the default long-press handling.
            if (!isSettingsMode || ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                return false;
            String folder = folderNames.get(ExpandableListView.getPackedPositionGroup(packed));
            askTexts("Folder", new String[]{"Folder name"}, new String[]{folder}, "Rename",
                    () -> Broadcaster_JSON.deleteFolderInJson(folder),
                    texts -> Broadcaster_JSON.updateFolderInJson(folder, texts[0]));
            return true;
        });
    }

    /**
     * Reads the folders and their chats from the broadcaster file into the list. In settings mode
     * each folder starts with the "add chat" row, which ExpandableListAdapter leaves out of the
     * dropdown.
     */
    void loadFolders() {
        // Cleared first so a reload after each edit does not duplicate folders.
        folderNames.clear();
        folderChats.clear();
        try {
            JSONObject details = Broadcaster_JSON.getGroupDetailsFromJsonFile();
            JSONArray names = details.getJSONArray("FolderNames");
            JSONObject chats = details.getJSONObject("FolderDetailsHashmap");
            for (int i = 0; i < names.length(); i++) {
                String folder = names.getString(i);
                ArrayList<JSONObject> children = new ArrayList<>();
                // The add row exists only in settings mode, so in share mode child positions match
                // the stored chats one to one.
                if (isSettingsMode)
                    children.add(new JSONObject().put("groupName", "+ Add chat").put("groupAddress", ""));
                // A folder name with no entry in the map gets no stored chats instead of an error.
                JSONArray stored = chats.optJSONArray(folder);
                for (int j = 0; stored != null && j < stored.length(); j++)
                    children.add(stored.getJSONObject(j));
                folderNames.add(folder);
                folderChats.put(folder, children);
            }
        } catch (JSONException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, BroadcasterSettings.this);
            e.printStackTrace();
        }
        // A new adapter on every load, so the list always matches the freshly read data.
        folders_list.setAdapter(new ExpandableListAdapter(this, folderNames, folderChats, isSettingsMode, urlArray));
        no_folders_info.setVisibility(folderNames.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike Runnable, these may throw checked exceptions such as JSONException, which
     * runAndReload catches.
     */
    interface TextsAction {
        void run(String[] texts) throws Exception;
    }

    interface Change {
        void run() throws Exception;
    }

    /**
     * A dialog with one field per hint. The positive button hands the trimmed texts to the action
     * (all must be filled), "Delete" runs the delete action when one is given; then the list is
     * read again.
     */
    void askTexts(String title, String[] hints, String[] values, String positive, Change delete, TextsAction action) {
        // values must have at least one entry per hint; each field starts filled with its value.
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels.
        fields.setPadding(48, 16, 48, 0);
        EditText[] editTexts = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            editTexts[i] = new EditText(this);
            editTexts[i].setHint(hints[i]);
            editTexts[i].setText(values[i]);
            fields.addView(editTexts[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setView(fields)
                .setPositiveButton(positive, (dialog, which) -> {
                    String[] texts = new String[hints.length];
                    for (int i = 0; i < hints.length; i++) {
                        texts[i] = editTexts[i].getText().toString().trim();
                        // One blank field, after trimming, cancels the whole action: the dialog
                        // closes, nothing is written and the list is not reloaded.
                        if (texts[i].isEmpty())
                            return;
                    }
                    runAndReload(() -> action.run(texts));
                })
                .setNeutralButton("Cancel", null);
        // Add dialogs pass null and so have no Delete button.
        if (delete != null)
            builder.setNegativeButton("Delete", (dialog, which) -> runAndReload(delete));
        builder.show();
    }

    void runAndReload(Change change) {
        try {
            // A failure is recorded in the crash report and the list is reloaded anyway, so the
            // screen shows what the file now holds.
            change.run();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, BroadcasterSettings.this);
            e.printStackTrace();
        }
        loadFolders();
    }
}
