/*
 * Robolectric tests open Memory_Manager the way the home card does: they click the card and build
 * the activity from the intent home started, then check its size figures and clean-ups. Setup
 * seeds WhatsApp media and registers fixed StatFs figures for the storage root, so the total and
 * the percentage are predictable. measured() waits until the voice and sticker row shows, and the
 * tests treat that as the point where the figures are in place. Each deletion goes through the
 * row's Delete button and a swipe in the dialog, then a credential confirmation answered with
 * RESULT_OK when the setting asks for one.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppSettingsDatabase;
import com.ixravo.toolkit_for_whatsapp.activity.MemoryManager.Memory_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memory manager and its clean-up by category. */
@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The seeded WhatsApp media folder; the clean-up test lists it to see which files were
     * removed.
     */
    private final File media = new File(Phone.STORAGE, "WhatsApp/Media");

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        Phone.seedWhatsApp();
        // 9.5 GB of storage, so WhatsApp's 24 MB are under 1% of it
        ShadowStatFs.registerStats(Phone.STORAGE, 2_500_000, 1_000_000, 1_000_000);
    }

    private Memory_Manager openFromHome() {
        // The home activity is not used again; only the intent it started matters, so
        // Memory_Manager gets the same extras a real click gives it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardMemoryManager).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(Memory_Manager.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Memory_Manager measured(Memory_Manager mm) {
        // Up to ten seconds of polling leaves time for the measuring to finish before any figure
        // is read.
        assertTrue(Phone.waitFor(() -> mm.findViewById(R.id.voice_sticker_LL).getVisibility() == View.VISIBLE, 10000));
        return mm;
    }

    @Test
    public void asksForStorageThenShowsTheFiguresOfTheWhatsAppFolders() {
        openFromHome();
        // Without the grant, opening the screen starts Get_Permission, and that intent is recorded
        // on the application's shadow, not home's.
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(Get_Permission.class.getName(), permission.getComponent().getClassName());
        // Started from the base context, which needs a new task (Robolectric lets it pass without)
        assertTrue((permission.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Phone.grantStorage();
        // The second opening, after the grant, shows measured figures rather than the permission
        // screen.
        Memory_Manager mm = measured(openFromHome());
        assertEquals("24 MB / 9.5 GB", text(mm, R.id.total_Media_Size_Range_TV));
        // The photos total is the sum of the parts checked below: 2 MB sent plus 3 MB received
        // gives 5 MB.
        assertEquals("5 MB", text(mm, R.id.photos_total_memory_TV));
        assertEquals("2 photos", text(mm, R.id.sent_photos_count_TV));
        assertEquals("2 MB", text(mm, R.id.sent_photos_size_TV));
        assertEquals("3 MB", text(mm, R.id.received_photos_size_TV));
        assertEquals("1 MB", text(mm, R.id.sent_document_size_TV));
        assertEquals("2 MB", text(mm, R.id.sticker_total_memory_TV));
        assertEquals("3 MB", text(mm, R.id.voice_total_memory_TV));
        // Under 1% the count-up stops at 0%
        assertTrue(Phone.waitFor(() -> text(mm, R.id.total_Media_Size_TV).equals("0%"), 3000));
        // A condition that never holds makes waitFor a 300 ms pause; reading the text again then
        // shows the count-up did not go past 0%.
        Phone.waitFor(() -> false, 300);
        assertEquals("0%", text(mm, R.id.total_Media_Size_TV));
    }

    @Test
    public void backWhileMeasuringStopsTheTasks() {
        Phone.grantStorage();
        // Async tasks are held back, so the texts are read before any measuring runs; after back,
        // runDeferred releases the tasks and the texts must stay unchanged.
        Phone.deferAsyncTasks();
        Memory_Manager mm = openFromHome();
        String media = text(mm, R.id.whatsapp_memory_TV), photos = text(mm, R.id.photos_total_memory_TV);
        mm.onBackPressed();
        Phone.runDeferred();
        assertEquals(media, text(mm, R.id.whatsapp_memory_TV));
        assertEquals(photos, text(mm, R.id.photos_total_memory_TV));
    }

    @Test
    public void eachCleanUpRemovesItsFilesAndTheFiguresFollow() throws Exception {
        Phone.grantStorage();
        // A secure keyguard lets the clean-up ask for the screen lock once the setting requires
        // it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Memory_Manager mm = measured(openFromHome());

        // Received photos, with the screen-lock check off: the files in the folder go, Sent stays
        AppSettingsDatabase.updateIsAuthRequiredToDeleteFilesInMemoryManager(false);
        // The row is reached through the parent of its size view, and its Delete button is found
        // by its text.
        Phone.viewWithText((ViewGroup) mm.findViewById(R.id.received_photos_size_TV).getParent(), "Delete").performClick();
        Phone.swipe(ShadowDialog.getLatestDialog().findViewById(R.id.swipe_to_delete));
        assertTrue(Phone.waitFor(() -> Phone.viewWithText(mm.getWindow().getDecorView(), "Deleted!") != null, 5000));
        // Received photos sit loose in WhatsApp Images, so a listing that holds only Sent shows
        // the loose files went and the subfolder stayed.
        assertArrayEquals(new String[]{"Sent"}, new File(media, "WhatsApp Images").list());
        assertEquals(2, new File(media, "WhatsApp Images/Sent").list().length);
        // The photos figure falls from 5 MB to the 2 MB still held in Sent.
        assertTrue(Phone.waitFor(() -> text(mm, R.id.photos_total_memory_TV).equals("2 MB"), 5000));

        // Voice notes, after the screen lock: their month folders go too
        AppSettingsDatabase.updateIsAuthRequiredToDeleteFilesInMemoryManager(true);
        Phone.viewWithText((ViewGroup) mm.findViewById(R.id.voice_total_memory_TV).getParent(), "Delete").performClick();
        Phone.swipe(ShadowDialog.getLatestDialog().findViewById(R.id.swipe_to_delete));
        // The confirmation comes back with request code 1 and RESULT_OK, and only then does the
        // voice clean-up go on.
        ShadowActivity.IntentForResult confirm = shadowOf(mm).getNextStartedActivityForResult();
        assertEquals(1, confirm.requestCode);
        shadowOf(mm).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(Phone.waitFor(() -> text(mm, R.id.voice_total_memory_TV).equals("Empty"), 5000));
        assertEquals(0, new File(media, "WhatsApp Voice Notes").list().length);
        // The stickers keep both files, so the voice clean-up touched only its own folder.
        assertEquals(2, new File(media, "WhatsApp Stickers").list().length);
    }
}
