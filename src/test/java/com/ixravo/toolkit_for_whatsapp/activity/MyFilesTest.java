/*
 * Robolectric tests open ViewFiles_GridView from home's media rows and check the listing, tile
 * clicks, the sort and year filter, and select-all with share and delete. The tests read the
 * grid's fields both, recyclerView and bottom_bar directly; both is the ordered list of entries
 * the grid shows, with folders first. tiles() gives the RecyclerView an exact 1080 by 400 measure
 * and layout so its child views exist and can be clicked. loaded() polls until the progress bar is
 * gone, and it is called again after each sort or filter because the list is rebuilt.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.FileViewer.All_Format_File_Viewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Files, its sort and filter, and select, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        Phone.grantStorage();
        Phone.seedWhatsApp();
    }

    /** Clicks Home's media row that holds the count view, and opens the grid it starts. */
    private ViewFiles_GridView openFromHome(int countView) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((View) home.findViewById(countView).getParent()).performClick();
        return loaded(Robolectric.buildActivity(ViewFiles_GridView.class, shadowOf(home).getNextStartedActivity()).setup().get());
    }

    private static ViewFiles_GridView loaded(ViewFiles_GridView grid) {
        // The listing fills after setup, so this polls up to five seconds for the progress layout
        // to be hidden.
        assertTrue(Phone.waitFor(() -> grid.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE, 5000));
        return grid;
    }

    private static RecyclerView tiles(ViewFiles_GridView grid) {
        // The looper is idled first so pending adapter updates are applied before the layout pass
        // creates the children.
        ShadowLooper.idleMainLooper();
        grid.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.recyclerView.layout(0, 0, 1080, 400);
        return grid.recyclerView;
    }

    private static String names(ViewFiles_GridView grid) {
        // The names joined with commas give one string whose order can be compared.
        return grid.both.stream().map(File::getName).collect(Collectors.joining(","));
    }

    @Test
    public void foldersComeFirstAndTheTappedFileOpens() {
        ViewFiles_GridView photos = openFromHome(R.id.photos_count_TV);
        assertEquals("Sent", photos.both.get(0).getName());
        // Four entries: the Sent folder followed by the three seeded loose photos.
        assertEquals(4, photos.both.size());
        tiles(photos).getChildAt(0).performClick();
        // The Sent tile starts another grid, and its intent is read from the application's shadow.
        ViewFiles_GridView sent = loaded(Robolectric.buildActivity(ViewFiles_GridView.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // The replace makes the check accept the two Sent photos in either order.
        assertEquals("IMG-4.jpg,IMG-5.jpg", names(sent).replace("IMG-5.jpg,IMG-4.jpg", "IMG-4.jpg,IMG-5.jpg"));

        // Back in the photos grid after the Sent grid listed its own files, the tapped picture is shown
        View tile = tiles(photos).getChildAt(2);
        // getName() takes the last path part of the tile's text, which is what the viewer header
        // shows.
        String tapped = new File(((TextView) tile.findViewById(R.id.name)).getText().toString()).getName();
        tile.performClick();
        All_Format_File_Viewer viewer = Robolectric.buildActivity(All_Format_File_Viewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView header = viewer.findViewById(R.id.header_text);
        assertEquals(tapped, header.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Viewer page 2 is entry 3 of both, because the pages leave out the Sent folder: page i
        // shows entry i+1.
        pager.setCurrentItem(2);
        assertEquals(photos.both.get(3).getName(), header.getText().toString());
        // Select all there shares the photos grid's own four entries, not the Sent grid's two
        tiles(photos).getChildAt(0).performLongClick();
        photos.findViewById(R.id.menu_selectall).performClick();
        photos.findViewById(R.id.menu_share).performClick();
        Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(4, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // A document opens in another app through the file provider
        ViewFiles_GridView documents = openFromHome(R.id.documents_count_TV);
        tiles(documents).getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The content uri joins the file provider authority with the file's path under external
        // storage, with the space in the folder name encoded as %20.
        assertEquals("content://com.ixravo.toolkit_for_whatsapp.provider/external/WhatsApp/Media/WhatsApp%20Documents/DOC-1.pdf",
                open.getDataString());
        // Its select all starts afresh, though the photos grid was left with all selected
        tiles(documents).getChildAt(0).performLongClick();
        documents.findViewById(R.id.menu_selectall).performClick();
        documents.findViewById(R.id.menu_share).performClick();
        share = shadowOf(documents).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two entries are shared: the Sent folder and DOC-1, the two tiles in the documents grid.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aTileBoundAgainShowsItsOwnFile() {
        RecyclerView grid = tiles(openFromHome(R.id.documents_count_TV));
        // The grid binds the Sent folder's tile again after DOC-1's tile was made, as when it takes it from its pool
        grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(0), 0);
        assertEquals("Sent", ((TextView) grid.getChildAt(0).findViewById(R.id.fileName_TV)).getText().toString());
        assertEquals("DOC-1", ((TextView) grid.getChildAt(1).findViewById(R.id.fileName_TV)).getText().toString());
        // File tiles keep folderSize hidden, so rebinding the folder tile must not leave the size
        // showing on DOC-1's tile.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.folderSize).getVisibility());
    }

    @Test
    public void sortsOldestFirstAndFiltersOneYear() throws Exception {
        // GregorianCalendar months start at zero, so 5 is June; each photo gets a different year
        // so the date order is unambiguous.
        int[] years = {2019, 2023, 2024};
        for (int i = 0; i < 3; i++) {
            File f = new File(Phone.STORAGE, "WhatsApp/Media/WhatsApp Images/IMG-" + (i + 1) + (i == 2 ? ".png" : ".jpg"));
            f.setLastModified(new GregorianCalendar(years[i], 5, 15).getTimeInMillis());
        }
        ViewFiles_GridView photos = openFromHome(R.id.photos_count_TV);
        // The default order is newest first after the folder: IMG-3 (2024), IMG-2 (2023), IMG-1
        // (2019).
        assertEquals("Sent,IMG-3.png,IMG-2.jpg,IMG-1.jpg", names(photos));

        photos.findViewById(R.id.sort_btn).performClick();
        // Idling lets the bottom sheet create its view before its buttons are looked up.
        ShadowLooper.idleMainLooper();
        photos.bottom_bar.getView().findViewById(R.id.oldest).performClick();
        assertEquals("Sent,IMG-1.jpg,IMG-2.jpg,IMG-3.png", names(loaded(photos)));

        photos.findViewById(R.id.sort_btn).performClick();
        ShadowLooper.idleMainLooper();
        ListView yearList = photos.bottom_bar.getView().findViewById(R.id.list);
        assertEquals("2019", yearList.getItemAtPosition(2));
        yearList.performItemClick(null, 2, 2);
        // Filtering to 2019 leaves only IMG-1, and the Sent folder is not in the year grid.
        assertEquals("IMG-1.jpg", names(loaded(photos)));
        // With no folder tile in the year grid, its one picture opens
        tiles(photos).getChildAt(0).performClick();
        All_Format_File_Viewer viewer = Robolectric.buildActivity(All_Format_File_Viewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("IMG-1.jpg", ((TextView) viewer.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void selectAllSharesAndDeletesAfterTheScreenLock() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Forty stickers on top of the two seeded ones make 42, enough that scrolling to position
        // 41 pushes the first rows off screen.
        for (int i = 0; i < 40; i++) Phone.file("WhatsApp/Media/WhatsApp Stickers/STK-" + (i + 3) + ".webp", 10);
        ViewFiles_GridView stickers = openFromHome(R.id.stickers_count_TV);
        tiles(stickers).getChildAt(0).performLongClick();
        // Select all, with the first rows scrolled away: they show checked when they come back
        stickers.recyclerView.scrollToPosition(41);
        tiles(stickers);
        stickers.findViewById(R.id.menu_selectall).performClick();
        stickers.recyclerView.scrollToPosition(0);
        RecyclerView grid = tiles(stickers);
        // The first eight children, bound again after the scroll back to the top, must show the
        // selection instead of the state they had before.
        for (int i = 0; i < 8; i++) {
            assertTrue(((CheckBox) grid.getChildAt(i).findViewById(R.id.select)).isChecked());
        }

        stickers.findViewById(R.id.menu_share).performClick();
        Intent share = shadowOf(stickers).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // All 42 stickers are in the share.
        assertEquals(42, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The settings file asks for the screen lock before My Files deletes
        stickers.findViewById(R.id.menu_delete).performClick();
        Phone.swipe(ShadowDialog.getLatestDialog().findViewById(R.id.swipe_to_delete));
        // Deletion waits for the confirmation: all 42 files are still there until RESULT_OK comes
        // back.
        ShadowActivity.IntentForResult confirm = shadowOf(stickers).getNextStartedActivityForResult();
        assertEquals(1, confirm.requestCode);
        File folder = new File(Phone.STORAGE, "WhatsApp/Media/WhatsApp Stickers");
        assertEquals(42, folder.list().length);
        shadowOf(stickers).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals(0, folder.list().length);
        // Once every file is gone, the select-all view shows the empty-state message.
        assertEquals("No items found", ((TextView) stickers.findViewById(R.id.menu_selectall)).getText().toString());
    }
}
