/*
 * Robolectric tests for backing up a broadcaster's files to Drive from the grid's backup sheet,
 * against a local DriveServer. Each test starts a new server and points
 * DriveServiceHelper.DRIVE_ADDRESS at it, and seeds one broadcaster with a message and two files.
 * addFiles puts items into the broadcaster, and only those with a path into its Drive list. A test
 * signs in, presses the sheet's button, and runs DriveUploadService itself from the intent the
 * press started. It then waits for the sheet's status text and compares the server's folder tree
 * with what should have been sent.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.drive.DriveServer;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_Backup_BTM_FRGMNT;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup.DriveServiceHelper;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup.DriveUploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drive backup from the grid's backup sheet, against the Drive stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BroadcasterDriveBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DriveServer drive;
    private String id;
    private Broadcaster_ViewFiles grid;

    @Before
    public void setUp() throws Exception {
        Phone.resetStorage();
        new FileUtils().initializeAppFolders();
        Broadcaster_JSON.createJsonFile();
        drive = DriveServer.start(0);
        // The helper is pointed at this test's server, so every upload lands where backedUp()
        // reads.
        DriveServiceHelper.DRIVE_ADDRESS = drive.address();
        id = Broadcaster_JSON.addBroadcaster("Offers", "", "SHOP", true, "null", false, "Once", "", "", new ArrayList<>(), false);
        addFiles(new JSONObject().put("path", "").put("caption", "Hello all"), file("offer.jpg"), file("clip.mp4"));
    }

    @After
    public void tearDown() {
        // Stops each test's server, so the next test starts with an empty one.
        drive.stop();
    }

    private static JSONObject file(String name) throws Exception {
        File f = new File(Constants.BROADCASTER_FILES_PATH, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each file's content is its own name, so backedUp() reports pairs such as
            // "offer.jpg:offer.jpg".
            out.write(name.getBytes());
        }
        return new JSONObject().put("path", f.getPath()).put("caption", "");
    }

    /** As the broadcast viewer adds them: into the broadcaster, and its files into the backup plan. */
    private void addFiles(JSONObject... items) throws Exception {
        JSONArray all = new JSONArray(), files = new JSONArray();
        for (JSONObject item : items) {
            all.put(item);
            // Message items, whose path is empty, are left out of the Drive list. The rest are
            // copied through toString, so the two arrays hold separate objects.
            if (!item.getString("path").isEmpty()) files.put(new JSONObject(item.toString()));
        }
        Broadcaster_JSON.addLocalFiles(id, all);
        Broadcaster_JSON.addDriveFiles(id, files);
    }

    /** Closes a sheet still open, then opens the sheet from the grid's backup button. */
    private View openSheet() {
        // A sheet left open from an earlier step is dismissed first, so the search below finds
        // only the new one.
        for (Fragment f : grid.getSupportFragmentManager().getFragments())
            if (f instanceof Broadcaster_Backup_BTM_FRGMNT) ((Broadcaster_Backup_BTM_FRGMNT) f).dismiss();
        ShadowLooper.idleMainLooper();
        grid.findViewById(R.id.backupFiles).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : grid.getSupportFragmentManager().getFragments())
            if (f instanceof Broadcaster_Backup_BTM_FRGMNT) return f.getView();
        // Fails the test when the button opened no sheet.
        throw new AssertionError("no backup sheet");
    }

    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /** Presses the sheet's button; a backup it starts runs on to its end. */
    private void press(View sheet, boolean runsBackup) {
        sheet.findViewById(R.id.backup_btn).performClick();
        if (!runsBackup) return;
        // The press must have started DriveUploadService, which is checked before it is run.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DriveUploadService.class.getName(), start.getComponent().getClassName());
        // The service is created and sent its start command with flags 0 and start id 1, because
        // the test runs the started service itself.
        Robolectric.buildService(DriveUploadService.class, start).create().startCommand(0, 1);
    }

    private static boolean uploading() {
        // Reports an upload as running while any thread named "DriveUpload" exists.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("DriveUpload"));
    }

    private String[] backedUp() throws Exception {
        // Drive must hold the backup root folder at its top level, with one folder named after the
        // broadcaster inside it. That folder's id must be the one stored in the JSON.
        DriveServer.Item root = drive.children("root").get(0);
        assertEquals(Constants.BROADCASTER_BACKUP_ROOT_FOLDER_IN_DRIVE, root.name);
        DriveServer.Item folder = drive.children(root.id).get(0);
        assertEquals("Offers", folder.name);
        assertEquals(folder.id, Broadcaster_JSON.getBroadCastDriveFolderId(id));
        List<String> names = new ArrayList<>();
        for (DriveServer.Item item : drive.children(folder.id)) names.add(item.name + ":" + new String(item.content));
        return names.toArray(new String[0]);
    }

    @Test
    public void backUpNowSendsEveryFileThenOnlyNewOnesAndCancelLeavesItToResume() throws Exception {
        grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class,
                new Intent(app, Broadcaster_ViewFiles.class).putExtra("broadcaster_id", id)).setup().get();
        View sheet = openSheet();
        // Before any account is chosen, the sheet shows the sign-in button.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.sign_in_button).getVisibility());
        sheet.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(grid).getNextStartedActivityForResult().intent;
        // The sign-in result carries an email and a display name, and after it the button offers a
        // backup.
        shadowOf(grid).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "ann@example.com").putExtra("displayName", "Ann"));
        assertEquals("Back up now", text(sheet, R.id.backup_btn));

        press(sheet, true);
        assertTrue(Phone.waitFor(() -> text(sheet, R.id.backupStatus).equals("Files are safe"), 10000));
        assertEquals("uptodate", Broadcaster_JSON.getBackupStatus(id));
        // Only the two files are uploaded, in their stored order. The message item has nothing to
        // send.
        assertArrayEquals(new String[]{"offer.jpg:offer.jpg", "clip.mp4:clip.mp4"}, backedUp());
        sheet.findViewById(R.id.drivePath).performClick();
        // The folder link is built from the stored folder id plus "?usp=sharing".
        assertEquals("https://drive.google.com/drive/folders/" + Broadcaster_JSON.getBroadCastDriveFolderId(id) + "?usp=sharing",
                shadowOf(app).getNextStartedActivity().getDataString());

        // A new file makes it pending again, and the next backup sends only that file
        addFiles(file("menu.pdf"));
        View again = openSheet();
        assertEquals("Back up now", text(again, R.id.backup_btn));
        press(again, true);
        assertTrue(Phone.waitFor(() -> text(again, R.id.backupStatus).equals("Files are safe"), 10000));
        // The second backup adds only menu.pdf, and the earlier files are not uploaded twice.
        assertArrayEquals(new String[]{"offer.jpg:offer.jpg", "clip.mp4:clip.mp4", "menu.pdf:menu.pdf"}, backedUp());

        // Cancel leaves it incomplete, Resume finishes it
        addFiles(file("a.jpg"), file("b.jpg"));
        View third = openSheet();
        press(third, true);
        // While the upload runs, the same button reads "Cancel", so pressing it again cancels
        // without starting a service.
        assertEquals("Cancel", text(third, R.id.backup_btn));
        press(third, false);
        // The status is checked only after the upload thread has ended.
        assertTrue(Phone.waitFor(() -> !uploading(), 10000));
        assertEquals("incomplete", Broadcaster_JSON.getBackupStatus(id));
        assertEquals("Resume backup", text(third, R.id.backup_btn));
        press(third, true);
        assertTrue(Phone.waitFor(() -> text(third, R.id.backupStatus).equals("Files are safe"), 10000));
        assertEquals("uptodate", Broadcaster_JSON.getBackupStatus(id));
        // After the resume all five files are on Drive: three from before plus a.jpg and b.jpg.
        assertEquals(5, backedUp().length);
    }

    @Test
    public void aBackupCancelledBeforeItsFolderWasMadeLinksToDrivesOwnPage() throws Exception {
        // Both sign-in calls run before the grid opens, and the sheet is expected to offer a
        // resume, not the sign-in button.
        GoogleSignIn.getLastSignedInAccount(app);
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", "ann@example.com"));
        // The status is set to "incomplete" directly, so no Drive folder id was ever stored.
        Broadcaster_JSON.updateBackupStatus(id, "incomplete");
        grid = Robolectric.buildActivity(Broadcaster_ViewFiles.class,
                new Intent(app, Broadcaster_ViewFiles.class).putExtra("broadcaster_id", id)).setup().get();
        View sheet = openSheet();
        assertEquals("Resume backup", text(sheet, R.id.backup_btn));
        sheet.findViewById(R.id.drivePath).performClick();
        // Without a folder id the link falls back to Drive's own page.
        assertEquals("https://drive.google.com/drive", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
