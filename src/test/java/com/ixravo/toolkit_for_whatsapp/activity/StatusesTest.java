/*
 * Robolectric tests for the WhatsApp status screen that the home status card opens, covering its
 * image and video pages, its grid view, the image and video viewers, and saving and sharing a
 * status. setUp seeds two images, two videos and a .nomedia file with rising modification times,
 * and the assertions expect newest-first lists that leave out .nomedia. Most tests go through
 * openStatuses, which stores the opened screen in the stories field. The click, page and tap
 * helpers read that field, so it must be set first. Lists are driven by inflating rows through the
 * adapter and calling performItemClick.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;
import com.ixravo.toolkit_for_whatsapp.fragments.ImageFragment;
import com.ixravo.toolkit_for_whatsapp.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recent statuses, the image and video viewers, and saving and sharing a status. */
@RunWith(RobolectricTestRunner.class)
public class StatusesTest {

    /**
     * Seeded status files, kept so assertions can compare paths and names.
     */
    private File oldImage, newImage, oldVideo, newVideo;
    /**
     * The statuses screen under test, assigned by openStatuses or directly in the grid-icon test.
     */
    private WhatsappStories stories;

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        Phone.grantStorage();
        oldImage = status("IMG-1.jpg", 1);
        newImage = status("IMG-2.jpg", 2);
        oldVideo = status("VID-1.mp4", 3);
        newVideo = status("VID-2.mp4", 4);
        // .nomedia gets the newest time (minute 5), yet each page expects only two entries, so it
        // must be filtered out rather than listed first.
        status(".nomedia", 5);
    }

    /**
     * Creates a status file of 2048 + minute bytes, modified minute minutes after a fixed base.
     * For example, IMG-2 at minute 2 is newer than IMG-1 at minute 1, so it sorts first in a
     * newest-first list, and each file gets a distinct length.
     */
    private static File status(String name, int minute) throws Exception {
        File f = Phone.file("WhatsApp/Media/.Statuses/" + name, 2048 + minute);
        f.setLastModified(1_700_000_000_000L + minute * 60_000L);
        return f;
    }

    /** Home's status card, then the statuses screen it opens, with its files loaded. */
    private void openStatuses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main-thread work that home posted during setup before its card is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.cardWhatsAppStatus).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        stories = Robolectric.buildActivity(WhatsappStories.class, intent).setup().get();
        // A grid adapter is the sign that the asynchronous load of status files has finished.
        assertTrue(Phone.waitFor(() -> ((GridView) stories.findViewById(R.id.gridView)).getAdapter() != null, 5000));
    }

    private void click(String text) {
        Phone.viewWithText(stories.getWindow().getDecorView(), text).performClick();
        // Idles the main looper so a tab or mode switch, and any fragment change it triggers,
        // completes before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the list inside the attached fragment of the given class, or fails with an
     * AssertionError if no such fragment is attached.
     */
    private ListView page(Class<? extends Fragment> page) {
        for (Fragment f : stories.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView().findViewById(R.id.stories_list);
        throw new AssertionError(page + " not shown");
    }

    private static String pathAt(ListAdapter adapter, int position) {
        // Passing null as the recycled view and the parent makes the adapter inflate a fresh row
        // for each call.
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.path)).getText().toString();
    }

    /** Taps the item, and returns what it started. */
    private Intent tap(android.widget.AbsListView list, int position) {
        // The row is built from the adapter, and its position doubles as the item id passed to
        // performItemClick.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
        // Returns null if the click started nothing.
        return shadowOf(stories).getNextStartedActivity();
    }

    @Test
    public void statusCardShowsRecentStatusesInPagesAndGrid() {
        openStatuses();
        assertEquals("WHATSAPP STATUS", ((TextView) stories.findViewById(R.id.header_text)).getText().toString());
        ListView images = page(ImageFragment.class);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(newImage.getPath(), pathAt(images.getAdapter(), 0));
        Intent open = tap(images, 1);
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(oldImage.getPath(), open.getStringExtra("path"));

        click("VIDEOS");
        ListView videos = page(VideoFragment.class);
        assertEquals(2, videos.getAdapter().getCount());
        open = tap(videos, 0);
        assertEquals(VideoViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newVideo.getPath(), open.getStringExtra("path"));
        // The viewer receives the index within the video list as well as the path, which lets it
        // step to neighbouring videos.
        assertEquals(0, open.getIntExtra("position", -1));

        click("Grid");
        GridView grid = stories.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid follows the current tab, still VIDEOS here, so position 1 is the older video.
        assertEquals(oldVideo.getPath(), pathAt(grid.getAdapter(), 1));
        click("IMAGES");
        assertEquals(newImage.getPath(), pathAt(grid.getAdapter(), 0));
        assertEquals(oldImage.getPath(), tap(grid, 1).getStringExtra("path"));
    }

    @Test
    public void gridIconTappedBeforeTheScanEndsWaitsForIt() {
        // Holds the status scan back, so the icon is touched while no files are loaded yet.
        Phone.deferAsyncTasks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardWhatsAppStatus).performClick();
        stories = Robolectric.buildActivity(WhatsappStories.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View icon = stories.findViewById(R.id.grid_icon);
        GridView grid = stories.findViewById(R.id.gridView);
        touch(icon);
        // Touching before the scan ends leaves the grid hidden.
        assertEquals(View.GONE, grid.getVisibility());
        Phone.runDeferred();
        // After the deferred scan runs, the same touch shows the grid, already filled newest
        // first.
        touch(icon);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(newImage.getPath(), pathAt(grid.getAdapter(), 0));
    }

    /**
     * Sends a down and an up event at point (1, 1) with the same timestamp, then idles the looper.
     * Raw touch events are used because the test drives the icon through its touch handling.
     */
    private static void touch(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recycledGridCellOpensItsOwnStatus() {
        openStatuses();
        click("Grid");
        GridView grid = stories.findViewById(R.id.gridView);
        // The grid hands the first cell back to be reused for the second file
        View cell = grid.getAdapter().getView(0, null, grid);
        // Rebinding the first cell for position 1 checks that the click opens the file bound for
        // that position and not one left over from the cell's earlier use.
        cell = grid.getAdapter().getView(1, cell, grid);
        grid.performItemClick(cell, 1, 1);
        assertEquals(oldImage.getPath(), shadowOf(stories).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void viewersShowTheTappedStatusAndStepThroughVideos() {
        openStatuses();
        ImageViewerActivity image = Robolectric.buildActivity(ImageViewerActivity.class, tap(page(ImageFragment.class), 0)).setup().get();
        assertNotNull(((android.widget.ImageView) image.findViewById(R.id.imageviewer)).getDrawable());
        // The image viewer runs full screen.
        assertTrue((image.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        click("VIDEOS");
        VideoViewerActivity video = Robolectric.buildActivity(VideoViewerActivity.class, tap(page(VideoFragment.class), 0)).setup().get();
        android.widget.VideoView player = video.findViewById(R.id.videoView);
        assertEquals(newVideo.getPath(), shadowOf(player).getVideoPath());
        MediaController controller = ReflectionHelpers.getField(player, "mMediaController");
        // The controller's next and prev buttons are looked up by their ids in the platform's
        // android package.
        View next = controller.findViewById(android.content.res.Resources.getSystem().getIdentifier("next", "id", "android"));
        View prev = controller.findViewById(android.content.res.Resources.getSystem().getIdentifier("prev", "id", "android"));
        // The video hands itself to the controller once its surface is ready, and a touch shows it
        controller.setMediaPlayer(player);
        controller.show();
        assertTrue(next.isShown() && prev.isShown());
        // The list is newest first, so next moves from the new video (index 0) to the old one
        // (index 1).
        next.performClick();
        assertEquals(oldVideo.getPath(), shadowOf(player).getVideoPath());
        // Share and Save act on the video shown, not the one first opened
        ((View) video.findViewById(R.id.shareFiles).getParent()).performClick();
        // Sharing starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getPath().endsWith(oldVideo.getName()));
        // From index 1 of two videos, next wraps around to index 0.
        next.performClick();
        assertEquals(newVideo.getPath(), shadowOf(player).getVideoPath());
        // From index 0, prev wraps around to the last video.
        prev.performClick();
        assertEquals(oldVideo.getPath(), shadowOf(player).getVideoPath());
        ((View) Phone.viewWithText(video.getWindow().getDecorView(), "Save").getParent()).performClick();
        assertTrue(new File(Constants.WHATSAPPSTATUS_DIRECTORY_PATH, oldVideo.getName()).exists());
        // Only the video shown when Save is tapped is copied.
        assertFalse(new File(Constants.WHATSAPPSTATUS_DIRECTORY_PATH, newVideo.getName()).exists());
    }

    @Test
    public void saveCopiesTheStatusAndShareSendsItsUri() {
        openStatuses();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, tap(page(ImageFragment.class), 0)).setup().get();
        viewer.findViewById(R.id.saveBtn).performClick();
        File saved = new File(Constants.WHATSAPPSTATUS_DIRECTORY_PATH, newImage.getName());
        // Equal lengths show the whole file was copied; each seeded file has its own size.
        assertEquals(newImage.length(), saved.length());
        // The saved copy's absolute path is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals(saved, FilesData.getSavedFilesImages().get(0));
        // After a successful save the save controls are hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.saveLayout).getVisibility());

        viewer.findViewById(R.id.shareBtn).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Shared files are sent as content URIs under the app's provider authority, and their
        // paths still end in the original status path.
        assertEquals("com.ixravo.toolkit_for_whatsapp.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/WhatsApp/Media/.Statuses/" + newImage.getName()));
    }
}
