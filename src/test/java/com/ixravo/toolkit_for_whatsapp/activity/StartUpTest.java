/*
 * Robolectric tests for the app's start-up path, from Splash through the introduction and
 * permission screens to the home dashboard. Splash either runs its upkeep and opens HomeActivity,
 * or, with no storage access, shows a not-supported dialog on SDK 30 and later and otherwise
 * routes by the stored intro flag. Each test starts from Phone.resetStorage, and some then call
 * Phone.grantStorage. The SDK test changes the static Build.VERSION.SDK_INT and must put it back,
 * because that field outlives the test. Asynchronous outcomes are polled through Phone.waitFor
 * rather than read at once.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Encryption.CradoFileEncryption;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.QuickAccess;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and route, intro, permission screen, home dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        Phone.resetStorage();
    }

    /**
     * Returns the next activity the given one started, asserting that Phone.waitFor sees one
     * within the 5000 limit. The one-element array lets the lambda store the intent it polled,
     * since a lambda cannot assign a local variable.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    @Test
    public void splashRunsUpkeepAndOpensHome() throws Exception {
        Phone.grantStorage();
        File broadcasterDb = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION, "do-not-alter.json");
        File stickerDb = new File(Constants.STICKERS_DATABASE_FILE_LOCATION, "do-not-alter.json");
        broadcasterDb.getParentFile().mkdirs();
        stickerDb.getParentFile().mkdirs();
        CradoFileEncryption.encrypt("{\"broadcasts\":[{\"id\":\"7\",\"backupStatus\":\"inprogress\"},{\"id\":\"8\",\"backupStatus\":\"uptodate\"}]}", broadcasterDb.getPath());
        // Encrypted text that is not JSON, used to check that an unreadable sticker config gets no
        // backup.
        CradoFileEncryption.encrypt("not json", stickerDb.getPath());

        // setup() takes Splash through create, start and resume, which is where its routing and
        // upkeep begin.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        File broadcasterBackup = new File(Constants.BACKUP_DIRECTORY_PATH + "config-broadcaster/do-not-alter.json");
        // The backup appears asynchronously, so its existence is polled rather than checked once.
        assertTrue(Phone.waitFor(broadcasterBackup::exists, 5000));
        // The backup is the raw, still encrypted file; a file that does not decrypt to JSON is not copied.
        assertArrayEquals(Files.readAllBytes(broadcasterBackup.toPath()), Files.readAllBytes(broadcasterDb.toPath()));
        assertFalse(new File(Constants.BACKUP_DIRECTORY_PATH + "config-sticker-generator/do-not-alter.json").exists());
        assertTrue(Phone.waitFor(() -> "incomplete".equals(status("7")), 5000));
        assertEquals("uptodate", status("8"));
        assertTrue(new File(Constants.VIDEOTRIMMER_TEMP_FILES_DIRECTORY_PATH).isDirectory());
    }

    /**
     * Reads a broadcast's backup status and turns any exception into null, so it can be called
     * inside a waitFor lambda that would otherwise have to declare the checked exception.
     */
    private static String status(String id) {
        try {
            return Broadcaster_JSON.getBackupStatus(id);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void splashWithoutStorageRoutesByIntroState() {
        // Intro not seen: on Android 11 and later the handset is not supported, and nothing opens.
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // Storage is not granted in this test, so Splash shows its notice dialog, possibly after a
        // delay.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Handset not supported", ((TextView) notice.findViewById(R.id.head)).getText().toString());
        assertNull(shadowOf(first).getNextStartedActivity());
        // Android 11 itself is among them
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Splash eleven = Robolectric.buildActivity(Splash.class).setup().get();
            // Waits for a dialog other than the first one, so the heading checked on the next line
            // comes from this second Splash.
            assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != notice, 5000));
            assertEquals("Handset not supported", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.head)).getText().toString());
            assertNull(shadowOf(eleven).getNextStartedActivity());
        } finally {
            // Puts SDK_INT back to 35 even if an assertion fails, so later tests in the same run
            // see the usual value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The no-connection alert shows its heading and message
        new AppNotice(first).showToast();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, alert.findViewById(R.id.head).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.message).getVisibility());

        // With the intro marked as seen, the second Splash opens Get_Permission instead of showing
        // the notice.
        SharedPrefs.setBooleanPreference(RuntimeEnvironment.getApplication(), "isAppIntroductionDisplayed", true);
        Splash second = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Get_Permission.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void introSkipRemembersItAndAsksForPermission() {
        AppIntroduction intro = Robolectric.buildActivity(AppIntroduction.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // Waits until the introduction has rendered the sticker maker label, so the SKIP button
        // exists before it is looked up.
        assertTrue(Phone.waitFor(() -> Phone.viewWithText(root, Constants.STICKER_MAKER_ACTIVITY_LABEL) != null, 2000));

        Phone.viewWithText(root, "SKIP").performClick();

        // Skipping sets the same preference that Splash reads to decide whether to show the
        // introduction again.
        assertTrue(SharedPrefs.getBooleanPreference(intro, "isAppIntroductionDisplayed"));
        assertEquals(Get_Permission.class.getName(), nextStarted(intro).getComponent().getClassName());
    }

    @Test
    public void permissionRowsHideOnceGranted() {
        Get_Permission screen = Robolectric.buildActivity(Get_Permission.class).setup().get();
        View next = screen.findViewById(R.id.next);
        // Next stays hidden until storage access is granted.
        assertEquals(View.GONE, next.getVisibility());

        screen.findViewById(R.id.allow).performClick();
        assertArrayEquals(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Storage is granted before the callback is delivered, so whatever check the screen runs
        // in the callback sees the permission held.
        Phone.grantStorage();
        // Delivers request code 123 with grant results {0, 0}; 0 is
        // PackageManager.PERMISSION_GRANTED for both permissions.
        screen.onRequestPermissionsResult(123, shadowOf(screen).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals(View.GONE, screen.findViewById(R.id.storage_permission).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        screen.findViewById(R.id.allowDisplayOverApps).performClick();
        Intent overlay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Overlay permission is switched on before the result arrives, so the screen's check on
        // return finds it granted and hides that row.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(overlay, 0, null);
        assertEquals(View.GONE, screen.findViewById(R.id.display_over_apps_permission).getVisibility());

        next.performClick();
        // Next is visible by now, so tapping it starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeCountsWhatsAppMediaOnFirstStart() throws Exception {
        Phone.grantStorage();
        Phone.seedWhatsApp();
        // Tools used before, but the app's folders are gone: quick access shows on the first start.
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_MY_FILES_Activity);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_BROADCASTER_Activity);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_BROADCASTER_Activity);
        // A 4 GB data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1048576, 1000, 1000);
        // HomeActivity is built between deferAsyncTasks and runDeferred, so its counts are read
        // only after that deferred work has run.
        Phone.deferAsyncTasks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.runDeferred();

        assertEquals("24 MB / 4 GB", text(home, R.id.total_Media_Size_Range_TV));
        assertEquals("24 MB", text(home, R.id.total_Media_Size_TV));
        assertEquals("5", text(home, R.id.photos_count_TV));
        assertEquals("3", text(home, R.id.videos_count_TV));
        assertEquals("2", text(home, R.id.gif_count_TV));
        assertEquals("3", text(home, R.id.audio_count_TV));
        assertEquals("2", text(home, R.id.documents_count_TV));
        assertEquals("2", text(home, R.id.stickers_count_TV));
        assertEquals("3", text(home, R.id.voice_notes_count_TV));
        assertEquals("3+", text(home, R.id.recent_stories_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.quickAccessLayout).getVisibility());
        GridView grid = home.findViewById(R.id.recents_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(Constants.QUICKACCESS_BROADCASTER_Activity, ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_text)).getText().toString());
    }

    /**
     * Reads a view's text by id. It fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
