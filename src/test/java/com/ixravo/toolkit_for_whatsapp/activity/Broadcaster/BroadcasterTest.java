/*
 * Robolectric tests that drive the Broadcaster list activity through its own views and then check
 * what was stored in Broadcaster_JSON and scheduled in WorkManager. Each test seeds broadcasters
 * or fills the form, then opens the list with open(). It searches, filters, swipes rows or clicks
 * dialogs, and reads back stored records, adapter row counts, work states and posted
 * notifications. setUp rebuilds storage, app folders and WorkManager before every test, so the
 * tests share no records or work. Reminder checks poll a work id's state with a timeout, and they
 * read the delay or interval from WorkManager's own database.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcaster list, its form and delete, the reminder notification, the autostart helper and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class BroadcasterTest {

    @Before
    public void setUp() throws Exception {
        // Storage is reset and granted before the folders are made, so the folder setup and every
        // later JSON write work on the fresh storage.
        Phone.resetStorage();
        Phone.grantStorage();
        new FileUtils().initializeAppFolders();
        // Started for every test, because seeding, saving and deleting all enqueue, cancel or look
        // up work by id.
        Phone.startWorkManager();
    }

    private static Broadcaster open() {
        // Async tasks are deferred across setup and then run before returning, so the list's
        // loading has finished by the time callers count rows.
        Phone.deferAsyncTasks();
        Broadcaster list = Robolectric.buildActivity(Broadcaster.class).setup().get();
        Phone.runDeferred();
        return list;
    }

    private static String seed(String name, String category, String workId, String mode, String... days) throws Exception {
        // The file is created only when it is absent, so several seeds in one test append to the
        // same file.
        if (!Broadcaster_JSON.getJsonFile_Availability()) Broadcaster_JSON.createJsonFile();
        // Both clocks move on, the Robolectric one here and the real one on the next line, so
        // consecutive seeds get distinct ids whichever clock is read.
        SystemClock.sleep(5); // ids are the clock's milliseconds
        Thread.sleep(5);
        // The sixth argument is true exactly when a work id was passed. The new record's id is
        // returned, which the notification test uses to attach a file.
        return Broadcaster_JSON.addBroadcaster(name, "", category, true, workId, workId != null, mode, "10:00:AM",
                "1-1-2030", new ArrayList<>(Arrays.asList(days)), false);
    }

    private static JSONArray stored() throws Exception {
        return Broadcaster_JSON.getBroadcastDetailsAsJsonObject().getJSONArray("broadcasts");
    }

    private static int rows(Broadcaster list) {
        // Counts the adapter's items, not the stored records, so the result reflects the current
        // search or category filter.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Drags a row across the list, to the right (edit) or to the left (delete). */
    private static void swipe(Broadcaster list, int row, boolean right) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        // The row is grabbed at its vertical middle and dragged between points 5 px inside each
        // edge. For a 1000 px wide list, a right swipe goes from 5 to 995.
        float y = item.getTop() + item.getHeight() / 2f, from = right ? 5 : rows.getWidth() - 5, to = right ? rows.getWidth() - 5 : 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves, 10 ms apart, each covering another tenth of the distance. With 5 to 995 the x
        // values are 104, 203 and so on up to 995.
        for (int i = 1; i <= 10; i++)
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        // The up event comes 10 ms after the last move, at the end point, which ends the gesture
        // there.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Idling two seconds lets the swipe's follow-up, the edit form or the delete dialog,
        // appear before the caller looks for it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static WorkInfo.State state(String id) {
        // The id string is parsed as a UUID, so a record with no work behind it makes this throw.
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(UUID.fromString(id)).get().getState();
        } catch (Exception e) {
            // Failure gives null, which never equals a real state, so waitFor keeps polling
            // instead of the test stopping.
            return null;
        }
    }

    @Test
    public void listShowsTheEmptyStateSearchesByNameAndFiltersByCategory() throws Exception {
        Broadcaster list = open();
        // With no broadcasters yet, the add-broadcaster layout is the visible empty state.
        assertEquals(View.VISIBLE, list.findViewById(R.id.addBroadcaster_Layout).getVisibility());
        seed("Offers", "SHOP", null, "Once");
        seed("Office party", "WORK", null, "Once");
        seed("Coupons", "SHOP", null, "Once");
        // Reopened because the seeds went straight into the JSON file behind the open activity.
        list = open();
        assertEquals(3, rows(list));

        EditText search = list.findViewById(R.id.search_category_ET);
        search.requestFocus();
        // "OFF" matches "Offers" and "Office party" but not "Coupons", so the name search ignores
        // case.
        search.setText("OFF");
        assertEquals(2, rows(list));
        search.setText("xyz");
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_broadcast_found_info).getVisibility());
        // Search is cleared and unfocused before the category filter is used, so only the filter
        // narrows the next count.
        search.setText("");
        search.clearFocus();

        Spinner categories = list.findViewById(R.id.searchCategory_Dropdown);
        // The spinner position is taken from the index in getCategories(), so this relies on the
        // dropdown listing categories in that order.
        categories.setSelection(Broadcaster_JSON.getCategories().indexOf("WORK"));
        // Idling lets the spinner's selection listener run before the rows are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(list));
        assertEquals("Showing results for WORK", ((TextView) list.findViewById(R.id.categorySearch_Info_TV)).getText().toString());
        // Closing the filter brings back all three rows.
        list.findViewById(R.id.closeCategoryFilterBtn).performClick();
        assertEquals(3, rows(list));
    }

    @Test
    public void formSavesABroadcasterWithANoonReminderAndEditingReschedulesIt() throws Exception {
        Broadcaster list = open();
        list.findViewById(R.id.addBroadcaster).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) list.findViewById(R.id.broadcaster_name_ET)).setText("Offers");
        ((Spinner) list.findViewById(R.id.category_Dropdown)).setSelection(0); // "Add New Category"
        ((EditText) list.findViewById(R.id.broadcaster_desc_ET)).setText("shop");
        // Ticking the reminder box shows both notification notes, each with non-empty text.
        list.findViewById(R.id.show_reminder_checkBox).performClick();
        for (int note : new int[]{R.id.note_for_notification_service, R.id.general_note_for_notification_service})
            assertTrue(((TextView) list.findViewById(note)).length() > 0);
        // The target is tomorrow at 12:30:00, so the reminder is always in the future, whatever
        // the time of day.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        list.findViewById(R.id.date_card).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a month from 0 to 11, the same range as Calendar.MONTH, so the value
        // can be passed straight through.
        date.updateDate(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DATE));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.time_card).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.save_broadcaster).performClick();

        JSONObject saved = stored().getJSONObject(0);
        assertEquals("SHOP", saved.getString("category"));
        // The work id saved with the record is what the reminder's state and delay are looked up
        // by.
        String work = saved.getString("workManagerID");
        assertTrue(Phone.waitFor(() -> state(work) == WorkInfo.State.ENQUEUED, 5000));
        // The work spec is read on its own single-thread executor and awaited with get(), which
        // keeps the database query off the main thread.
        long delay = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .getWorkDatabase().workSpecDao().getWorkSpec(work).initialDelay).get();
        // The initial delay must equal the time left until tomorrow 12:30, within two minutes.
        // From 09:00 today that is about 27.5 hours, or 99,000,000 ms.
        assertEquals(noon.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(), delay, 120000);
        // Saving also opens the grid for the new broadcaster, carrying its stored id.
        Intent grid = shadowOf(list).getNextStartedActivity();
        assertEquals(saved.getString("id"), grid.getStringExtra("broadcaster_id"));

        // A right swipe opens the form on the row; saving rewrites it and replaces its reminder
        list = open();
        swipe(list, 0, true);
        // Deferred tasks from the swipe are run so the form is filled with the row's data before
        // it is read.
        Phone.runDeferred();
        assertEquals("Offers", ((EditText) list.findViewById(R.id.broadcaster_name_ET)).getText().toString());
        ((EditText) list.findViewById(R.id.broadcaster_name_ET)).setText("Big offers");
        list.findViewById(R.id.save_broadcaster).performClick();
        // Still index 0, so the edit rewrote the record in place rather than adding one.
        assertEquals("Big offers", stored().getJSONObject(0).getString("name"));
        // The old work is cancelled, and the record now holds a different work id that is
        // enqueued.
        assertTrue(Phone.waitFor(() -> state(work) == WorkInfo.State.CANCELLED, 5000));
        assertEquals(WorkInfo.State.ENQUEUED, state(stored().getJSONObject(0).getString("workManagerID")));
    }

    @Test
    public void deletingUnderASearchDeletesTheSwipedBroadcasterAndCancelsItsReminder() throws Exception {
        // The one-day delay keeps this work enqueued, so the later cancel can only come from the
        // delete.
        OneTimeWorkRequest reminder = new OneTimeWorkRequest.Builder(RemainderWorker.class).setInitialDelay(1, TimeUnit.DAYS).build();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(reminder);
        seed("Coupons", "SHOP", null, "Once");
        seed("Offers", "SHOP", reminder.getId().toString(), "Once");
        Broadcaster list = open();
        EditText search = list.findViewById(R.id.search_category_ET);
        search.requestFocus();
        // The search leaves only "Offers" visible, so row 0 is stored record 1. The delete must
        // follow the filtered row, not the stored index.
        search.setText("Offers");
        ShadowLooper.idleMainLooper();

        swipe(list, 0, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stored().length());
        assertEquals("Coupons", stored().getJSONObject(0).getString("name"));
        // Deleting the broadcaster also cancels the work whose id it stored.
        assertTrue(Phone.waitFor(() -> state(reminder.getId().toString()) == WorkInfo.State.CANCELLED, 5000));
    }

    @Test
    public void deletingARowLeavesTheListOneRowShorter() throws Exception {
        seed("Coupons", "SHOP", null, "Once");
        seed("Offers", "SHOP", null, "Once");
        Broadcaster list = open();
        // Row 0 is "Coupons", the first seeded record.
        swipe(list, 0, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(list));
        // The remaining row's heading is checked so the test catches the list showing the deleted
        // row's data instead.
        assertEquals("Offers", ((TextView) ((RecyclerView) list.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.head)).getText().toString());
    }

    @Test
    public void editingKeepsTheCategoryWhenALaterCategoryContainsItsName() throws Exception {
        // "HOMEWORK" contains "WORK" and comes later in the list. Saving "Chores" unchanged must
        // still keep "WORK".
        seed("Chores", "WORK", null, "Once");
        seed("Maths", "HOMEWORK", null, "Once");
        Broadcaster list = open();
        swipe(list, 0, true);
        Phone.runDeferred();
        list.findViewById(R.id.save_broadcaster).performClick();
        assertEquals("WORK", stored().getJSONObject(0).getString("category"));
    }

    @Test
    public void timePickerReopensOnTheEveningHourPicked() throws Exception {
        Broadcaster list = open();
        list.findViewById(R.id.addBroadcaster).performClick();
        list.findViewById(R.id.show_reminder_checkBox).performClick();
        list.findViewById(R.id.time_card).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // An evening hour is used so that 21 and 9 can be told apart when the picker opens again.
        time.updateTime(21, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.time_card).performClick();
        // The reopened picker starts at 21, not at 9 or a default hour.
        assertEquals(21, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
    }

    @Test
    public void repeatReminderIsScheduledOnceADay() throws Exception {
        Broadcaster list = open();
        list.findViewById(R.id.addBroadcaster).performClick();
        ((EditText) list.findViewById(R.id.broadcaster_name_ET)).setText("Offers");
        ((Spinner) list.findViewById(R.id.category_Dropdown)).setSelection(0);
        ((EditText) list.findViewById(R.id.broadcaster_desc_ET)).setText("shop");
        list.findViewById(R.id.show_reminder_checkBox).performClick();
        // This row opens a choice dialog, and its item 1 makes the reminder repeat.
        list.findViewById(R.id.once_repeat_RL).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        list.findViewById(R.id.save_broadcaster).performClick();

        String work = stored().getJSONObject(0).getString("workManagerID");
        assertTrue(Phone.waitFor(() -> state(work) == WorkInfo.State.ENQUEUED, 5000));
        long period = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .getWorkDatabase().workSpecDao().getWorkSpec(work).intervalDuration).get();
        // The periodic work's interval is one day, 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), period);
    }

    @Test
    public void reminderPostsItsBroadcastersNotificationOnItsDaysAndOpenShowsItsGrid() throws Exception {
        LocalDate today = LocalDate.now();
        String[] names = {"Offers", "Coupons"};
        // Short English day names for today and tomorrow, such as "Mon" and "Tue". "Offers" is due
        // today and "Coupons" tomorrow.
        String[] days = {today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                today.plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)};
        List<UUID> works = new ArrayList<>();
        String offers = null;
        for (int i = 0; i < 2; i++) {
            // The work Remainder enqueues for a repeat reminder, here due at once
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(RemainderWorker.class).build();
            // The record is seeded before its work is enqueued, so it already exists when the
            // worker looks for broadcasters.
            String id = seed(names[i], "SHOP", work.getId().toString(), "Repeat", days[i]);
            if (i == 0) offers = id;
            WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(work);
            works.add(work.getId());
        }
        // "Offers" gets one file, so the grid opened from the notification has exactly one item.
        Broadcaster_JSON.addLocalFiles(offers, new JSONArray().put(new JSONObject()
                .put("path", Phone.file("Brightleaf/Toolkit for Whatsapp/Broadcasts/offer.jpg", 10).getPath()).put("caption", "")));
        for (UUID work : works)
            assertTrue(Phone.waitFor(() -> state(work.toString()) == WorkInfo.State.SUCCEEDED, 10000));

        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // Both workers succeed, yet only one notification is posted, because only "Offers" lists
        // today's day.
        assertEquals(1, posted.size());
        assertEquals("You have broadcast pending to be sent:Offers", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        PendingIntent openAction = posted.get(0).actions[0].actionIntent;
        // Masking with FLAG_IMMUTABLE checks that this one flag is set, whatever other flags the
        // pending intent carries.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(openAction).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        // The grid is built from the intent saved inside the pending intent, just as tapping the
        // action would open it.
        Broadcaster_ViewFiles grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class, shadowOf(openAction).getSavedIntent()).setup().get();
        assertEquals(1, grid.getDataProvider().getCount());
    }

    @Test
    public void formOffersTheAutostartHelperAndTheTutorial() throws Exception {
        // The static manufacturer field is set by reflection, so the form treats the device as one
        // that gets the autostart panel.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        Broadcaster list = open();
        list.findViewById(R.id.addBroadcaster).performClick();
        list.findViewById(R.id.show_reminder_checkBox).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.autostart_RL).getVisibility());
        assertTrue(((TextView) list.findViewById(R.id.autoStart_desc)).length() > 0);

        // One tap starts the instructor overlay service with the autostart type and opens the
        // maker's security settings app.
        list.findViewById(R.id.allowAutostart_Btn_TV).performClick();
        Intent overlay = shadowOf(list).getNextStartedService();
        assertEquals(Instructor_Floating_Service.TYPE_AUTOSTART, overlay.getStringExtra(Instructor_Floating_Service.TYPE_INTENT_KEY));
        assertEquals("com.miui.securitycenter", shadowOf(list).getNextStartedActivity().getComponent().getPackageName());
        // Buttons are found by their text in the whole window, because the tutorial's Help and
        // Info controls are looked up there rather than by id.
        Phone.viewWithText(list.getWindow().getDecorView(), "Help").performClick();
        assertEquals(list.getString(R.string.autoStartHelperWebsite), shadowOf(list).getNextStartedActivity().getDataString());
        Phone.viewWithText(list.getWindow().getDecorView(), "Info").performClick();
        assertEquals(Constants.CRADO_WHATSAPPTOOLKIT_YOUTUBE_VIDEO_BROADCASTER, shadowOf(list).getNextStartedActivity().getDataString());
    }
}
