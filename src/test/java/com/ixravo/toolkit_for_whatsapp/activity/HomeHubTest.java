/*
 * Robolectric tests drive HomeActivity through its cards, drawer items, quick-access grid and
 * action bar, and check which activity each one starts by reading the activity shadow's next
 * started intent. Before any activity is built, each test resets the simulated storage, grants
 * storage access, seeds WhatsApp media and empties the review shadow's launch list. After every
 * click, opened() idles the main looper so posted work runs before the intent is read. The static
 * field HomeActivity.classToBeCalledAfterAdClose, the quick-access counts and the shared
 * preferences all keep their values between calls within a test.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPackListActivity;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.ShadowReviewManagerFactory;
import com.ixravo.toolkit_for_whatsapp.Utils.AppSettingsDatabase;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.QuickAccess;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster;
import com.ixravo.toolkit_for_whatsapp.activity.MemoryManager.Memory_Manager;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feature launcher, quick access, share and links, review prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
public class HomeHubTest {

    /**
     * Set by startHome and read by opened(), so opened() always reports intents from the most
     * recently built home.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Storage is cleared before access is granted and the WhatsApp folders are seeded, so each
        // test starts from the same files.
        Phone.resetStorage();
        Phone.grantStorage();
        Phone.seedWhatsApp();
        // launched is a static list on the shadow; without clearing it, launches from earlier
        // tests would add to the count the review test checks.
        ShadowReviewManagerFactory.launched.clear();
    }

    private HomeActivity startHome() {
        // setup() runs create, start and resume; the looper is then idled so work posted during
        // start-up has finished before the test clicks anything.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Runs what the click posted (the interstitial closing) and names the screen that opened. */
    private Class<?> opened() throws ClassNotFoundException {
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each click needs exactly one
        // call; a click that started nothing leaves next null and fails here.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void eachCardOpensItsScreenAndEveryThirdShowsAnAdFirst() throws Exception {
        startHome();
        // cards and screens are parallel arrays: entry i of screens is the activity card i must
        // open, so the two must change together.
        int[] cards = {R.id.cardWhatsAppStatus, R.id.cardBroadcaster, R.id.cardStickerMaker, R.id.cardVideoTrimmer,
                R.id.cardPhotoEditor, R.id.cardDpEditor, R.id.cardInstaDownloader, R.id.cardMemoryManager, R.id.cardMyFiles};
        Class<?>[] screens = {WhatsappStories.class, Broadcaster.class, StickerPackListActivity.class, Video_Trimmer.class,
                EditImageActivity.class, Dp_Editor.class, Insta_Downloader.class, Memory_Manager.class, ViewFiles_GridView.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i], opened());
            // The static field keeps the last class sent through the ad, so it is read right after
            // the third click to tie it to that click.
            if (i == 2) {
                // The third opening went through the interstitial, which closed and opened the screen.
                assertEquals(screens[i], HomeActivity.classToBeCalledAfterAdClose);
            }
        }
        // After one pass over all nine cards, the status tool and My Files were each opened once,
        // so each count is 1.
        assertEquals(1, QuickAccess.getIntegerPreference(Constants.QUICKACCESS_WHATSAPP_STATUS_Activity));
        assertEquals(1, QuickAccess.getIntegerPreference(Constants.QUICKACCESS_MY_FILES_Activity));

        // This intent is read straight from the shadow without idling, since only its title extra
        // is checked; the drawer's Settings item is then fed to the listener as the drawer would.
        home.findViewById(R.id.cardMyFiles).performClick();
        assertEquals("MY FILES", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        assertEquals(Settings.class, opened());
    }

    @Test
    public void statusesOpenedAfterAnAdAreGatheredAfresh() throws Exception {
        // Cleared first so that a class left in the static field by another test cannot satisfy
        // the check below without an ad.
        HomeActivity.classToBeCalledAfterAdClose = null;
        startHome();
        home.findViewById(R.id.cardWhatsAppStatus).performClick();
        assertEquals(WhatsappStories.class, opened());
        // The file is written after the first statuses opening, so it can only appear in the list
        // if the statuses are gathered again on the ad path.
        File fresh = Phone.file("WhatsApp/Media/.Statuses/S-4.jpg", 10);
        // The second opening only advances the count, so the next click is the third.
        home.findViewById(R.id.cardBroadcaster).performClick();
        opened();
        // The third opening shows the interstitial first
        home.findViewById(R.id.cardWhatsAppStatus).performClick();
        assertEquals(WhatsappStories.class, opened());
        assertEquals(WhatsappStories.class, HomeActivity.classToBeCalledAfterAdClose);
        assertTrue(FilesData.getWhatsAppFilesImages().contains(fresh));
    }

    @Test
    public void quickAccessShowsTheMostUsedToolsAndOpensThem() throws Exception {
        // One DP editor use against two status uses: the expected order puts status (2) before DP
        // editor (1).
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_DP_EDITOR_Activity);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_WHATSAPP_STATUS_Activity);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_WHATSAPP_STATUS_Activity);
        assertArrayEquals(new String[]{Constants.QUICKACCESS_WHATSAPP_STATUS_Activity, Constants.QUICKACCESS_DP_EDITOR_Activity},
                QuickAccess.calculateRecentsActivity());
        startHome();
        // The section's visibility is polled for up to five seconds instead of asserted once, so
        // it may appear some time after start-up.
        assertTrue(Phone.waitFor(() -> home.findViewById(R.id.quickAccessLayout).getVisibility() == View.VISIBLE, 5000));
        GridView grid = home.findViewById(R.id.recents_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The Status Downloader tile opens the statuses
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_RL).performClick();
        assertEquals(WhatsappStories.class, opened());
        // A recycled tile shows and opens the tool of its new place
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(Constants.QUICKACCESS_DP_EDITOR_Activity, ((TextView) recycled.findViewById(R.id.grid_text)).getText().toString());
        recycled.findViewById(R.id.grid_item_RL).performClick();
        assertEquals(Dp_Editor.class, opened());

        // Collapsing hides only the grid and stores true under the quick-access key; the next
        // start reads that key and keeps the grid hidden while the section shows.
        home.findViewById(R.id.expandOrCollapseQuickAccess).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(SharedPrefs.getBooleanPreference(home, Constants.QUICKACCESS_SHARED_PREF_BOOLEAN_KEY));
        startHome();
        assertTrue(Phone.waitFor(() -> home.findViewById(R.id.quickAccessLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, home.findViewById(R.id.recents_gridview).getVisibility());

        // Turned off in Settings, the section stays hidden
        AppSettingsDatabase.updateIsQuickAccessEnabled(false);
        startHome();
        // A further onResume after setup, so the hidden state has to hold through a resume as well
        // as a create.
        home.onResume();
        assertEquals(View.GONE, home.findViewById(R.id.quickAccessLayout).getVisibility());
    }

    @Test
    public void shareAndLinksLeaveForOtherApps() {
        startHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The phone's media store takes the banner picture
        Uri banner = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // The first insert gets id 1, which matches the banner uri, and the stream registered for
        // that uri lets the picture write succeed.
        shadowOf(home.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(home.getContentResolver()).registerOutputStream(banner, new ByteArrayOutputStream());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_shareapp));
        // The started intent is a chooser, and the share intent is carried inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals(banner, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.PLAYSTORE_LINK_PREFIX + "com.ixravo.toolkit_for_whatsapp"));
        // Without storage access the store refuses the next picture: the text is shared alone
        Uri refused = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        // The next insert gets id 2, and opening its stream throws SecurityException; the
        // assertions below expect the share to go ahead with text only.
        shadowOf(home.getContentResolver()).registerOutputStreamSupplier(refused, () -> {
            throw new SecurityException("no storage access");
        });
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_shareapp));
        share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.PLAYSTORE_LINK_PREFIX));

        // The action-bar share carries only the store link, so the whole text is compared rather
        // than checked with contains.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.share_actionbar));
        share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.PLAYSTORE_LINK_PREFIX + "com.ixravo.toolkit_for_whatsapp", share.getStringExtra(Intent.EXTRA_TEXT));

        // Each drawer link only has to open one of the four known URLs with ACTION_VIEW, not a
        // particular one; the one-element arrays just hold the item ids.
        for (int[] link : new int[][]{{R.id.nav_privacy}, {R.id.nav_faqs}, {R.id.nav_helpcenter}, {R.id.nav_crado}}) {
            home.onNavigationItemSelected(drawer.getMenu().findItem(link[0]));
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(Arrays.asList(Constants.CRADO_PRIVACY_POLICY_URL, Constants.CRADO_WHATSAPPTOOLKIT_FAQ_URL,
                    Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_URL, Constants.CRADO_WEBSITE_URL).contains(view.getDataString()));
        }
        // The drawer is passed as the view argument, and each handler is checked only by the host
        // of the link it opens.
        home.followUsOnInstagram(home.findViewById(R.id.drawer_layout));
        assertEquals("instagram.com", shadowOf(home).getNextStartedActivity().getData().getHost());
        home.followUsOnTwitter(home.findViewById(R.id.drawer_layout));
        assertEquals("twitter.com", shadowOf(home).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void reviewIsOfferedOnEveryTenthCheckUntilNeverAskAgain() {
        // The check count is kept in preferences, so these eight checks outside Home carry over
        // into the checks Home makes.
        for (int i = 0; i < 8; i++) assertFalse(SharedPrefs.shouldItShowRateUs(RuntimeEnvironment.getApplication()));
        // Home checks on create and on resume: the ninth and tenth checks
        startHome();
        // A single launch, with home as the activity, means the ninth check showed nothing and the
        // tenth showed the review.
        assertEquals(Arrays.asList(home), ShadowReviewManagerFactory.launched);

        // After opting out, twenty more checks (the 11th to 30th, which include two more multiples
        // of ten) all return false.
        SharedPrefs.neverAskForRatingAgain(home);
        for (int i = 0; i < 20; i++) assertFalse(SharedPrefs.shouldItShowRateUs(home));
    }
}
