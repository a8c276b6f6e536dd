/*
 * Robolectric tests for the broadcast grid (Broadcaster_ViewFiles) and its Broadcast_Viewer:
 * picking files, adding a message, captioning, formatting, reordering, selecting and deleting, and
 * restoring after the process dies. setUp creates a fresh JSON file holding one broadcaster, and
 * every test works on that broadcaster's id. Screens hand over to each other through started
 * intents. next() checks each intent's target class and builds that screen from the same intent,
 * so a test can walk grid to viewer to grid. Results are read back from the broadcaster's
 * local-files array, by index and key.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Bottom_Fragment_Caption;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcast_Viewer;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The broadcast grid and its viewer (Broadcast_Viewer): add files and a message, caption, reorder, select, delete. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastGridTest {

    /**
     * The id of the broadcaster created in setUp, which every intent and JSON read uses.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        Phone.grantStorage();
        new FileUtils().initializeAppFolders();
        Broadcaster_JSON.createJsonFile();
        // Created with the work id string "null", no reminder and an empty day list, so no
        // WorkManager setup is needed.
        id = Broadcaster_JSON.addBroadcaster("Offers", "", "SHOP", true, "null", false, "Once", "10:00:AM", "1-1-2030", new ArrayList<>(), false);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the screen just started is not the one expected, before it is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Uri picked(File file) {
        // A content Uri through the app's FileProvider authority, like the ones a document picker
        // returns.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixravo.toolkit_for_whatsapp.provider", file);
    }

    /** Opens the caption sheet, types the text and taps Done. */
    private static void caption(Broadcast_Viewer viewer, String text) {
        // The sheet is opened only when none is shown under the "caption" tag, so later calls on
        // the same viewer reuse the open sheet.
        if (viewer.getSupportFragmentManager().findFragmentByTag("caption") == null)
            viewer.findViewById(R.id.caption_text).performClick();
        ShadowLooper.idleMainLooper();
        // Text is typed through the sheet's static caption field, which the formatting test also
        // reads back.
        Bottom_Fragment_Caption.caption.setText(text);
        ((Bottom_Fragment_Caption) viewer.getSupportFragmentManager().findFragmentByTag("caption")).getView().findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String stored(int index, String key) throws Exception {
        return Broadcaster_JSON.getLocalFilesDetailsJSONArray(id).getJSONObject(index).getString(key);
    }

    @Test
    public void filesAndAMessageAreAddedAndCaptionedInTheViewer() throws Exception {
        Broadcaster_ViewFiles grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class,
                new Intent().putExtra("broadcaster_id", id)).setup().get();
        // The photo has 2048 bytes, so the copy can be checked by size. The note is empty.
        File photo = Phone.file("Download/sale.jpg", 2048);
        File note = Phone.file("Download/note.txt", 0);

        grid.findViewById(R.id.addFiles).performClick();
        Intent pick = shadowOf(grid).getNextStartedActivityForResult().intent;
        // Both picks go into one ClipData, the form a multi-select result takes.
        ClipData clip = ClipData.newRawUri("", picked(photo));
        clip.addItem(new ClipData.Item(picked(note)));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivering RESULT_OK to the grid makes it open the viewer with the two files.
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, result);
        Broadcast_Viewer viewer = next(grid, Broadcast_Viewer.class);
        caption(viewer, "*Sale*");
        assertEquals("*Sale*", ((TextView) viewer.findViewById(R.id.caption_text)).getText().toString());
        viewer.findViewById(R.id.save_btn).performClick();
        // Saving copies the picked file into the broadcaster folder at its full 2048 bytes.
        assertEquals(2048, new File(Constants.BROADCASTER_FILES_PATH, "sale.jpg").length());
        assertEquals(new File(Constants.BROADCASTER_FILES_PATH, "note.txt").getAbsolutePath(), stored(1, "path"));
        // The caption typed before saving goes to item 0, the photo. The note's caption stays
        // empty.
        assertEquals("*Sale*", stored(0, "caption"));
        assertEquals("", stored(1, "caption"));
        // Both copied files are queued for backup.
        assertEquals(2, Broadcaster_JSON.getBroadcastDetailsObject(id).getJSONArray("yetToBackupFilePaths").length());

        grid = next(viewer, Broadcaster_ViewFiles.class);
        grid.findViewById(R.id.addMessage).performClick();
        viewer = next(grid, Broadcast_Viewer.class);
        caption(viewer, "Hello");
        viewer.findViewById(R.id.save_btn).performClick();
        // A message-only item is stored with an empty path and lands at index 2, after the two
        // files.
        assertEquals("", stored(2, "path"));
        assertEquals("Hello", stored(2, "caption"));

        grid = next(viewer, Broadcaster_ViewFiles.class);
        RecyclerView tiles = grid.findViewById(R.id.recycler_view);
        assertEquals(3, tiles.getAdapter().getItemCount());
        // Tapping the third tile opens the viewer on the message.
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.clickListener).performClick();
        viewer = next(grid, Broadcast_Viewer.class);
        caption(viewer, "Hello all");
        // The caption change is already stored before back is pressed, so Done writes it straight
        // away.
        assertEquals("Hello all", stored(2, "caption"));
        viewer.onBackPressed();
        // Going back returns to a grid that still holds the same three items.
        assertEquals(3, next(viewer, Broadcaster_ViewFiles.class).getDataProvider().getCount());
    }

    @Test
    public void captionSheetFormatsASelectionAfterALetterAndKeepsEditsAcrossARestart() throws Exception {
        Broadcaster_JSON.addLocalFiles(id, new JSONArray().put(new JSONObject()
                .put("path", Phone.file("Brightleaf/Toolkit for Whatsapp/Broadcasts/a.jpg", 10).getPath()).put("caption", "hibob")));
        ActivityController<Broadcast_Viewer> screen = Robolectric.buildActivity(Broadcast_Viewer.class,
                new Intent().putExtra("broadcaster_id", id)).setup();
        screen.get().findViewById(R.id.caption_text).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = screen.get().getSupportFragmentManager().findFragmentByTag("caption").getView();
        int[] buttons = {R.id.bold_font_style, R.id.italic_font_style, R.id.strike_font_style};
        String[] marks = {"*", "_", "~"};
        for (int i = 0; i < 3; i++) {
            Bottom_Fragment_Caption.caption.setText("hibob");
            // Positions 2 to 5 select "bob" in "hibob". Each style wraps the selection in its
            // mark, with a space on either side, giving for bold "hi *bob* ".
            Bottom_Fragment_Caption.caption.setSelection(2, 5);
            sheet.findViewById(buttons[i]).performClick();
            assertEquals("hi " + marks[i] + "bob" + marks[i] + " ", Bottom_Fragment_Caption.caption.getText().toString());
        }
        // With one code block elsewhere in the caption, another word is fenced too
        Bottom_Fragment_Caption.caption.setText("```a``` note");
        // Positions 8 to 12 are "note". The space before it stays, and a new one is inserted,
        // which gives the two spaces in the expected text.
        Bottom_Fragment_Caption.caption.setSelection(8, 12);
        sheet.findViewById(R.id.monospace_font_style).performClick();
        assertEquals("```a```  ```note``` ", Bottom_Fragment_Caption.caption.getText().toString());

        // Away to another app and back: the unsaved text stays
        Bottom_Fragment_Caption.caption.setText("draft");
        // A full stop-and-restart cycle of the same activity, as when the user leaves for another
        // app and comes back.
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("draft", Bottom_Fragment_Caption.caption.getText().toString());
    }

    private String captions() throws Exception {
        JSONArray items = Broadcaster_JSON.getLocalFilesDetailsJSONArray(id);
        StringBuilder text = new StringBuilder();
        // Each caption is followed by a space, and the trailing one is trimmed, so three items
        // read like "a b c".
        for (int i = 0; i < items.length(); i++) text.append(items.getJSONObject(i).getString("caption")).append(' ');
        return text.toString().trim();
    }

    @Test
    public void dragsAndSwapsAreSavedAndSelectedItemsDeleted() throws Exception {
        JSONArray files = new JSONArray();
        for (String name : new String[]{"a", "b", "c"})
            files.put(new JSONObject().put("path", Phone.file("Brightleaf/Toolkit for Whatsapp/Broadcasts/" + name + ".jpg", 10).getPath()).put("caption", name));
        Broadcaster_JSON.addLocalFiles(id, files);
        Broadcaster_ViewFiles grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class,
                new Intent().putExtra("broadcaster_id", id)).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.recycler_view);
        // The drag adapter sits inside wrapper adapters, so it is unwrapped in order to call its
        // drag callbacks directly.
        DraggableGridExampleAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(tiles.getAdapter(), DraggableGridExampleAdapter.class);

        // What the drag manager calls when the first tile is long-pressed and dropped on the third
        adapter.onItemDragStarted(0);
        adapter.onMoveItem(0, 2);
        adapter.onItemDragFinished(0, 2, true);
        // In move mode, dropping item 0 on position 2 shifts the others up: a b c becomes b c a.
        assertEquals("b c a", captions());

        // The same in swap mode, switched on from the grid's menu
        ((CompoundButton) grid.getWindow().getDecorView().findViewById(R.id.switch_view)).setChecked(true);
        adapter.onItemDragStarted(0);
        adapter.onMoveItem(0, 2);
        adapter.onItemDragFinished(0, 2, true);
        // In swap mode the same drop exchanges positions 0 and 2 only: b c a becomes a c b.
        assertEquals("a c b", captions());

        grid.findViewById(R.id.select_btn).performClick();
        ShadowLooper.idleMainLooper();
        // In selection mode, tapping tile 0 marks "a" for deletion.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickListener).performClick();
        grid.findViewById(R.id.delete_btn).performClick();
        // Only the selected item is removed, and both the stored captions and the adapter drop to
        // two items.
        assertEquals("c b", captions());
        assertEquals(2, tiles.getAdapter().getItemCount());
    }

    /** The system kills the app in the background and later brings the grid back from its saved state. */
    @Test
    public void theGridComesBackAfterTheProcessWasKilled() throws Exception {
        // A message item with an empty path, so no file has to exist for the grid to show it.
        Broadcaster_JSON.addLocalFiles(id, new JSONArray().put(new JSONObject().put("path", "").put("caption", "Hello")));
        Intent open = new Intent().putExtra("broadcaster_id", id);
        Bundle saved = new Bundle();
        // The state is saved only after pause and stop, the point at which the system saves it
        // before killing a background process.
        Robolectric.buildActivity(Broadcaster_ViewFiles.class, open).setup().pause().stop().saveInstanceState(saved);
        // A new instance is set up from the saved bundle, and it must reload the one stored item.
        Broadcaster_ViewFiles grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class, open).setup(saved).get();
        assertEquals(1, grid.getDataProvider().getCount());
    }
}
