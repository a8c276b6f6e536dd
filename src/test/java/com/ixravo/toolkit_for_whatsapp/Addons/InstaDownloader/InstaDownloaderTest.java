/*
 * Each test starts from reset storage and a fresh local InstagramWeb server with accounts,
 * follows, stories and posts, and points the app's web and API addresses at that server. Helpers
 * mimic a finished sign-in by writing the preferences and the downloader's record, start the
 * downloader and wait for the username, and submit a link and wait for the result sheet. Tests
 * then drive the screens and check started activities and services, dialogs, toasts, files on disk
 * and the server's request log. Several tests hold AsyncTask work in a list and run it on a real
 * thread, so the work runs off the main thread as on a device.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.instagram.web.InstagramWeb;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.ApiUtils_InstaDownloader;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.ViewProfileActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments.StoriesOverview;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.InstaUtils;
import com.ixravo.toolkit_for_whatsapp.Bottom_Fragment.Instadownloader_download_result;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClipboardMonitorService;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Utils.FloatingServiceInstaDownloaderButton;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;
import com.ixravo.toolkit_for_whatsapp.activity.ImageViewerActivity;
import com.ixravo.toolkit_for_whatsapp.activity.VideoViewerActivity;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Insta downloader against the Instagram stand-in server: sign in, download by link, instant download,
 * stories, profile overview, account.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaDownloaderTest {

    /**
     * Built in setUp and stopped in tearDown, so each test has its own server and its own
     * accounts.
     */
    InstagramWeb web;
    /**
     * me is the account that signs in; the second account is public and verified, with a
     * biography, two stories and the public posts.
     */
    InstagramWeb.Account me, ana;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Storage is reset and permission granted before the app folders are created, so each test
        // starts with empty download folders.
        Phone.resetStorage();
        Phone.grantStorage();
        new FileUtils().initializeAppFolders();
        web = new InstagramWeb(0);
        // These addresses are static, so they are pointed at this test's server before any screen
        // reads them.
        Constants.INSTAGRAM_WEB_URL = web.base();
        Constants.INSTAGRAM_API_URL = web.base();
        ApiUtils_InstaDownloader.BASE_URL = web.base();
        me = web.account("4455667788", "toolkit.user", "Toolkit User", false, false, "");
        ana = web.account("1001", "ana.lima", "Ana Lima", false, true, "Photos of the coast").story("ana-s1.jpg").story("ana-s2.mp4");
        InstagramWeb.Account quiet = web.account("1003", "quiet.one", "Quiet One", true, false, "");
        // me follows both accounts that have stories but not the private one, which gives the
        // stories tests their two rows.
        me.follow(ana).follow(web.account("1002", "bo.kim", "Bo Kim", false, false, "").story("bo-s1.jpg"));
        // Four posts: a single image, a two-item carousel of an image and a video, a single video,
        // and one on the private account.
        web.post("POST1", ana, "Morning tide", "post1.jpg");
        web.post("CARO1", ana, "Two views", "caro1-a.jpg", "caro1-b.mp4");
        web.post("VID1", ana, "A short clip", "vid1.mp4");
        web.post("PRIV1", quiet, "Hidden", "priv1.jpg");
        // The session and the connectivity watcher are process-wide; a new test is a new process
        InstaUtils.setUserId(null);
        InstaUtils.setSessionId(null);
        // The connectivity checker keeps its instance in a private static field; clearing it by
        // reflection makes each test's screen build a new one instead of reusing an earlier
        // test's.
        Field watcher = InternetAvailabilityChecker.class.getDeclaredField("instance");
        watcher.setAccessible(true);
        watcher.set(null, null);
        // Every media source reports a 4000 ms length with no preparation delay, so video viewers
        // can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        // Stops the server so it doesn't keep running into the next test.
        web.stop();
    }

    /** A post link as Instagram's share action gives it, served from the stand-in. */
    String link(String code) {
        // The path is on the local server, while the query repeats the post as an Instagram
        // address, the shape a shared link has.
        return web.base() + "p/" + code + "/?shared=https://www.instagram.com/p/" + code + "/";
    }

    /** What a sign-in leaves behind: the session in the preferences and the user in the downloader's record. */
    void signedIn() throws Exception {
        // The screen reads these two preferences to decide it is signed in; the session comes from
        // the server, so the server accepts later calls.
        SharedPrefs.setStringPreference(app, me.id, "userid");
        SharedPrefs.setStringPreference(app, web.signIn(me), "sessionid");
        // The record file has to exist before user details and the last login can be added, so it
        // is created first with one throwaway entry.
        Instadownloader_JSON.new_createJsonFile("testurl", new ArrayList<>(Collections.singletonList("test1")), "test_pro_url", "test_uname", "test_desc");
        Instadownloader_JSON.addUserDetails(me.username, web.base() + "media/" + me.username + ".jpg");
        // Stamps a current login time, so the 59-day expiry check does not end the session.
        Instadownloader_JSON.addLastLogin();
    }

    Insta_Downloader start(Intent intent) {
        Insta_Downloader screen = Robolectric.buildActivity(Insta_Downloader.class, intent).setup().get();
        // When signed in, waits until the header shows the username, which means the background
        // user-details load has finished.
        if (SharedPrefs.getStringPreference(app, "userid") != null) {
            assertTrue(Phone.waitFor(() -> me.username.contentEquals(((TextView) screen.findViewById(R.id.username_tv)).getText()), 10000));
        }
        return screen;
    }

    static boolean dialogShows(String text) {
        // Only dialogs still showing count, so a notice dismissed earlier does not satisfy a later
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Phone.viewWithText(dialog.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    Instadownloader_download_result download(Insta_Downloader screen, String link) {
        screen.link_edit_text.setText(link);
        screen.findViewById(R.id.download_button).performClick();
        // Waits until the result sheet exists and has its view, which is when the download has
        // finished.
        assertTrue(Phone.waitFor(() -> screen.downloadCompleteBottomFragment != null && screen.downloadCompleteBottomFragment.getView() != null, 10000));
        return screen.downloadCompleteBottomFragment;
    }

    Class<?> opened() throws ClassNotFoundException {
        // Each call takes the next queued started activity, so the checks depend on the order in
        // which activities were started.
        return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next service started of the given class, skipping others. */
    Intent startedService(Class<?> service) {
        Intent[] found = new Intent[1];
        // Started services of other classes are taken and passed over until one of the given class
        // comes up or ten seconds pass.
        assertTrue(Phone.waitFor(() -> (found[0] = shadowOf(app).getNextStartedService()) != null
                && found[0].getComponent().getClassName().equals(service.getName()), 10000));
        return found[0];
    }

    /** The user signs in on the login page, which sets its cookies in the WebView. */
    void signInOn(String url) throws Exception {
        // Asks the login page for a session as me and copies each Set-Cookie header into the
        // WebView cookie store under the page's address, where the login screen looks for them.
        HttpURLConnection signIn = (HttpURLConnection) new URL(url + "?username=" + me.username).openConnection();
        // Header names are matched ignoring case, since HTTP header names are case-insensitive.
        signIn.getHeaderFields().forEach((name, values) -> {
            if ("Set-Cookie".equalsIgnoreCase(name)) for (String cookie : values) CookieManager.getInstance().setCookie(url, cookie);
        });
    }

    @Test
    public void signInTakesTheLoginPagesCookiesAndShowsTheUser() throws Exception {
        Insta_Downloader screen = start(new Intent());
        assertTrue(Phone.waitFor(() -> screen.signinBottomFragment != null && screen.signinBottomFragment.getView() != null, 5000));
        View sheet = screen.signinBottomFragment.getView();
        ((CheckBox) sheet.findViewById(R.id.license_agreement)).setChecked(true);
        sheet.findViewById(R.id.login_btn).performClick();
        // The login screen is built from the intent the sheet started, so it receives the same
        // extras.
        InstagramOfficalLoginActivity login = Robolectric.buildActivity(InstagramOfficalLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = login.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(web.base() + "accounts/login/", url);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Robolectric loads no pages, so the WebView client's callbacks are called by hand in the
        // order a page load would call them.
        client.onPageStarted(page, url, null);

        // The user signs in on the login page, and passes a second page (a security check) before the session is read
        signInOn(url);
        // The second page starts after the cookies are set, and the session is still read when
        // loading finishes.
        client.onPageStarted(page, url + "challenge/", null);
        client.onLoadResource(page, url);
        client.onPageFinished(page, url);
        Intent[] next = new Intent[1];
        // The login screen starts the next activity once it has stored the user id, so waiting for
        // it also waits for the lookup.
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000));
        assertEquals(me.id, SharedPrefs.getStringPreference(app, "userid"));

        // The downloader started with that intent shows the login success dialog.
        start(next[0]);
        assertTrue(dialogShows("Login successful"));
    }

    /** A profile answer that is no JSON (an error page) ends the sign-in with a notice, back where it can be tried again. */
    @Test
    public void aSignInWhoseProfileAnswersWithAnErrorPageEndsWithANotice() throws Exception {
        InstagramOfficalLoginActivity login = Robolectric.buildActivity(InstagramOfficalLoginActivity.class).setup().get();
        WebView page = login.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        signInOn(url);
        // From here, the API address points at a path where the server answers with a page that is
        // not JSON, so parsing the profile fails.
        Constants.INSTAGRAM_API_URL = web.base() + "down/";
        shadowOf(page).getWebViewClient().onLoadResource(page, url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The login screen closes itself on this failure, and the toast names the error.
        assertTrue(Phone.waitFor(login::isFinishing, 10000));
        assertEquals("Error in getting user details - LOGIN", ShadowToast.getTextOfLatestToast());
    }

    /** Past the 59 days the session ends with its notice (the worker thread used to touch the views and lose it). */
    @Test
    public void aSessionOlderThan59DaysEndsWithItsNotice() throws Exception {
        signedIn();
        JSONObject record = new JSONObject(Instadownloader_JSON.loadJSONFromFile());
        // A login date far in the past makes the session older than 59 days.
        record.put("lastlogin", "01/01/2020");
        // The record is stored encrypted, so it is written back through the same save path the app
        // reads it from.
        Instadownloader_JSON.encryptAndSave(record.toString());
        // The check runs on a worker thread once the screen is laid out, as on a phone
        List<Runnable> work = new ArrayList<>();
        // Holds AsyncTask work in a list instead of running it, so the test can run it on a
        // separate thread.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        Insta_Downloader screen = Robolectric.buildActivity(Insta_Downloader.class).setup().get();
        // Idling the main looper for a second lets layout finish, which is when the expiry check
        // is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs the first held task, the expiry check, on its own thread and waits for it to end.
        Thread worker = new Thread(work.get(0));
        worker.start();
        worker.join();
        assertTrue(Phone.waitFor(() -> dialogShows("Login Expired"), 10000));
        assertTrue(screen.signinBottomFragment != null);
        // Expiry also clears the stored user id.
        assertNull(SharedPrefs.getStringPreference(app, "userid"));
    }

    /** Download by link; a private or bad link after a download keeps none of the earlier post's files in its record. */
    @Test
    public void postsDownloadByLinkAndOpenFromTheResultSheet() throws Exception {
        signedIn();
        Insta_Downloader screen = start(new Intent());
        String[] codes = {"POST1", "CARO1", "VID1"};
        // Each post type opens its own viewer: a single image the image viewer, a carousel the
        // folder grid, a single video the video viewer.
        Class<?>[] viewers = {ImageViewerActivity.class, ViewFiles_GridView.class, VideoViewerActivity.class};
        for (int i = 0; i < codes.length; i++) {
            View sheet = download(screen, link(codes[i])).getView();
            sheet.findViewById(R.id.openDownload_area1).performClick();
            assertEquals(viewers[i], opened());
            // For the carousel, share also sends both files in one share, and my downloads opens
            // the folder grid.
            if (i == 1) {
                sheet.findViewById(R.id.share_btn).performClick();
                // The share goes through a chooser, whose EXTRA_INTENT holds the actual send
                // intent with the file list.
                Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
                sheet.findViewById(R.id.myDownloads).performClick();
                assertEquals(ViewFiles_GridView.class, opened());
            }
            sheet.findViewById(R.id.close).performClick();
        }
        // One, two and one files from the three posts make four.
        assertEquals(4, new File(Constants.INSTADOWNLOADER_FILES_PATH).listFiles(File::isFile).length);

        // A link downloaded before is shown from its record, without asking the server
        int asked = Collections.frequency(web.requests, "/p/POST1/");
        View sheet = download(screen, link("POST1")).getView();
        assertEquals("Already Downloaded", ((TextView) sheet.findViewById(R.id.download_complete_TV)).getText().toString());
        assertEquals(asked, Collections.frequency(web.requests, "/p/POST1/"));
        sheet.findViewById(R.id.close).performClick();

        screen.link_edit_text.setText(link("PRIV1"));
        screen.findViewById(R.id.download_button).performClick();
        // A private account's post shows a dialog and the error layout and writes no record, so a
        // retry is not reported as already downloaded.
        assertTrue(Phone.waitFor(() -> dialogShows("This Account is Private"), 10000));
        assertTrue(Phone.waitFor(() -> screen.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 5000));
        assertFalse(Instadownloader_JSON.isAlreadyDownloaded(link("PRIV1")));
        assertNull(screen.downloadCompleteBottomFragment);

        // No post with this code was added to the server.
        screen.link_edit_text.setText(link("GONE1"));
        screen.findViewById(R.id.download_button).performClick();
        assertTrue(Phone.waitFor(() -> "Invalid link".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Instadownloader_JSON.isAlreadyDownloaded(link("GONE1")));
        // Still four files: neither failed link wrote anything.
        assertEquals(4, new File(Constants.INSTADOWNLOADER_FILES_PATH).listFiles(File::isFile).length);

        // A link to another site that carries an Instagram link in its text is not fetched (with the user's session)
        int fetched = Collections.frequency(web.requests, "/p/VID1/");
        screen.link_edit_text.setText(web.base().replace("127.0.0.1", "localhost") + "p/VID1/?shared=https://www.instagram.com/p/VID1/");
        screen.findViewById(R.id.download_button).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        // This wait is expected to run out: two seconds pass with no new request for that post.
        assertFalse(Phone.waitFor(() -> Collections.frequency(web.requests, "/p/VID1/") > fetched, 2000));
    }

    /** A post without a caption, and one whose caption holds a backslash, download with their owner and caption shown. */
    @Test
    public void postsWithoutACaptionOrWithABackslashInItDownload() throws Exception {
        web.post("BARE1", ana, "", "bare1.jpg");
        // A backslash in the caption has to come back from the stored record as one backslash.
        web.post("PATH1", ana, "Saved in C:\\users", "path1.jpg");
        signedIn();
        Insta_Downloader screen = start(new Intent());
        View sheet = download(screen, link("BARE1")).getView();
        // The owner's username is the heading even when the caption is empty.
        assertEquals(ana.username, ((TextView) sheet.findViewById(R.id.downloaded_head)).getText().toString());
        sheet.findViewById(R.id.close).performClick();
        sheet = download(screen, link("PATH1")).getView();
        assertEquals("Saved in C:\\users", ((TextView) sheet.findViewById(R.id.downloaded_desc)).getText().toString());
    }

    /** A downloaded link whose record lacks a field shows the error from the main thread (the worker used to touch the views). */
    @Test
    public void aDownloadedLinkWithAnUnreadableRecordShowsTheError() throws Exception {
        signedIn();
        Insta_Downloader screen = start(new Intent());
        File saved = new File(Constants.INSTADOWNLOADER_FILES_PATH, "ana.lima-1-0.jpg");
        assertTrue(saved.createNewFile());
        // Writes a record for this link with a null third field, so reading it back for display
        // fails.
        Instadownloader_JSON.new_addRecords(link("POST1"), new ArrayList<>(Collections.singletonList(saved.getPath())), null, ana.username, "Morning tide");
        List<Runnable> work = new ArrayList<>();
        // The download click queues its work here, so the test runs it on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        screen.link_edit_text.setText(link("POST1"));
        screen.findViewById(R.id.download_button).performClick();
        Throwable[] crash = new Throwable[1];
        Thread worker = new Thread(work.get(0));
        // Any exception escaping the worker is kept instead of ending the test, so it can be
        // asserted absent.
        worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        worker.start();
        worker.join();
        // Runs the UI work the worker posted, which shows the error layout.
        ShadowLooper.idleMainLooper();
        assertNull(crash[0]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_layout).getVisibility());
    }

    /** Records whose files are gone are all dropped, however many there are. */
    @Test
    public void updateRecordsDropsEveryRecordWhoseFileIsGone() throws Exception {
        File kept = new File(Constants.INSTADOWNLOADER_FILES_PATH, "kept.jpg");
        assertTrue(kept.createNewFile());
        // createJsonFile starts the record file and addRecords appends; two of the three paths
        // name files that were never created.
        Instadownloader_JSON.createJsonFile("gone1", new File(Constants.INSTADOWNLOADER_FILES_PATH, "gone1.jpg").getPath(), "pic", "ana.lima", "one");
        Instadownloader_JSON.addRecords("gone2", new File(Constants.INSTADOWNLOADER_FILES_PATH, "gone2.jpg").getPath(), "pic", "ana.lima", "two");
        Instadownloader_JSON.addRecords("kept", kept.getPath(), "pic", "ana.lima", "three");
        Instadownloader_JSON.updateRecords();
        JSONArray records = new JSONObject(Instadownloader_JSON.loadJSONFromFile()).getJSONArray("records");
        assertEquals(1, records.length());
        assertEquals("kept", records.getJSONObject(0).getString("url"));
    }

    @Test
    public void aCopiedLinkDownloadsThroughTheFloatingButton() throws Exception {
        signedIn();
        // Overlay permission is granted so the floating button can be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        // Opening home starts the clipboard monitor, which is then created from the intent home
        // sent.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildService(ClipboardMonitorService.class, startedService(ClipboardMonitorService.class)).create();

        // Copying a post link leads to the floating button service being started, which is found
        // next.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link("CARO1")));
        ServiceController<FloatingServiceInstaDownloaderButton> floating = Robolectric.buildService(FloatingServiceInstaDownloaderButton.class,
                startedService(FloatingServiceInstaDownloaderButton.class)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Window count with the button showing, compared after the second start command.
        int shown = windows.getViews().size();
        // A link copied again while the button shows adds no second button
        floating.startCommand(0, 2);
        List<View> overlays = windows.getViews();
        assertEquals(shown, overlays.size());
        View button = overlays.get(overlays.size() - 1);
        // The logo opens the button's menu, and download post starts the downloader with the
        // copied link.
        button.findViewById(R.id.instaDownloadLogo).performClick();
        button.findViewById(R.id.downloadPost).performClick();

        Insta_Downloader screen = start(shadowOf(app).getNextStartedActivity());
        assertTrue(Phone.waitFor(() -> screen.downloadCompleteBottomFragment != null, 10000));
        assertTrue(Instadownloader_JSON.isAlreadyDownloaded(link("CARO1")));
        // The carousel's two files are the only files, since storage was reset in setUp.
        assertEquals(2, new File(Constants.INSTADOWNLOADER_FILES_PATH).listFiles(File::isFile).length);
    }

    @Test
    public void accountMenuInstagramInfoAndNoInternet() throws Exception {
        signedIn();
        ShadowSettings.setCanDrawOverlays(true);
        Insta_Downloader screen = start(new Intent());

        screen.findViewById(R.id.openInstaBTN).performClick();
        // Opening Instagram starts the instruction overlay of the Instagram type and also launches
        // the app by its package.
        assertEquals(Instructor_Floating_Service.TYPE_INSTAGRAM_INSTRUCTOR,
                shadowOf(screen).getNextStartedService().getStringExtra(Instructor_Floating_Service.TYPE_INTENT_KEY));
        assertEquals("com.instagram.android", shadowOf(app).getNextStartedActivity().getPackage());
        Phone.viewWithText(screen.getWindow().getDecorView(), "Info").performClick();
        assertEquals(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_INSTADOWNLOADER, shadowOf(app).getNextStartedActivity().getDataString());

        // Offline the screen shows its no-internet state, and back online the link input again
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The screen reacts to the connectivity broadcast, so one is sent after each change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Phone.waitFor(() -> screen.findViewById(R.id.no_internet_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.paste_url_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Phone.waitFor(() -> screen.findViewById(R.id.paste_url_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.no_internet_layout).getVisibility());

        // Account menu: view profile, my downloads, logout
        String[] expected = {"https://www.instagram.com/_u/" + me.username, Constants.INSTADOWNLOADER_FILES_PATH};
        // Order 0, 2, 1 keeps logout (item 1) last, since it ends the session the other items
        // need.
        for (int item : new int[]{0, 2, 1}) {
            screen.findViewById(R.id.user_profile_picImage).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            // Lets the work posted by the item click run before checking what it started.
            ShadowLooper.idleMainLooper();
            if (item == 0) assertEquals(expected[0], shadowOf(app).getNextStartedActivity().getDataString());
            if (item == 2) assertEquals(expected[1], shadowOf(app).getNextStartedActivity().getStringExtra("path"));
        }
        assertNull(SharedPrefs.getStringPreference(app, "userid"));
        assertTrue(Phone.waitFor(() -> screen.signinBottomFragment != null && screen.signinBottomFragment.isAdded(), 5000));
    }

    @Test
    public void storiesOfFollowedAccountsListAndASearchedUsersStoriesSave() throws Exception {
        signedIn();
        Insta_Downloader screen = start(new Intent());
        // The header reads Recent stories only after the followed accounts' stories have loaded;
        // each row is one account with stories.
        assertTrue(Phone.waitFor(() -> "Recent stories".contentEquals(screen.recent_stories_head.getText()), 10000));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.stories_list)).getChildCount());
        // Expand sets isStoriesLayoutExpanded, and the second click collapses the list again.
        screen.findViewById(R.id.compress_button).performClick();
        assertTrue(screen.isStoriesLayoutExpanded);
        screen.findViewById(R.id.compress_button).performClick();
        screen.findViewById(R.id.storyRefreshBTN).performClick();
        // Refresh switches the header to the fetching text at once, then back when the stories
        // arrive.
        assertEquals("Fetching stories", screen.recent_stories_head.getText().toString());
        assertTrue(Phone.waitFor(() -> "Recent stories".contentEquals(screen.recent_stories_head.getText()), 10000));

        screen.findViewById(R.id.search_button).performClick();
        FloatingSearchView search = screen.findViewById(R.id.floating_story_search_view);
        ((EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(1)).setText("kim");
        ListView suggestions = (ListView) search.getChildAt(1);
        // Only one account's username contains the query.
        assertTrue(Phone.waitFor(() -> suggestions.getAdapter().getCount() == 1, 5000));
        suggestions.performItemClick(null, 0, 0);
        StoriesOverview[] overview = new StoriesOverview[1];
        // The overview fragment is found by its tag and counts as ready when it lists that
        // account's single story.
        assertTrue(Phone.waitFor(() -> (overview[0] = (StoriesOverview) screen.getSupportFragmentManager().findFragmentByTag("Story Overview")) != null
                && overview[0].getView() != null && ((ViewGroup) overview[0].getView().findViewById(R.id.stories_overview_list)).getChildCount() == 1, 10000));
        overview[0].getView().findViewById(R.id.story_save).performClick();
        File folder = new File(Constants.INSTADOWNLOADER_STORIES_FILES_PATH);
        // The saved story's file name begins with the account's username and a dash.
        assertTrue(Phone.waitFor(() -> folder.list().length == 1 && folder.list()[0].startsWith("bo.kim-"), 10000));
    }

    @Test
    public void profileOverviewShowsBadgeAndBiographyAndSavesAndSharesTheHdPicture() throws Exception {
        signedIn();
        Insta_Downloader screen = start(new Intent());
        assertTrue(Phone.waitFor(() -> "Recent stories".contentEquals(screen.recent_stories_head.getText()), 10000));
        ((LinearLayout) screen.findViewById(R.id.stories_list)).getChildAt(0).performLongClick();
        Dialog overview = ShadowDialog.getLatestDialog();
        // The loading image hides once the profile lookup has finished.
        assertTrue(Phone.waitFor(() -> overview.findViewById(R.id.loading_overview_image).getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.isVerfied).getVisibility());
        assertEquals("Photos of the coast", ((TextView) overview.findViewById(R.id.biography)).getText().toString());
        overview.findViewById(R.id.overview_image).performClick();

        ViewProfileActivity picture = Robolectric.buildActivity(ViewProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        picture.findViewById(R.id.button_save).performClick();
        // Saving writes one file, named after the account, into the profile picture folder.
        String[] saved = new File(Constants.INSTADOWNLOADER_PROPIC_FILES_PATH).list();
        assertTrue(saved.length == 1 && saved[0].startsWith("ana.lima-"));
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Share inserts the picture into MediaStore, so the next insert id and an output stream
        // for that row are set, making the insert resolve to a known Uri.
        shadowOf(picture.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(picture.getContentResolver()).registerOutputStream(stored, new ByteArrayOutputStream());
        picture.findViewById(R.id.button_share).performClick();
        // The chooser's inner send intent carries the MediaStore Uri rather than a file path.
        assertEquals(stored, shadowOf(app).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        picture.findViewById(R.id.downloads).performClick();
        assertEquals(Constants.INSTADOWNLOADER_PROPIC_FILES_PATH, shadowOf(app).getNextStartedActivity().getStringExtra("path"));
    }
}
