/*
 * Runs the broadcaster's share flows under Robolectric and checks the intents handed to the chat
 * app. setUp builds a broadcast of three items, and the tests share it from its file grid through
 * the chat picker. Sharing at once gives one multi-item send, while the one-by-one mode starts a
 * floating overlay service whose Next button walks the items. Further tests cover replacing a
 * running one-by-one share, dragging the overlay to an edge, sending from a non-activity context,
 * folder and chat edits in settings surviving a new activity, and a reminder notification's Share
 * action. Every test relies on setUp's folders, JSON store and broadcast.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.BroadcasterSettings;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.FloatingViewService;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.RemainderWorker;
import com.ixravo.toolkit_for_whatsapp.adapters.ExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a broadcast to a WhatsApp chat, at once or one by one, and the chat folders. */
@RunWith(RobolectricTestRunner.class)
public class BroadcasterShareTest {

    /**
     * The Robolectric application, whose shadow holds the queue of started activities and services
     * and whose window manager holds the overlay views.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * shareFromGrid opens the grid for whatever id holds, so a test that makes its own broadcast
     * must assign it here first.
     */
    private String id;
    /**
     * The two files that the setUp items point at; the one-by-one sends are compared against their
     * file URIs.
     */
    private File photo, video;

    @Before
    public void setUp() throws Exception {
        // The order matters: storage is reset and the app folders are made before the JSON store
        // is created and the files are written into the broadcaster folder.
        Phone.resetStorage();
        new FileUtils().initializeAppFolders();
        Broadcaster_JSON.createJsonFile();
        Phone.startWorkManager();
        // The field is static, so a value left by an earlier test that flipped the one-by-one
        // switch would otherwise turn this test's first share into a one-by-one share.
        BroadcasterSettings.isShareInLoop = false;
        photo = write("offer.jpg");
        video = write("clip.mp4");
        // Keeps the returned id; the remaining arguments are passed as they stand.
        id = Broadcaster_JSON.addBroadcaster("Offers", "", "SHOP", true, "null", false, "Once", "", "", new ArrayList<>(), false);
        // Three items in this order: the photo with a caption, a caption with an empty path, and
        // the video with no caption. The at-once share therefore carries 2 streams, and the
        // one-by-one walk visits all 3 in this order.
        Broadcaster_JSON.addLocalFiles(id, new JSONArray().put(item(photo.getPath(), "Sale *today*"))
                .put(item("", "Hello all")).put(item(video.getPath(), "")));
    }

