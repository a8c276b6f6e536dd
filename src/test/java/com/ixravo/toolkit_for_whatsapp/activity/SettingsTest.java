/*
 * Robolectric tests cover the Settings screen's switches and permission rows, its reset and
 * restore actions for the Broadcaster, sticker maker and Insta downloader data, the factory reset,
 * and the floating instruction service. Setup clears storage, creates the app folders and the
 * settings JSON file, and starts WorkManager, so each test reads and writes a fresh settings file.
 * openSettings() holds async tasks back while the activity is built and runs them afterwards, so
 * rows and switches are loaded before a test touches them. The overlay tests read the views the
 * service added through the window manager shadow and take the last one as the current overlay.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppSettingsDatabase;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.RemainderWorker;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings switches and permission rows; reset, restore and factory reset; instruction overlay. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        // The app folders and the settings file are made fresh for each test, so switch states
        // start from a new file.
        new FileUtils().initializeAppFolders();
        AppSettingsDatabase.createJsonFile();
        // WorkManager is started here so the reset test can enqueue a reminder and later query its
        // state.
        Phone.startWorkManager();
    }

    private Settings openSettings() {
        // Deferring the tasks during setup and running them afterwards puts the loading at one
        // known point, before the screen is returned.
        Phone.deferAsyncTasks();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Phone.runDeferred();
        return settings;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesWriteTheSettingsFileAndPermissionRowsFollowTheGrants() throws Exception {
        Settings settings = openSettings();
        Switch quickAccess = settings.findViewById(R.id.quickaccess_switch);
        // Quick access is on in a new settings file; one click turns it off in the file and
        // changes the heading text.
        assertTrue(quickAccess.isChecked());
        quickAccess.performClick();
        assertFalse(AppSettingsDatabase.getIsQuickAccessEnabled());
        assertEquals("Enable Quick access", text(settings, R.id.quickaccess_head_TV));

        // Turning a check off asks for a swipe, then for the screen lock
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Turning off the My Files delete check first asks for a swipe, then starts the credential
        // confirmation.
        settings.findViewById(R.id.myfiles_auth_delete_switch).performClick();
        Phone.swipe(ShadowDialog.getLatestDialog().findViewById(R.id.swipe_to_delete));
        Intent confirm = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // Still true at this point: nothing is written until the confirmation comes back OK.
        assertTrue(AppSettingsDatabase.getIsAuthRequiredToDeleteMyFiles());
        shadowOf(settings).receiveResult(confirm, android.app.Activity.RESULT_OK, null);
        assertFalse(AppSettingsDatabase.getIsAuthRequiredToDeleteMyFiles());
        assertFalse(((Switch) settings.findViewById(R.id.myfiles_auth_delete_switch)).isChecked());
        // Turning it on again needs no confirmation
        settings.findViewById(R.id.myfiles_auth_delete_switch).performClick();
        assertTrue(AppSettingsDatabase.getIsAuthRequiredToDeleteMyFiles());

        // A phone with no screen lock has nothing to confirm with: the swipe is enough
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        settings.findViewById(R.id.MemoryManager_auth_delete_switch).performClick();
        Phone.swipe(ShadowDialog.getLatestDialog().findViewById(R.id.swipe_to_delete));
        assertFalse(AppSettingsDatabase.getIsAuthRequiredToDeleteFilesInMemoryManager());

        // Storage starts ungranted, so the row shows the allow string.
        assertEquals(settings.getString(R.string.allow_str), text(settings, R.id.storage_Btn_TV));
        settings.findViewById(R.id.storage_Btn_TV).performClick();
        Phone.grantStorage();
        // The permissions the activity last requested are fed back with both results 0, which is
        // PERMISSION_GRANTED.
        settings.onRequestPermissionsResult(266, shadowOf(settings).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals(settings.getString(R.string.granted_str), text(settings, R.id.storage_Btn_TV));

        settings.findViewById(R.id.allowfloatingWindow_Btn_TV).performClick();
        Intent overlay = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Even though overlay drawing is allowed now, a cancelled result leaves the row showing
        // deny.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(overlay, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(settings.getString(R.string.deny_str), text(settings, R.id.allowfloatingWindow_Btn_TV));

        // Called with a null view, it starts the instruction service with the autostart type
        // instead of an activity.
        settings.openAutostartPermission(null);
        Intent instructor = shadowOf(app).getNextStartedService();
        assertEquals(Instructor_Floating_Service.TYPE_AUTOSTART, instructor.getStringExtra(Instructor_Floating_Service.TYPE_INTENT_KEY));
    }

    @Test
    public void resetsAndRestoreWorkPerFeature() throws Exception {
        Broadcaster_JSON.createJsonFile();
        // The reminder is delayed by a day, so it is still enqueued, not running, when the reset
        // cancels it.
        OneTimeWorkRequest reminder = new OneTimeWorkRequest.Builder(RemainderWorker.class).setInitialDelay(1, TimeUnit.DAYS).build();
        WorkManager.getInstance(app).enqueue(reminder);
        // The broadcaster entry stores the reminder's id string, which ties the work request to
        // the data the reset removes.
        Broadcaster_JSON.addBroadcaster("Offers", "", "SHOP", true, reminder.getId().toString(), true,
                "Once", "10:00:AM", "1-1-2030", new ArrayList<>(), false);
        File broadcasterDb = new File(Constants.BROADCASTER_DATABASE_JSON_FILE_LOCATION, "do-not-alter.json");
        // Each feature gets a database file and a media file, so every reset can be checked for
        // what it deletes and what it keeps.
        File broadcast = Phone.file("Brightleaf/Toolkit for Whatsapp/Broadcasts/offer.jpg", 10);
        File stickerDb = Phone.file("Brightleaf/Toolkit for Whatsapp/.temp/config-sticker-generator/do-not-alter.json", 10);
        File sticker = Phone.file("Brightleaf/Toolkit for Whatsapp/Stickers/1/1.webp", 10);
        File instaDb = Phone.file("Brightleaf/Toolkit for Whatsapp/.temp/config-insta-downloader/do-not-alter.json", 10);
        File instaBackup = Phone.file("Brightleaf/Toolkit for Whatsapp/.backup/config-insta-downloader/do-not-alter.json", 20);
        // The backup gets the content "backup" so the restored file can be recognised byte for
        // byte.
        Files.write(instaBackup.toPath(), "backup".getBytes());
        Settings settings = openSettings();

        // Broadcaster, partial: the data and its reminders go, the media stays
        settings.resetBroadcasterFunctionality(null);
        // Items are picked by their index in the dialog list, so a change in the list order would
        // change which reset runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(broadcasterDb.exists());
        assertTrue(broadcast.exists());
        // WorkManager cancels in the background, so the state is polled until it reads CANCELLED.
        assertTrue(Phone.waitFor(() -> state(reminder.getId()) == WorkInfo.State.CANCELLED, 5000));

        // Sticker maker, full: the media goes too
        settings.resetStickerGeneratorFunctionality(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertFalse(stickerDb.exists());
        assertFalse(sticker.exists());

        // Insta downloader: a restore that cannot write its database says so and can be tried again
        assertEquals(View.VISIBLE, settings.findViewById(R.id.restoreSectionInstaDownloader).getVisibility());
        // Removing both the database and its folder makes the restore's write fail.
        instaDb.delete();
        instaDb.getParentFile().delete();
        settings.restoreInstaDownloaderFunctionality(settings.findViewById(R.id.restoreSectionInstaDownloader));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Something went wrong! Try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.restoreSectionInstaDownloader).getVisibility());
        // With the folder back, the second attempt can write the database.
        instaDb.getParentFile().mkdirs();
        // then restored from its backup copy
        settings.restoreInstaDownloaderFunctionality(settings.findViewById(R.id.restoreSectionInstaDownloader));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals("backup".getBytes(), Files.readAllBytes(instaDb.toPath()));
        assertEquals(View.GONE, settings.findViewById(R.id.restoreSectionInstaDownloader).getVisibility());
    }

    private WorkInfo.State state(UUID id) {
        try {
            // get() blocks until the WorkInfo arrives; any failure returns null, which never
            // equals CANCELLED, so the poll keeps waiting.
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void factoryResetWipesTheAppAndRestartsIt() throws Exception {
        // The intro flag and a DP Editor file give the wipe something to clear from preferences
        // and from storage.
        SharedPrefs.setBooleanPreference(app, "isAppIntroductionDisplayed", true);
        Phone.file("Brightleaf/Toolkit for Whatsapp/DP Editor/dp.jpg", 10);
        Settings settings = openSettings();
        List<Integer> exits = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // The restart ends the process: here the exit is recorded instead
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops the exit call, so the test thread goes on to the assertions.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            settings.resetToolkit(null);
            // Tasks are deferred before the confirm click and run after it, so the wipe's
            // background work finishes inside the try while the custom manager is still installed.
            Phone.deferAsyncTasks();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.runDeferred();
        } finally {
            // Restored in finally, so an exception during the reset cannot leave exits blocked for
            // later tests.
            System.setSecurityManager(previous);
        }
        assertTrue(SharedPrefs.getAllSharePreferences(app).isEmpty());
        assertFalse(new File(Constants.ROOT_DIRECTORY).exists());
        // Exactly one exit was attempted, with status 0.
        assertEquals(List.of(0), exits);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The restart is scheduled as an alarm whose PendingIntent targets Splash.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(Splash.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        // Android 12 and later refuse a PendingIntent that does not say whether it is mutable
        assertTrue(shadowOf(restart).isImmutable());
    }

    @Test
    public void instructionOverlayShowsItsCardAndRemembersClosePermanently() {
        Intent autostart = new Intent(app, Instructor_Floating_Service.class).putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_AUTOSTART);
        ServiceController<Instructor_Floating_Service> first = Robolectric.buildService(Instructor_Floating_Service.class, autostart).create().startCommand(0, 1);
        // With the autostart type, the card shows the autostart description and hides the
        // Instagram part; OK stops the service itself.
        View overlay = lastOverlay();
        assertEquals(app.getString(R.string.autostart_permission_service_desc), ((TextView) overlay.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, overlay.findViewById(R.id.instagramInstructor).getVisibility());
        overlay.findViewById(R.id.ok).performClick();
        assertTrue(shadowOf(first.get()).isStoppedBySelf());

        Intent instagram = new Intent(app, Instructor_Floating_Service.class).putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_INSTAGRAM_INSTRUCTOR);
        ServiceController<Instructor_Floating_Service> second = Robolectric.buildService(Instructor_Floating_Service.class, instagram).create().startCommand(0, 1);
        overlay = lastOverlay();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.instagramInstructor).getVisibility());
        // Close-permanently stores the flag under the key checked below and stops the service.
        overlay.findViewById(R.id.instagramInstructorClosePermanent).performClick();
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        assertTrue(SharedPrefs.getBooleanPreference(app, "insta_instructor_close_permenently"));

        // With the flag set, a new Instagram start stops the service at once and keeps the
        // Instagram card hidden.
        ServiceController<Instructor_Floating_Service> third = Robolectric.buildService(Instructor_Floating_Service.class, instagram).create().startCommand(0, 1);
        assertTrue(shadowOf(third.get()).isStoppedBySelf());
        assertEquals(View.GONE, lastOverlay().findViewById(R.id.instagramInstructor).getVisibility());
    }

    @Test
    public void aNewStartReplacesTheOverlayAndStoppingEndsItsSwitchDemo() throws Exception {
        Intent autostart = new Intent(app, Instructor_Floating_Service.class).putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_AUTOSTART);
        ServiceController<Instructor_Floating_Service> service = Robolectric.buildService(Instructor_Floating_Service.class, autostart).create().startCommand(0, 1);
        View first = lastOverlay();
        // A second start command on the same service removes the first overlay view before the new
        // one is added.
        service.startCommand(0, 2);
        assertFalse(overlays().contains(first));

        SwitchButton demo = lastOverlay().findViewById(R.id.switch_button);
        // After destroy, the switch state is read, then 1.5 s of real time pass and the looper is
        // idled; an unchanged state shows the demo no longer toggles it.
        service.destroy();
        boolean checked = demo.isChecked();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(checked, demo.isChecked());
    }

    private List<View> overlays() {
        // The window manager shadow keeps the views the service added, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private View lastOverlay() {
        List<View> views = overlays();
        // The last view added is taken as the overlay now on screen.
        return views.get(views.size() - 1);
    }
}
