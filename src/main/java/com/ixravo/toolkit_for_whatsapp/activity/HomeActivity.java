/*
 * Drives the app's home screen: it binds the dashboard views, staggers the feature cards into
 * view, and on creation runs a start-up task that prepares folders and the settings file and then
 * launches small AsyncTasks. Those tasks count WhatsApp media files, count recent statuses and
 * measure storage for the gauge. Feature buttons log an analytics event, bump a quick-access usage
 * counter, and then either start their screen at once or, when an interstitial ad is shown, store
 * the target class in a static field that the ad-close listener opens later. The statuses screen
 * is reached only through the storage permission flow, keyed by pressedButtonId and request code
 * 123. Static helpers count files, sum folder sizes and format byte counts as text.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPackListActivity;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AdmobHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.AppSettingsDatabase;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.ClipboardMonitorService;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;
import com.ixravo.toolkit_for_whatsapp.Utils.FirebaseAnalyticsHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.InAppReviewManager;
import com.ixravo.toolkit_for_whatsapp.Utils.QuickAccess;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster;
import com.ixravo.toolkit_for_whatsapp.activity.MemoryManager.Memory_Manager;
import com.ixravo.toolkit_for_whatsapp.adapters.QuickAccessGridAdapter;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bytes in one mebibyte (1024 × 1024); bytesToMB divides by it with integer truncation, so
     * 3,000,000 bytes gives 2.
     */
    private static final long MB = 1048576;
    /**
     * Statuses folder, relative to the external storage root; both the recent-status counter and
     * onRecentStories check this path.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = "/WhatsApp/Media/.Statuses";
    /**
     * Target screen saved when an interstitial is shown instead of navigating;
     * openActivityAfterAdClosed reads it after the ad closes. It is static and is not cleared
     * after use, so it holds the last class any opener set.
     */
    static Class classToBeCalledAfterAdClose;
    /**
     * The media paths below are built from this value once, when the class initializes, so
     * assigning ROOT_FOLDER later does not change them. In this class each path is relative and is
     * appended to the external storage directory at every use.
     */
    public static String ROOT_FOLDER = "WhatsApp";
    public static String WHATSAPP_MEDIA = "/" + ROOT_FOLDER + "/Media";
    public static String WHATSAPP_MEDIA_PHOTOS = "/" + ROOT_FOLDER + "/Media/WhatsApp Images";
    public static String WHATSAPP_MEDIA_VIDEOS = "/" + ROOT_FOLDER + "/Media/WhatsApp Video";
    public static String WHATSAPP_MEDIA_STICKERS = "/" + ROOT_FOLDER + "/Media/WhatsApp Stickers";
    public static String WHATSAPP_MEDIA_VOICE_NOTES = "/" + ROOT_FOLDER + "/Media/WhatsApp Voice Notes";
    public static String WHATSAPP_MEDIA_GIF = "/" + ROOT_FOLDER + "/Media/WhatsApp Animated Gifs";
    public static String WHATSAPP_MEDIA_DOCUMENTS = "/" + ROOT_FOLDER + "/Media/WhatsApp Documents";
    public static String WHATSAPP_MEDIA_AUDIO = "/" + ROOT_FOLDER + "/Media/WhatsApp Audio";
    /**
     * Per-category count labels; the two-pass tasks read their text back as the received count, so
     * the label must hold only digits between the two passes.
     */
    TextView recentStoriesCount, photos_count_TV, videos_count_TV, stickers_count_TV, voice_count_TV, gif_count_TV, documents_count_TV, audio_count_TV;
    /**
     * Gauge whose end value is total storage in MB and whose value is WhatsApp media size in MB,
     * set by the two storage tasks.
     */
    CustomGauge memory_guage;
    TextView total_Media_Size_TV, total_Media_Size_Range_TV;
    CardView cardWhatsAppStatus, cardBroadcaster, cardStickerMaker, cardVideoTrimmer, cardPhotoEditor, cardDpEditor, cardInstaDownloader, cardMyFiles, cardMemoryManager;
    /**
     * Loaded in onCreate: customFont_B holds the bold face, customFont_L the medium face and
     * customFont_M the regular face.
     */
    android.graphics.Typeface customFont_B, customFont_M, customFont_L;
    GridView recentActivitiesGridView;
    TextView expandOrCollapseQuickAccess;
    RelativeLayout quickAccessLayout, contentLayout;
    LinearLayout mediaFilesLayout, memoryManagerLayout;
    DrawerLayout drawer;
    AdView bannerAd1;
    /**
     * Set by the first back press with the drawer closed; a press while it is true closes the
     * task.
     */
    Boolean isBackPressed = false;
    /**
     * Static and replaced on every load, including the reload showIntertitialAd does when no ad is
     * ready; setListener must run after each replacement so the new instance reports its close.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Marks what the permission flow should open once storage access is confirmed: 1 means the
     * statuses screen, 0 means nothing.
     */
    private int pressedButtonId = 0;
    /**
     * Halves of the gauge caption "media / storage"; each storage task fills its half and rewrites
     * the caption, so whichever finishes last shows both and the first shows one half empty.
     */
    String TOTAL_MEDIA_SIZE = "", TOTAL_STORAGE_SIZE = "";
    /**
     * Phase flags for the two-pass counters: false means the next result is the received count,
     * true means it is the Sent count to be added. Voice notes and stickers have no flag because
     * they count in one pass.
     */
    Boolean Sent_Photos_Calculated = false, Sent_Videos_Calculated = false, Sent_GIF_Calculated = false, Sent_Audio_Calculated = false, Sent_Documents_Calculated = false;

    @Override
    protected void onResume() {
        // Refreshes quick access and the media sections each time the screen returns, since usage
        // counters and WhatsApp folders may have changed meanwhile; the file counters and storage
        // gauge are only computed by onCreate's start-up task. Both steps run before
        // super.onResume, and any exception is written as a crash report instead of stopping the
        // resume.
        System.out.println("Back to Home activity");
        try {
            updateQuickAccess();
            checkWhatsAppFilesAvailablility();

            // The same rate-us check also runs in the start-up task's onPreExecute; whether the
            // prompt opens depends on SharedPrefs deciding it is due.
            if(SharedPrefs.shouldItShowRateUs(getApplicationContext())) {
                try {
                    InAppReviewManager inAppReviewManager = new InAppReviewManager(HomeActivity.this, HomeActivity.this);
                    inAppReviewManager.openInAppReviewScreen();
                }catch (Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e ){
            e.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before updateLayoutReferences, and every later step depends on
        // the views bound there: checkWhatsAppFilesAvailablility and all counter tasks write into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_home);
        // Threads without their own handler now report uncaught exceptions through
        // CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(HomeActivity.this));
        getWindow().setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.home_activity_dark_bg));
        customFont_B = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        customFont_L = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
        customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(114, Constants.HOME_ACTIVITY_LABEL, Constants.HOME_ACTIVITY_LABEL);

        try {
            // Order matters: views are bound first, then the media sections are shown or hidden,
            // then the start-up task sets up folders and starts the counters.
            updateLayoutReferences();
            checkWhatsAppFilesAvailablility();
            System.out.println(SharedPrefs.getAllSharePreferences(getApplicationContext()));
            new StartHomeActivitiy().execute();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
        }
        //Ads
        loadAndInitializeInterstitialAds(HomeActivity.this);
    }

    /**
     * Shows the media-files and memory-manager sections only when the WhatsApp Media folder exists
     * on external storage; otherwise both collapse with GONE so they take no space. It needs
     * updateLayoutReferences to have run, since both layouts are null before it.
     */
    private void checkWhatsAppFilesAvailablility() {
        try {
            if (new File(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA).exists()) {
                mediaFilesLayout.setVisibility(View.VISIBLE);
                memoryManagerLayout.setVisibility(View.VISIBLE);
            } else {
                mediaFilesLayout.setVisibility(View.GONE);
                memoryManagerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
        }
    }

    /**
     * Builds the quick-access grid from QuickAccess usage data. The section starts hidden and is
     * shown only when the settings file exists, quick access is enabled and there are recents; a
     * missing settings file is created instead, and the section stays hidden until the next call,
     * such as the one at the end of the start-up task or the next onResume.
     */
    private void updateQuickAccess() {
        // null means no recents, which hides the grid; the loop below only prints each name with
        // its stored count.
        String[] recents = QuickAccess.calculateRecentsActivity();
        System.out.println("GRID DATA:");
        if (recents != null) {
            for (int i = 0; i < recents.length; i++)
                System.out.println(recents[i] + ":" + QuickAccess.getIntegerPreference(recents[i]));
        }

        try {
            quickAccessLayout.setVisibility(View.GONE);

            if (AppSettingsDatabase.getJsonFile_Availability()) {
                if (AppSettingsDatabase.getIsQuickAccessEnabled()) {
                    if (recents != null) {
                        // The preference is true when the user collapsed the grid, so the header
                        // shows but the grid keeps the state chosen in
                        // expandOrCollapseQuickAccess.
                        if (!SharedPrefs.getBooleanPreference(getApplicationContext(), Constants.QUICKACCESS_SHARED_PREF_BOOLEAN_KEY)) {
                            recentActivitiesGridView.setVisibility(View.VISIBLE);
                        }
                        QuickAccessGridAdapter gridAdapter = new QuickAccessGridAdapter(HomeActivity.this, recents);
                        recentActivitiesGridView.setAdapter(gridAdapter);
                        quickAccessLayout.setVisibility(View.VISIBLE);
                    } else {
                        quickAccessLayout.setVisibility(View.GONE);
                        recentActivitiesGridView.setVisibility(View.GONE);
                    }
                } else {
                    quickAccessLayout.setVisibility(View.GONE);
                }
            } else {
                AppSettingsDatabase.createJsonFile();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a quick-access tile by its label to the same opener a dashboard card uses, so
     * logging, usage counting and the ad step behave the same way; a label matching none of the
     * constants does nothing.
     */
    public void openActivityFromRecents(String fromwhichActivity, View view) {

        if (Constants.BROADCASTER_ACTIVITY_LABEL.equals(fromwhichActivity)) {
            openBroadcaster(view);
        } else if (Constants.QUICKACCESS_DP_EDITOR_Activity.equals(fromwhichActivity)) {
            openDP_Editor(view);
        } else if (Constants.QUICKACCESS_INSTA_DOWNLOADER_Activity.equals(fromwhichActivity)) {
            goToInstaDownloader(view);
        } else if (Constants.QUICKACCESS_MEMORY_MANAGER_Activity.equals(fromwhichActivity)) {
            goToMemoryManager(view);
        } else if (Constants.QUICKACCESS_MY_FILES_Activity.equals(fromwhichActivity)) {
            openMyFiles(view);
        } else if (Constants.QUICKACCESS_PHOTO_EDITOR_Activity.equals(fromwhichActivity)) {
            openPhotoEditor(view);
        } else if (Constants.QUICKACCESS_STICKER_MAKER_Activity.equals(fromwhichActivity)) {
            openStickerMaker(view);
        } else if (Constants.QUICKACCESS_VIDEO_TRIMMER_Activity.equals(fromwhichActivity)) {
            openVideoTrimmer(view);
        } else if (Constants.QUICKACCESS_WHATSAPP_STATUS_Activity.equals(fromwhichActivity)) {
            onRecentStories(view);
        }

    }

    /**
     * Creates the temp directory when missing. mkdir makes only the last path element and its
     * result is ignored; it runs inside the start-up task after initializeAppFolders.
     */
    private void createNecessaryFolders() {
        File root = new File(Constants.TEMP_DIRECTORY_PATH);
        if (!root.exists()) {
            root.mkdir();
        }
    }

    /**
     * Binds every view field and sets up the toolbar, drawer toggle and banner ad. It must run
     * before anything touches these fields, and it also starts the entry animations, so calling it
     * again replays them.
     */
    public void updateLayoutReferences() {

        recentStoriesCount = findViewById(R.id.recent_stories_count);

        photos_count_TV = findViewById(R.id.photos_count_TV);
        videos_count_TV = findViewById(R.id.videos_count_TV);
        stickers_count_TV = findViewById(R.id.stickers_count_TV);
        voice_count_TV = findViewById(R.id.voice_notes_count_TV);
        gif_count_TV = findViewById(R.id.gif_count_TV);
        documents_count_TV = findViewById(R.id.documents_count_TV);
        audio_count_TV = findViewById(R.id.audio_count_TV);
        memory_guage = findViewById(R.id.gauge);

        total_Media_Size_TV = findViewById(R.id.total_Media_Size_TV);
        total_Media_Size_Range_TV = findViewById(R.id.total_Media_Size_Range_TV);

        cardWhatsAppStatus = findViewById(R.id.cardWhatsAppStatus);
        cardBroadcaster = findViewById(R.id.cardBroadcaster);
        cardStickerMaker = findViewById(R.id.cardStickerMaker);
        cardVideoTrimmer = findViewById(R.id.cardVideoTrimmer);
        cardPhotoEditor = findViewById(R.id.cardPhotoEditor);
        cardDpEditor = findViewById(R.id.cardDpEditor);
        cardInstaDownloader = findViewById(R.id.cardInstaDownloader);
        cardMyFiles = findViewById(R.id.cardMyFiles);
        cardMemoryManager = findViewById(R.id.cardMemoryManager);

        contentLayout = findViewById(R.id.contentLayout);
        // Slides the whole content up from 300 pixels below its place over 500 ms.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 300, 0);
        animate.setDuration(500);
        contentLayout.setAnimation(animate);
        // animateCards uses the card fields bound just above, so it cannot move earlier.
        animateCards();

        //Quick Access
        recentActivitiesGridView = findViewById(R.id.recents_gridview);
        expandOrCollapseQuickAccess = findViewById(R.id.expandOrCollapseQuickAccess);
        quickAccessLayout = findViewById(R.id.quickAccessLayout);

        //Media Files
        mediaFilesLayout = findViewById(R.id.mediaFilesLayout);

        //Memory Manager
        memoryManagerLayout = findViewById(R.id.memoryManagerLayout);

        //Navigation Drawer
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(HomeActivity.this);

        //Banner ad's
        bannerAd1 = findViewById(R.id.bannerAd1);
        AdmobHelper.showBannerAd(bannerAd1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
    }

    /**
     * Staggers the cards: seven are hidden first so they don't appear before their turn, then each
     * pair fades in while rising 10 dp over 150 ms, and the onStop of one card in each pair
     * reveals and animates the next pair. The order is status and broadcaster, sticker maker and
     * video trimmer, photo editor and DP editor, Insta downloader and my files, then memory
     * manager alone, so a full run takes five steps of 150 ms, about 750 ms.
     */
    private void animateCards() {
        cardStickerMaker.setVisibility(View.GONE);
        cardVideoTrimmer.setVisibility(View.GONE);
        cardPhotoEditor.setVisibility(View.GONE);
        cardDpEditor.setVisibility(View.GONE);
        cardInstaDownloader.setVisibility(View.GONE);
        cardMyFiles.setVisibility(View.GONE);
        cardMemoryManager.setVisibility(View.GONE);

        int duration = 150;
        int translationY = 10;
        // The status card has no onStop; the broadcaster card started right after it carries the
        // chain with the same timing.
        com.github.florent37.viewanimator.ViewAnimator.animate(cardWhatsAppStatus).dp().translationY(translationY, 0).duration(duration).fadeIn().start();

        com.github.florent37.viewanimator.ViewAnimator.animate(cardBroadcaster).
                dp().
                translationY(translationY, 0).
                duration(duration).
                fadeIn().
                onStop(() -> {
                    cardStickerMaker.setVisibility(View.VISIBLE);
                    cardVideoTrimmer.setVisibility(View.VISIBLE);
                    com.github.florent37.viewanimator.ViewAnimator.animate(cardStickerMaker).dp().translationY(translationY, 0).duration(duration).fadeIn().start();
                    com.github.florent37.viewanimator.ViewAnimator.animate(cardVideoTrimmer).
                            dp().
                            translationY(translationY, 0).
                            duration(duration).
                            fadeIn().
                            onStop(() -> {
                                cardPhotoEditor.setVisibility(View.VISIBLE);
                                cardDpEditor.setVisibility(View.VISIBLE);
                                com.github.florent37.viewanimator.ViewAnimator.animate(cardPhotoEditor).dp().translationY(translationY, 0).duration(duration).fadeIn().start();
                                com.github.florent37.viewanimator.ViewAnimator.animate(cardDpEditor).
                                        dp().
                                        translationY(translationY, 0).
                                        duration(duration).
                                        fadeIn().
                                        onStop(() -> {
                                            cardInstaDownloader.setVisibility(View.VISIBLE);
                                            cardMyFiles.setVisibility(View.VISIBLE);
                                            com.github.florent37.viewanimator.ViewAnimator.animate(cardInstaDownloader).dp().translationY(translationY, 0).duration(duration).fadeIn().start();
                                            com.github.florent37.viewanimator.ViewAnimator.animate(cardMyFiles).
                                                    dp().
                                                    translationY(translationY, 0).
                                                    duration(duration).
                                                    fadeIn().
                                                    onStop(() -> {
                                                        cardMemoryManager.setVisibility(View.VISIBLE);
                                                        com.github.florent37.viewanimator.ViewAnimator.animate(cardMemoryManager).dp().translationY(translationY, 0).duration(duration).fadeIn().onStop(() -> {

                                                        }).
                                                                start();
                                                    }).
                                                    start();
                                        }).
                                        start();
                            }).
                            start();
                }).
                start();
    }

    /**
     * Counts recent statuses; the task posts the counting back to the UI thread, as
     * AsyncTask_RecentStoriesCount shows.
     */
    public void updatedStoriesSection() {
        new AsyncTask_RecentStoriesCount().execute();
    }

    /**
     * Starts two independent tasks, total storage and WhatsApp media size, that both write the
     * gauge and the shared caption; they can finish in either order.
     */
    public void updateMemoryManager() {
        getTotalPhoneMemory();
        getWhatsappMediaMemory();
    }

    private void getWhatsappMediaMemory() {
        new AsyncTask_WhatsappMediaStorage().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA);
    }

    private void getTotalPhoneMemory() {
        new AsyncTask_InternalStorage().execute(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Starts seven counter tasks at once, one per media category, each writing only its own label.
     * Photos, videos, GIF, documents and audio then chain a second pass over their Sent subfolder.
     * The try only covers starting the tasks; onPostExecute runs later and has its own handling.
     */
    public void updateFileManager() {

        try {
            getPhotosCount();
            getVideosCount();
            getStickersCount();
            getVoiceCount();
            getGIFCount();
            getDocumentsCount();
            getAudioCount();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            e.printStackTrace();
        }
    }

    /**
     * Each getter passes the absolute path of the received folder; the matching task's
     * onPostExecute appends "/Sent" itself for the second pass.
     */
    private void getAudioCount() {
        new AsyncTaskAudio().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_AUDIO);
    }

    private void getDocumentsCount() {
        new AsyncTaskDocuments().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_DOCUMENTS);
    }

    private void getGIFCount() {
        new AsyncTaskGIF().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_GIF);
    }

    private void getVoiceCount() {
        new AsyncTaskVoice().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_VOICE_NOTES);
    }

    private void getStickersCount() {
        new AsyncTaskStickers().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_STICKERS);
    }

    private void getVideosCount() {
        new AsyncTaskVideos().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_VIDEOS);
    }

    private void getPhotosCount() {
        new AsyncTaskPhotos().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_PHOTOS);
    }

    /**
     * Analytics is logged before the folder check, so taps on a missing category are counted too;
     * the bounce and navigation happen only when the Photos folder exists. ViewFiles_GridView gets
     * the screen title and the absolute folder path as the "title" and "path" extras.
     */
    public void open_Photos(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(964, Constants.MY_FILES_PHOTOS_ACTIVITY_LABEL, Constants.MY_FILES_PHOTOS_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_PHOTOS).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "PHOTOS");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_PHOTOS);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Photos not found", "Photos");
        }
    }

    /**
     * Same pattern as open_Photos for the Videos folder; unlike the feature cards, these category
     * screens skip the ad and the quick-access counter.
     */
    public void open_Videos(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(784, Constants.MY_FILES_VIDEOS_ACTIVITY_LABEL, Constants.MY_FILES_VIDEOS_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_VIDEOS).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "VIDEOS");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_VIDEOS);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Videos not found", "Videos");
        }
    }

    /**
     * Same folder check and extras as the other category openers, for the Stickers folder.
     */
    public void open_Stickers(View view) {

        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(941, Constants.MY_FILES_STICKERS_ACTIVITY_LABEL, Constants.MY_FILES_STICKERS_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_STICKERS).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "STICKERS");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_STICKERS);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Stickers not found", "Stickers");
        }
    }

    /**
     * Opens the voice-notes root, whose audio sits in subfolders as getFolderCountForVoiceNotes
     * expects.
     */
    public void open_VoiceNotes(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(937, Constants.MY_FILES_VOICENOTES_ACTIVITY_LABEL, Constants.MY_FILES_VOICENOTES_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_VOICE_NOTES).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "VOICE NOTES");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_VOICE_NOTES);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp VoiceNotes not found", "Voice Notes");
        }
    }

    /**
     * Same folder check and extras as the other category openers, for the GIF folder.
     */
    public void open_GIF(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(967, Constants.MY_FILES_GIF_ACTIVITY_LABEL, Constants.MY_FILES_GIF_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_GIF).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "GIF");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_GIF);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp GIF not found", "GIF");
        }
    }

    public void open_Audio(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(183, Constants.MY_FILES_AUDIO_ACTIVITY_LABEL, Constants.MY_FILES_AUDIO_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_AUDIO).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "AUDIO");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_AUDIO);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Audio not found", "Audio");
        }
    }

    public void open_Documents(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(459, Constants.MY_FILES_DOCUMENTS_ACTIVITY_LABEL, Constants.MY_FILES_DOCUMENTS_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA_DOCUMENTS).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
            intent.putExtra("title", "DOCUMENTS");
            intent.putExtra("path", Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_DOCUMENTS);
            startActivity(intent);
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Documents not found", "Documents");
        }

    }

    /**
     * Needs the whole WhatsApp Media folder, the same check that shows the memory-manager section.
     * The usage counter is bumped before the ad decision, so a use counts whether the screen opens
     * now or after the ad closes.
     */
    public void goToMemoryManager(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(951, Constants.MEMORY_MANAGER_ACTIVITY_LABEL, Constants.MEMORY_MANAGER_ACTIVITY_LABEL);
        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_MEDIA).exists()) {
            ClickEffectBouncer.animate(getApplicationContext(), view);
            QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_MEMORY_MANAGER_Activity);
            // true means an ad is on screen and navigation waits for onAdClosed; false means no ad
            // was due or ready, and the screen opens immediately.
            if (showIntertitialAd()) {
                classToBeCalledAfterAdClose = Memory_Manager.class;
            } else {
                Intent intent = new Intent(HomeActivity.this, Memory_Manager.class);
                startActivity(intent);
            }
        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp Media not found", "Media");
        }

    }

    /**
     * Feature opener without a folder check: log, bounce, count the use, then open now or after
     * the ad.
     */
    public void openPhotoEditor(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(987, Constants.PHOTO_EDITOR_ACTIVITY_LABEL, Constants.PHOTO_EDITOR_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_PHOTO_EDITOR_Activity);
        if (showIntertitialAd()) {
            classToBeCalledAfterAdClose = EditImageActivity.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, EditImageActivity.class);
            startActivity(intent);
        }
    }

    public void openStickerMaker(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(963, Constants.STICKER_MAKER_ACTIVITY_LABEL, Constants.STICKER_MAKER_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_STICKER_MAKER_Activity);
        if (showIntertitialAd()) {
            classToBeCalledAfterAdClose = StickerPackListActivity.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, StickerPackListActivity.class);
            startActivity(intent);
        }
    }

    public void openDP_Editor(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(141, Constants.DP_EDITOR_ACTIVITY_LABEL, Constants.DP_EDITOR_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_DP_EDITOR_Activity);
        if (showIntertitialAd()) {
            classToBeCalledAfterAdClose = Dp_Editor.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, Dp_Editor.class);
            startActivity(intent);
        }
    }

    public void goToInstaDownloader(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(980, Constants.INSTA_DOWNLOADER_ACTIVITY_LABEL, Constants.INSTA_DOWNLOADER_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_INSTA_DOWNLOADER_Activity);
        if (showIntertitialAd()) {
            // The ad path starts this screen later through openActivityAfterAdClosed, without the
            // scene transition.
            classToBeCalledAfterAdClose = Insta_Downloader.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, Insta_Downloader.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shared-element transition from the gauge view under the name "insta_transition";
                // the target screen needs a view with the same transition name for the element to
                // carry across. Below Lollipop it starts plainly.
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(HomeActivity.this, memory_guage, "insta_transition").toBundle());
            } else {
                startActivity(intent);
            }
        }

    }

    public void openBroadcaster(View view) {
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(954, Constants.BROADCASTER_ACTIVITY_LABEL, Constants.BROADCASTER_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_BROADCASTER_Activity);
        if (showIntertitialAd()) {
            classToBeCalledAfterAdClose = Broadcaster.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, Broadcaster.class);
            startActivity(intent);
        }
    }

    /**
     * Called by the interstitial's onAdClosed. A stored class other than WhatsappStories is
     * started directly, and a start failure is only printed; with nothing stored it shows a
     * generic toast.
     */
    public void openActivityAfterAdClosed() {
        System.out.println("Ad closed");
        if (classToBeCalledAfterAdClose == WhatsappStories.class) {
            // The statuses go through the permission check, which gathers them in recent mode.
            requestStoragePermission();
        } else if (classToBeCalledAfterAdClose != null) {

            try {
                startActivity(new Intent(HomeActivity.this, classToBeCalledAfterAdClose));
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Opening " + classToBeCalledAfterAdClose);
        } else {
            System.out.println("Can't open " + classToBeCalledAfterAdClose);
            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    public void openSettings(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(HomeActivity.this, Settings.class);
        startActivity(intent);
    }

    /**
     * Toggles the grid and records the choice: true under QUICKACCESS_SHARED_PREF_BOOLEAN_KEY
     * means collapsed, which updateQuickAccess honours on later refreshes. The arrow turns to 270
     * degrees when collapsed and 90 when expanded.
     */
    public void expandOrCollapseQuickAccess(View view) {
        if (recentActivitiesGridView.getVisibility() == View.VISIBLE) {
            recentActivitiesGridView.setVisibility(View.GONE);
            expandOrCollapseQuickAccess.setRotation(270);
            SharedPrefs.setBooleanPreference(getApplicationContext(), Constants.QUICKACCESS_SHARED_PREF_BOOLEAN_KEY, true);
        } else {
            recentActivitiesGridView.setVisibility(View.VISIBLE);
            expandOrCollapseQuickAccess.setRotation(90);
            SharedPrefs.setBooleanPreference(getApplicationContext(), Constants.QUICKACCESS_SHARED_PREF_BOOLEAN_KEY, false);
        }
    }

    public static long bytesToMB(long bytes) {
        return bytes / MB;
    }

    /**
     * Formats a byte count in one of three steps, using integer division and comma grouping. Below
     * 1024 the number has no unit: 512 gives "512". Below 1024² it is KB: 1536 / 1024 = 1 gives
     * "1KB". Otherwise it is MB: 2,000,000,000 / 1,048,576 = 1907 gives "1,907MB"; no larger unit
     * is used.
     */
    public static String formatSize(long value) {
        long divider = 1024;
        String size = null;
        if (value < divider) {
            // Return general size
        } else if (value < divider * divider) {
            size = "KB";
            value = value / divider;
        } else {
            size = "MB";
            value = value / (divider * divider);
        }

        StringBuilder buffer = new StringBuilder(Long.toString(value));
        // Group digits in threes with commas
        for (int i = buffer.length() - 3; i > 0; i -= 3) {
            buffer.insert(i, ',');
        }

        if (size != null) {
            buffer.append(size);
        }
        return buffer.toString();
    }

    /**
     * Chooses the unit from the base-1024 logarithm and prints at most one decimal. For 1536,
     * log10(1536) / log10(1024) ≈ 1.06 truncates to group 1, and 1536 / 1024 = 1.5 gives "1.5 KB".
     * Zero and negative sizes return "0".
     */
    public static String getReadableSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Walks the dividers from TB down and formats with the first one the value reaches, so the
     * largest fitting unit wins. 1,572,864 bytes misses TB and GB, reaches 1,048,576 and gives
     * "1.5 MB". Values below 1 return "Empty"; 1 to 1023 use the B divider of 1.
     */
    public static String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1L) return "Empty";
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(long value, long divider, String unit) {
        // The #,##0.# pattern groups thousands and keeps at most one decimal, for example
        // 64,000,000,000 / 1,073,741,824 ≈ 59.6 gives "59.6 GB". DecimalFormat rounds half-even by
        // default and uses the default locale's separators.
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    /**
     * Counts regular files directly inside dir; subfolders and their contents are not counted. A
     * missing folder, or a listing for which listFiles returns null, gives 0.
     */
    public static long getFolderCount(File dir) {

        long count = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts .opus names one level down: each entry that lists as a directory adds the number of
     * its names ending in .opus, in any letter case. Files lying directly in dir are skipped
     * because listFiles returns null for them. Subfolders holding 3 and 4 .opus files give 7.
     */
    public static long getFolderCountForVoiceNotes(File dir) {

        long count = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.listFiles() != null) {
                        String[] voiceNotes = file.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                System.out.println("Voice note : " + name);
                                return name.toLowerCase().endsWith(".opus");
                            }
                        });
                        count = count + voiceNotes.length;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same count as getFolderCount: only direct regular files, so the Sent subfolder is left out
     * and the documents and audio tasks count it in a separate pass.
     */
    public static long getFolderCountForDocumentsAudio(File dir) {

        long count = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts direct files whose names end in .jpg, .png, .jpeg, .webp or .mp4. The match is
     * case-sensitive, so "IMG.JPG" is not counted, and files with any other ending are skipped.
     * Subfolders such as Sent are not entered, which is why the two-pass tasks count them
     * separately.
     */
    public static long getFolderCountForPhotosVideosGifStickers(File dir) {

        long count = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".webp") || file.getName().endsWith(".mp4")) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Sums file lengths recursively, so every subfolder counts, Sent folders and hidden folders
     * included. Missing folders and directories that cannot be listed add 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else
                        size += getFolderSize(file);
                }
            }
        }
        return size;
    }

    /**
     * Sets pixel margins only when the view's layout params support margins; other views are left
     * unchanged. requestLayout makes the new margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Counts .jpg, .gif and .mp4 names in the statuses folder and writes the badge. It touches a
     * view, so it must run on the UI thread, which AsyncTask_RecentStoriesCount ensures. If the
     * folder is missing, the badge keeps its previous text.
     */
    private void getRecentStoriesCount() {
        int count = 0;
        File destination = new File(Environment.getExternalStorageDirectory().toString() + WHATSAPP_STATUSES_LOCATION);
        if (destination.exists()) {

            File[] files = destination.listFiles();
            if (files != null) {

                for (File file : files) {

                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {

                        count = count + 1;
                    }
                }
            }

            // Above 30 the badge shows five fewer with a plus, so 40 matching files give "35+".
            // From 1 to 30 it shows the count with a plus, so 12 gives "12+", and 0 gives "Empty".
            if (count > 30) {
                try
                {
                    count = count - 5;
                    recentStoriesCount.setText(count + "+");
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            } else if (count != 0) {
                recentStoriesCount.setText(count + "+");
            } else if (count == 0) {
                recentStoriesCount.setText("Empty");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer. Otherwise the first press arms isBackPressed
        // and shows a toast, and a press while it is armed calls finishAffinity, which finishes
        // this activity and those below it in the same task.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (!isBackPressed) {
                isBackPressed = true;
                Toast.makeText(getApplicationContext(), "Press again to close Toolkit", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    finishAffinity();
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles only the share item, then still passes every item on to super.
        if (id == R.id.share_actionbar) {
            shareApp();
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Website, privacy, help center and FAQ items open their URLs through BrowserHelper; my
        // files and settings start screens; share builds a chooser. Every item then closes the
        // drawer, and returning true marks the item as handled.
        if (id == R.id.nav_crado) {
            new BrowserHelper(HomeActivity.this).openUrl(Constants.CRADO_WEBSITE_URL);

        } else if (id == R.id.nav_privacy) {
            new BrowserHelper(HomeActivity.this).openUrl(Constants.CRADO_PRIVACY_POLICY_URL);

        } else if (id == R.id.nav_myfiles) {
            try {
                // Same extras as openMyFiles, but without the analytics event and usage counter.
                Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
                intent.putExtra("title", "MY FILES");
                intent.putExtra("path", Constants.ROOT_DIRECTORY);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(HomeActivity.this, Settings.class));

        } else if (id == R.id.nav_helpcenter) {
            new BrowserHelper(HomeActivity.this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_URL);

        } else if (id == R.id.nav_faqs) {
            new BrowserHelper(HomeActivity.this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_FAQ_URL);

        } else if (id == R.id.nav_shareapp) {
            Toast.makeText(getApplicationContext(), "Preparing to share...", Toast.LENGTH_SHORT).show();
            // The banner bitmap is decoded from resources on each share.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.toolkit_for_whatsapp_share_banner);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // insertImage writes the banner into the device's media store on every share, and its
            // URI is sent as the stream. Without storage access it gives null: the text goes alone.
            String banner = MediaStore.Images.Media.insertImage(getContentResolver(), icon, "Title", null);
            if (banner != null) {
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(banner));
            } else {
                share.setType("text/plain");
            }
            // The text always goes along, with a store link built from the prefix and the package
            // name plus the two site URLs as format arguments.
            share.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getString(R.string.suggestYourFriendsText, Constants.PLAYSTORE_LINK_PREFIX + "com.ixravo.toolkit_for_whatsapp", Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_URL, Constants.CRADO_WEBSITE_URL));

            startActivity(Intent.createChooser(share, "Share with your friends"));
        }

        // Looks the drawer up again instead of using the field; both refer to R.id.drawer_layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Reads a content URI's OpenableColumns.SIZE as text from the first row. It returns null when
     * the query gives no cursor, no rows or a null size, and the cursor is closed in finally even
     * when reading throws.
     */
    public static String getSize(Context context, Uri uri) {
        String fileSize = null;
        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                if (!returnCursor.isNull(sizeIndex)) {
                    fileSize = returnCursor.getString(sizeIndex);
                }
            }
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return fileSize;
    }

    /**
     * Opens statuses only when the statuses folder exists. pressedButtonId is set before the ad or
     * permission step because onRequestPermissionsResult and the ad-close path check it later to
     * decide to open the statuses screen.
     */
    public void onRecentStories(View view) {
        // Unlike the other openers, the event id is the tapped view's id.
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(view.getId(), Constants.WHATSAPP_STATUS_ACTIVITY_LABEL, Constants.WHATSAPP_STATUS_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);

        if (new File(Environment.getExternalStorageDirectory() + WHATSAPP_STATUSES_LOCATION).exists()) {
            QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_WHATSAPP_STATUS_Activity);
            pressedButtonId = 1;
            // When an ad is shown, the ad-close callback runs the same permission check and
            // goToRecentStoriesTab.
            if (showIntertitialAd()) {
                classToBeCalledAfterAdClose = WhatsappStories.class;
            } else {
                requestStoragePermission();
            }

        } else {
            new AppNotice(HomeActivity.this).noWhatsAppRelatedFiles("WhatsApp statues not found", "Statuses");
        }

    }

    /**
     * FilesData is filled and switched to "recent" before WhatsappStories starts; this is reached
     * only from the permission flow once storage access is confirmed.
     */
    private void goToRecentStoriesTab() {
        FilesData.scrapWhatsAppFiles();
        FilesData.setRecentOrSaved("recent");
        Intent intent = new Intent(HomeActivity.this, WhatsappStories.class);
        startActivity(intent);
    }

    /**
     * Shares a plain-text store link built from this app's own package name through a chooser.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
    }

    private void requestStoragePermission() {
        // On Android 6.0 and later, it asks for read and write storage when read access is
        // missing, and the answer arrives in onRequestPermissionsResult under code 123. When read
        // is already granted, or below 6.0 where storage permissions come with installation, it
        // goes straight to the statuses screen if that was the pressed button.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, 123);
            } else {
                if (pressedButtonId == 1) {
                    goToRecentStoriesTab();
                }
            }
        } else {
            if (pressedButtonId == 1) {
                goToRecentStoriesTab();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 123 is handled, and only the first result, READ_EXTERNAL_STORAGE, decides. A
        // denial or an empty result, as when the request is interrupted, shows the not-permitted
        // toast.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pressedButtonId == 1) {
                        goToRecentStoriesTab();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.if_not_permitted), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    public void openDrawer(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        // Uses the drawer field bound in updateLayoutReferences.
        drawer.openDrawer(GravityCompat.START);
    }

    public void openVideoTrimmer(View view) {

        // Same feature-opener pattern as the photo editor, for Video_Trimmer.
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(187, Constants.VIDEO_TRIMMER_ACTIVITY_LABEL, Constants.VIDEO_TRIMMER_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_VIDEO_TRIMMER_Activity);
        if (showIntertitialAd()) {
            classToBeCalledAfterAdClose = Video_Trimmer.class;
        } else {
            Intent intent = new Intent(HomeActivity.this, Video_Trimmer.class);
            startActivity(intent);
        }
    }

    public void openMyFiles(View view) {
        // Opens the app's own root directory in the file grid, with no ad step and no WhatsApp
        // folder check.
        new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(852, Constants.MY_FILES_ACTIVITY_LABEL, Constants.MY_FILES_ACTIVITY_LABEL);
        ClickEffectBouncer.animate(getApplicationContext(), view);
        QuickAccess.incrementRecentDataForActivity(Constants.QUICKACCESS_MY_FILES_Activity);
        Intent intent = new Intent(HomeActivity.this, ViewFiles_GridView.class);
        intent.putExtra("title", "MY FILES");
        intent.putExtra("path", Constants.ROOT_DIRECTORY);
        startActivity(intent);
    }

    public void dummy(View view) {
        //should be empty!
    }


    public void followUsOnInstagram(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        gotoCradoInstagramPage();
    }

    public void followUsOnTwitter(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        gotoCradoTwitterPage();
    }

    public void gotoCradoInstagramPage() {
        Intent intent;

        try {
            // getPackageInfo throws when the Instagram app is not installed, which switches to the
            // web profile; otherwise it uses the profile link the app handles.
            getApplicationContext().getPackageManager().getPackageInfo("com.instagram.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exampleapps"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleapps"));
        }

        startActivity(intent);
    }

    public void gotoCradoTwitterPage() {
        Intent intent;

        try {
            // Same installed-app check for Twitter; only the app deep link gets
            // FLAG_ACTIVITY_NEW_TASK. startActivity throws if no installed app handles the chosen
            // link.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + "Exampleapps"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/Exampleapps"));
        }

        startActivity(intent);
    }

    /**
     * Start-up work run once from onCreate. onPreExecute runs on the UI thread, shows the rate-us
     * prompt when due and starts the clipboard service. doInBackground prepares folders and the
     * settings file off the UI thread and posts view work back with runOnUiThread. The result is
     * always null and is not used.
     */
    private class StartHomeActivitiy extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute is already on the UI thread, so runOnUiThread runs this action
            // immediately.
            HomeActivity.this.runOnUiThread(() -> {

                if(SharedPrefs.shouldItShowRateUs(getApplicationContext())) {
            try {
                InAppReviewManager inAppReviewManager = new InAppReviewManager(HomeActivity.this, HomeActivity.this);
                inAppReviewManager.openInAppReviewScreen();
            }
            catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this);
                e.printStackTrace();
            }
            }
            });
            try {
            // A failure to start ClipboardMonitorService is reported, and start-up continues.
            startService(new Intent(HomeActivity.this, ClipboardMonitorService.class));
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this.getApplicationContext());
            }

        }

        @Override
        protected Long doInBackground(String... strings) {

            //Initialize folders
            try {
                new FileUtils().initializeAppFolders();
            }
            catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this.getApplicationContext());
                e.printStackTrace();
            }

            try {
                // The settings file is created after the folders it lives in, and before
                // updateQuickAccess runs at the end of this method, so quick access can appear on
                // first launch.
                if (!AppSettingsDatabase.getJsonFile_Availability()) {
                    AppSettingsDatabase.createJsonFile();
                }
            }
            catch (IOException | JSONException e){
                e.printStackTrace();
            }

            // The counter tasks touch views before and after their work, so they are started from
            // the UI thread.
            HomeActivity.this.runOnUiThread(() -> {
            try {
            updatedStoriesSection();
            updateFileManager();
            updateMemoryManager();
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this.getApplicationContext());
            }
            });

            try {
                // Runs after initializeAppFolders, so the temp folder is made once the app folders
                // have been set up.
                createNecessaryFolders();
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, HomeActivity.this.getApplicationContext());
                e.printStackTrace();
            }

            // Posted after the counters, so quick access refreshes with the settings file this
            // task has just created.
            HomeActivity.this.runOnUiThread(() ->{


                    updateQuickAccess();


            });

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }
    /**
     * Two-pass counter. The first run counts direct files in the Audio folder, shows that number
     * and starts a second run on its Sent subfolder; the second run parses the label back, adds
     * its own count and resets the flag. For example, 20 received then 5 sent show "20" and then
     * "25".
     */
    private class AsyncTaskAudio extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden while counting; the first pass's onPostExecute shows it again.
            audio_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {
            return getFolderCountForDocumentsAudio(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (!Sent_Audio_Calculated) {

                // execute runs the new task's onPreExecute right here, hiding the label, so the
                // lines after it make it visible again with the received count.
                new AsyncTaskAudio().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_AUDIO + "/Sent");
                Sent_Audio_Calculated = true;

                audio_count_TV.setVisibility(View.VISIBLE);
                audio_count_TV.setText(String.valueOf(aLong));
            } else {
                Long sentItems = aLong;
                // The label holds the received count written by the first pass, so nothing else
                // may change it between the passes.
                Long receivedItems = Long.valueOf((audio_count_TV.getText().toString()));
                Long total = receivedItems + sentItems;
                audio_count_TV.setText(String.valueOf(total));
                // Resetting lets a later run start again from a received pass.
                Sent_Audio_Calculated = false;
            }
        }
    }

    /**
     * Same two passes as AsyncTaskAudio over the Documents folder and its Sent subfolder; a label
     * that cannot be parsed is reported instead of thrown.
     */
    private class AsyncTaskDocuments extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            documents_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {
            return getFolderCountForDocumentsAudio(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            try {
                if (!Sent_Documents_Calculated) {

                    new AsyncTaskDocuments().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_DOCUMENTS + "/Sent");
                    Sent_Documents_Calculated = true;

                    documents_count_TV.setVisibility(View.VISIBLE);
                    documents_count_TV.setText(String.valueOf(aLong));
                } else {
                    Long sentItems = aLong;
                    Long receivedItems = Long.valueOf((documents_count_TV.getText().toString()));
                    Long total = receivedItems + sentItems;
                    documents_count_TV.setText(String.valueOf(total));
                    Sent_Documents_Calculated = false;
                }
            }
            catch (NumberFormatException e)
            {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
            }
        }
    }
    /**
     * Single pass: getFolderCountForVoiceNotes already counts across the folder's subfolders, so
     * no Sent pass follows.
     */
    private class AsyncTaskVoice extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            voice_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {

            return getFolderCountForVoiceNotes(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            voice_count_TV.setVisibility(View.VISIBLE);
            voice_count_TV.setText(String.valueOf(aLong));
        }
    }
    /**
     * Two passes like the video counter, matching names by the same extension list used for photos
     * and videos.
     */
    private class AsyncTaskGIF extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gif_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {
            return getFolderCountForPhotosVideosGifStickers(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            try {
                if (!Sent_GIF_Calculated) {

                    new AsyncTaskGIF().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_GIF + "/Sent");
                    Sent_GIF_Calculated = true;

                    gif_count_TV.setVisibility(View.VISIBLE);
                    gif_count_TV.setText(String.valueOf(aLong));
                } else {
                    Long sentItems = aLong;
                    Long receivedItems = Long.valueOf((gif_count_TV.getText().toString()));
                    Long total = receivedItems + sentItems;
                    gif_count_TV.setText(String.valueOf(total));
                    Sent_GIF_Calculated = false;
                }
            }
            catch (NumberFormatException e)
            {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
            }
        }
    }
    /**
     * Single pass over the Stickers folder with the media-extension filter; unlike photos and
     * videos, no Sent subfolder is added.
     */
    private class AsyncTaskStickers extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stickers_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {

            return getFolderCountForPhotosVideosGifStickers(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            stickers_count_TV.setVisibility(View.VISIBLE);
            stickers_count_TV.setText(String.valueOf(aLong));
        }
    }
    /**
     * Two-pass counter over the Videos folder and its Sent subfolder, both filtered by media
     * extension.
     */
    private class AsyncTaskVideos extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videos_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {

            return getFolderCountForPhotosVideosGifStickers(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            try {
                if (!Sent_Videos_Calculated) {

                    new AsyncTaskVideos().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_VIDEOS + "/Sent");
                    Sent_Videos_Calculated = true;

                    videos_count_TV.setVisibility(View.VISIBLE);
                    videos_count_TV.setText(String.valueOf(aLong));
                } else {
                    Long sentItems = aLong;
                    Long receivedItems = Long.valueOf((videos_count_TV.getText().toString()));
                    Long total = receivedItems + sentItems;
                    videos_count_TV.setText(String.valueOf(total));
                    Sent_Videos_Calculated = false;
                }
            }
            catch (NumberFormatException e)
            {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
            }
        }
    }
    /**
     * Two-pass counter for Photos; here only the sent pass sits inside the NumberFormatException
     * guard. For example, 120 received then 30 sent show "120" and then "150".
     */
    private class AsyncTaskPhotos extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            photos_count_TV.setVisibility(View.GONE);
        }

        @Override
        protected Long doInBackground(String... strings) {

            return getFolderCountForPhotosVideosGifStickers(new File(strings[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (!Sent_Photos_Calculated) {
                System.out.println("Whatsapp Received Photos count: " + aLong);
                new AsyncTaskPhotos().execute(Environment.getExternalStorageDirectory().toString() + WHATSAPP_MEDIA_PHOTOS + "/Sent");
                Sent_Photos_Calculated = true;
                photos_count_TV.setVisibility(View.VISIBLE);
                photos_count_TV.setText(String.valueOf(aLong));
            } else {
                try {
                    System.out.println("Whatsapp sent Photos count: " + aLong);
                    Long sentItems = aLong;
                    Long receivedItems = Long.valueOf((photos_count_TV.getText().toString()));
                    Long total = receivedItems + sentItems;
                    photos_count_TV.setText(String.valueOf(total));
                    Sent_Photos_Calculated = false;
                }
                catch (NumberFormatException e)
                {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Measures the data directory's partition with StatFs, then sets the gauge's range and the
     * storage half of the caption.
     */
    private class AsyncTask_InternalStorage extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            long totalDiskSize = 0;
            StatFs statFs = null;

            statFs = new StatFs(Environment.getDataDirectory().getPath());

            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();

            // Total size is block count times block size, with both widened to long so large
            // partitions don't overflow int. 15,625,000 blocks of 4096 bytes give 64,000,000,000
            // bytes, shown as "59.6 GB" with a gauge end value of 61,035 MB.
            totalDiskSize = totalBlocks * blockSize;

            return totalDiskSize;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // The start is zero, so the needle position is media MB out of total MB.
            memory_guage.setStartValue(0);
            int value = (int) bytesToMB(aLong); // total storage in MB as the gauge's end value
            memory_guage.setEndValue(value);
            TOTAL_STORAGE_SIZE = convertToStringRepresentation(aLong);
            total_Media_Size_Range_TV.setText(TOTAL_MEDIA_SIZE + " / " + TOTAL_STORAGE_SIZE);

        }
    }

    /**
     * Sizes the whole WhatsApp Media tree recursively off the UI thread; the gauge value uses
     * whole MB while the labels use the one-decimal format.
     */
    private class AsyncTask_WhatsappMediaStorage extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... filePath) {
            return getFolderSize(new File(filePath[0]));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            int value = (int) bytesToMB(aLong); // media size in MB as the gauge's value
            memory_guage.setValue(value);
            total_Media_Size_TV.setText(convertToStringRepresentation(aLong));
            TOTAL_MEDIA_SIZE = convertToStringRepresentation(aLong);
            // Rewrites the caption with both halves; if the storage task has not finished yet, the
            // right side is still empty.
            total_Media_Size_Range_TV.setText(TOTAL_MEDIA_SIZE + " / " + TOTAL_STORAGE_SIZE);
        }
    }

    /**
     * Does no work in the background: doInBackground only posts getRecentStoriesCount to the UI
     * thread, so the folder listing runs on the main thread.
     */
    private class AsyncTask_RecentStoriesCount extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getRecentStoriesCount();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
        }
    }

    /**
     * Creates a fresh interstitial, starts loading it and attaches the close listener. It runs
     * from onCreate and again from showIntertitialAd whenever no ad is ready, so a later tap can
     * find a loaded one.
     */
    public void loadAndInitializeInterstitialAds(Context context) {
        new FirebaseAnalyticsHelper(context).logEvent(111, Constants.INTERSITIAL_AD_LOAD, Constants.INTERSITIAL_AD_LOAD);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitialAdsAppId));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        setListener();
    }

    /**
     * Only onAdClosed acts: it hands navigation to openActivityAfterAdClosed, which opens whatever
     * class the last opener stored.
     */
    private void setListener() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                openActivityAfterAdClosed();
            }
        });
    }

    /**
     * Returns true only when SharedPrefs says an ad is due and one is already loaded, after
     * calling show(); callers then store their target instead of navigating. When an ad is due but
     * not loaded, it logs a miss, starts a new load and returns false, so the caller navigates at
     * once. When no ad is due, it returns false without loading.
     */
    public boolean showIntertitialAd() {
        if (SharedPrefs.shouldItShowIntertitialAd(HomeActivity.this)) {
            if (mInterstitialAd.isLoaded()) {
                new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(111, Constants.INTERSITIAL_AD_SHOW, Constants.INTERSITIAL_AD_SHOW);
                mInterstitialAd.show();
                return true;
            } else {
                new FirebaseAnalyticsHelper(HomeActivity.this).logEvent(112, Constants.INTERSITIAL_AD_MISSED, Constants.INTERSITIAL_AD_MISSED);
                loadAndInitializeInterstitialAds(HomeActivity.this);
                return false;
            }
        }
        return false;
    }

}