    /**
     * Writes 64 bytes into the broadcaster files folder; only the file's existence and path
     * matter, not its content.
     */
    private static File write(String name) throws Exception {
        File f = new File(Constants.BROADCASTER_FILES_PATH, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        return f;
    }

    /**
     * Builds one broadcast item with the path and caption keys; an empty path marks an item that
     * is text only.
     */
    private static JSONObject item(String path, String caption) throws Exception {
        return new JSONObject().put("path", path).put("caption", caption);
    }

    /** The grid's "share all" opens the chat picker. */
    private BroadcasterSettings shareFromGrid() {
        // The grid reads the broadcast to show from the broadcaster_id extra.
        Broadcaster_ViewFiles grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class,
                new Intent(app, Broadcaster_ViewFiles.class).putExtra("broadcaster_id", id)).setup().get();
        grid.findViewById(R.id.share_all_btn).performClick();
        // The click's started intent is taken from the application's queue and used to build the
        // picker, so the extras the grid set reach the picker.
        Intent picker = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BroadcasterSettings.class, picker).setup().get();
    }

    /**
     * folder is the folder's row in the list and chat is the position in that folder's dropdown;
     * in these tests position 0 is the first chat added and 1 the second. Idling the main looper
     * runs the work the selection posted, so the resulting start can be read straight after.
     */
    private static void pickChat(BroadcasterSettings picker, int folder, int chat) {
        ExpandableListView list = picker.findViewById(R.id.folders_list);
        Spinner dropdown = list.getChildAt(folder).findViewById(R.id.groupSearchDropdown);
        dropdown.setSelection(chat);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Shares go through a chooser, so the real send intent is the one wrapped in its EXTRA_INTENT.
     */
    private static Intent sent(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Returns the window added last to the window manager, which in these tests is the floating
     * widget.
     */
    private View overlay() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void shareAtOnceHandsWhatsAppTheFilesAndOneByOneTheCaptions() throws Exception {
        Broadcaster_JSON.addFolderInJson("Family");
        Broadcaster_JSON.addGroupInJson("Family", new JSONObject().put("groupName", "Cousins").put("groupAddress", "9190-123@g.us"));
        Broadcaster_JSON.addGroupInJson("Family", new JSONObject().put("groupName", "Mum").put("groupAddress", "919876543210@s.whatsapp.net"));
        // A package named com.whatsapp is registered with the shadow package manager so that the
        // share can target it; the send's package is checked below.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        // At once: the files in one send, through the FileProvider
        BroadcasterSettings picker = shareFromGrid();
        // Opening the picker sends nothing by itself; the send starts only once a chat is picked.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Chat 1 is the second chat added to the folder, so its address is the one expected below.
        pickChat(picker, 0, 1);
        Intent send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("919876543210@s.whatsapp.net", send.getStringExtra("jid"));
        // Only the two items with a path become streams; the text-only item adds none.
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The photo goes through the app's FileProvider authority, and the space in the folder
        // name is escaped as %20.
        assertEquals("content://com.ixravo.toolkit_for_whatsapp.provider/external/Brightleaf/Toolkit%20for%20Whatsapp/Broadcasts/offer.jpg", uris.get(0).toString());
        assertTrue(uris.get(1).toString().endsWith("/clip.mp4"));

        // One by one: the overlay sends each item with its caption, then goes back to the broadcaster
        picker.findViewById(R.id.shareInLoop_switch).performClick();
        pickChat(picker, 0, 0);
        // Robolectric does not run a started service by itself, so the test builds it from the
        // queued intent and delivers one start command, which sends the first item.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1);
        send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals("9190-123@g.us", send.getStringExtra("jid"));
        assertEquals("Sale *today*", send.getStringExtra(Intent.EXTRA_TEXT));
        // One-by-one sends use file URIs from Uri.fromFile, unlike the content URIs of the at-once
        // share.
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The overlay is looked up once, and the same button is clicked for each later step.
        View next = overlay().findViewById(R.id.shareNextBtn);
        next.performClick();
        send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals("Hello all", send.getStringExtra(Intent.EXTRA_TEXT));
        // The caption-only item is sent with no stream.
        assertEquals(null, send.getParcelableExtra(Intent.EXTRA_STREAM));
        next.performClick();
        send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // After the last of the 3 items the label changes, and the next click leaves the sharing
        // flow instead of sending.
        assertEquals("Open App", ((TextView) next).getText().toString());
        next.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        // The return goes to the grid with the same broadcaster id, so the user lands back on the
        // broadcast that was shared.
        assertEquals(Broadcaster_ViewFiles.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getStringExtra("broadcaster_id"));
    }

    @Test
    public void aBroadcastOfTextAloneGoesAsText() throws Exception {
        Broadcaster_JSON.addFolderInJson("Family");
        Broadcaster_JSON.addGroupInJson("Family", new JSONObject().put("groupName", "Mum").put("groupAddress", "919876543210@s.whatsapp.net"));
        // Replaces setUp's id so that the grid opened below shows this one-item broadcast.
        id = Broadcaster_JSON.addBroadcaster("Hello", "", "SHOP", true, "null", false, "Once", "", "", new ArrayList<>(), false);
        Broadcaster_JSON.addLocalFiles(id, new JSONArray().put(item("", "Hello all")));
        pickChat(shareFromGrid(), 0, 0);
        Intent send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("919876543210@s.whatsapp.net", send.getStringExtra("jid"));
        assertEquals("Hello all", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
    }

    /**
     * Registers a package named com.whatsapp with the shadow package manager, as the first test
     * does inline.
     */
    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
    }

    /** What the chat picker starts for a one-by-one share. */
    private Intent oneByOne(JSONArray items) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("UrlArray", items.toString());
        return new Intent(app, FloatingViewService.class).putExtra("BUNDLE", bundle).putExtra("WhatsappAddress", "9190-123@g.us");
    }

    /**
     * Counts only the windows that contain the Next button, so other added windows do not affect
     * the count.
     */
    private int overlays() {
        int count = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews())
            if (view.findViewById(R.id.shareNextBtn) != null) count++;
        return count;
    }

    @Test
    public void aSecondOneByOneShareReplacesTheFirstAndSendsAMessageAsPlainText() throws Exception {
        installWhatsApp();
        ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class,
                oneByOne(new JSONArray().put(item(photo.getPath(), "")).put(item(video.getPath(), "")))).create().startCommand(0, 1);
        // Drops the first share's send so that the next read returns the second share's send.
        shadowOf(app).getNextStartedActivity();
        // Start id 2 marks this as the service's second start; the same controller keeps the
        // existing instance.
        service.withIntent(oneByOne(new JSONArray().put(item("", "Hello all")))).startCommand(0, 2);
        assertEquals(1, overlays());
        assertEquals("Sharing 1/1", ((TextView) overlay().findViewById(R.id.sharingCount)).getText().toString());
        Intent send = sent(shadowOf(app).getNextStartedActivity());
        assertEquals("Hello all", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
    }

    /** The widget is dragged and let go: it goes to the nearer side of the screen. */
    @Test
    public void theOneByOneWidgetSnapsToTheNearerEdge() throws Exception {
        // An empty item list is enough to bring up the widget being dragged.
        Robolectric.buildService(FloatingViewService.class, oneByOne(new JSONArray())).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        View widget = overlay();
        View handle = widget.findViewById(R.id.relativeLayoutParent);
        // The touch listener is taken from the shadow and fed DOWN, MOVE and UP events directly.
        View.OnTouchListener drag = shadowOf(handle).getOnTouchListener();
        int screen = app.getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
        // The first drag ends 30 px from the left edge and must snap to x = 0. The second ends 30
        // px short of the right edge, at screen - width - 30, and must snap flush to screen -
        // width.
        for (int to : new int[]{30, screen - widget.getWidth() - 30}) {
            drag.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            drag.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 0, 0));
            drag.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 0, 0));
            // The snapped position is read from the x of the window layout params, where the
            // overlay's position is held.
            int x = ((WindowManager.LayoutParams) widget.getLayoutParams()).x;
            assertEquals(to == 30 ? 0 : screen - widget.getWidth(), x);
        }
    }

    @Test
    public void aShareAtOnceOfFilesStartsOutsideAnActivity() throws Exception {
        // The adapter is given the application rather than an activity as its context, and sharing
        // one path must still start a send carrying exactly one stream.
        new ExpandableListAdapter(app, new ArrayList<>(), new HashMap<>(), false, new ArrayList<>())
                .shareFilesToWhatsappWithoutDes(new ArrayList<>(Collections.singletonList(photo.getPath())), "9190-123@g.us");
        assertEquals(1, sent(shadowOf(app).getNextStartedActivity()).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Fills the latest dialog's fields and presses one of its buttons. */
    private static void answer(int button, String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk that adds each EditText before descending into children, so fields are
     * collected in layout order.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
    }

    /**
     * A list view has children only for its visible rows, so the flat position is offset by the
     * first visible position. Idling first lets the list lay out after the last change.
     */
    private static View row(ExpandableListView list, int flatPosition) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    private static void tap(ExpandableListView list, int flatPosition) {
        // The item id passed is 0, since only the position and view are needed to drive the click.
        list.performItemClick(row(list, flatPosition), flatPosition, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void foldersAndChatsMadeInSettingsAreKept() throws Exception {
        Broadcaster home = Robolectric.buildActivity(Broadcaster.class).setup().get();
        home.findViewById(R.id.settingsBtn).performClick();
        BroadcasterSettings settings = Robolectric.buildActivity(BroadcasterSettings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The static flag records that the picker was opened from the home settings button rather
        // than to share.
        assertTrue(BroadcasterSettings.isSettingsMode);
        for (String folder : new String[]{"Work", "Old"}) {
            settings.findViewById(R.id.addFolder).performClick();
            answer(AlertDialog.BUTTON_POSITIVE, folder);
        }
        ExpandableListView list = settings.findViewById(R.id.folders_list);
        tap(list, 0);                                   // opens Work: "+ Add chat"
        tap(list, 1);
        // Team is added first, so with Work open it sits at flat position 2, and Boss, added next,
        // sits at 3.
        answer(AlertDialog.BUTTON_POSITIVE, "Team", "1203-45@g.us");
        tap(list, 0);
        tap(list, 1);
        answer(AlertDialog.BUTTON_POSITIVE, "Boss", "919800000001@s.whatsapp.net");
        tap(list, 0);
        tap(list, 2);                                   // Team: renamed
        answer(AlertDialog.BUTTON_POSITIVE, "Team A");
        tap(list, 0);
        tap(list, 3);                                   // Boss: deleted
        // In these dialogs the negative button is the delete action.
        answer(AlertDialog.BUTTON_NEGATIVE);
        // A long click on a folder row opens that folder's dialog.
        row(list, 0).performLongClick();                // Work: renamed
        answer(AlertDialog.BUTTON_POSITIVE, "Office");
        row(list, 1).performLongClick();                // Old: deleted
        answer(AlertDialog.BUTTON_NEGATIVE);

        // The next time
        settings = Robolectric.buildActivity(BroadcasterSettings.class).setup().get();
        // The type is fully qualified because the app's own ExpandableListAdapter is imported
        // under the same simple name.
        android.widget.ExpandableListAdapter folders = ((ExpandableListView) settings.findViewById(R.id.folders_list)).getExpandableListAdapter();
        assertEquals(1, folders.getGroupCount());
        assertEquals("Office", folders.getGroup(0));
        // With Boss deleted, one chat is left, yet two children are counted, and that chat is at
        // index 1.
        assertEquals(2, folders.getChildrenCount(0));
        JSONObject chat = (JSONObject) folders.getChild(0, 1);
        assertEquals("Team A", chat.getString("groupName"));
        assertEquals("1203-45@g.us", chat.getString("groupAddress"));
    }

    @Test
    public void theReminderShareActionOpensThePickerInShareMode() throws Exception {
        OneTimeWorkRequest reminder = new OneTimeWorkRequest.Builder(RemainderWorker.class).build();
        // The work id is stored on the broadcast before the request is enqueued, so it is already
        // in place when the worker runs.
        Broadcaster_JSON.addReminderWorkId(id, reminder.getId().toString());
        WorkManager.getInstance(app).enqueue(reminder);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so the test polls until one appears or the
        // 10000 limit passes.
        assertTrue(Phone.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
        // The Share action is the notification's second action, at index 1.
        Notification.Action share = shadowOf(notifications).getAllNotifications().get(0).actions[1];
        assertEquals("Share", share.title.toString());
        // The picker is built from the intent saved in the action's pending intent, just as
        // tapping the action would start it.
        BroadcasterSettings picker = Robolectric.buildActivity(BroadcasterSettings.class, shadowOf(share.actionIntent).getSavedIntent()).setup().get();
        assertFalse(BroadcasterSettings.isSettingsMode);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.shareInLoop_switch).getVisibility());
    }
}
