/*
 * Runs the Instagram downloader screen: it checks the stored login, downloads the media of a
 * pasted post link using the user's session cookies, and shows recent stories and a story search.
 * onCreate starts ValidateAndStartBgProcess, whose onPostExecute either shows the sign-in sheet or
 * shows the paste-link layout and starts the story, record and user-detail tasks. A download goes
 * from download(View) to download(), then to getDetails for a link already in the local JSON
 * records or to downloadFIle for a new one, and both end in downloadComplete. outPutFiles,
 * FilePath, username, description and profilePicUrl are shared between these tasks and the UI, and
 * each path fills them before downloadComplete reads them. Worker steps mostly hand view changes
 * back to the main thread with runOnUiThread or a main-looper Handler.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.StorySearch.SearchDataHelper;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.StorySearch.StorySuggestions;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments.StoriesFragment;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments.StoriesOverview;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.HtmlParser;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.InstaUtils;
import com.ixravo.toolkit_for_whatsapp.Bottom_Fragment.Instadownloader_download_result;
import com.ixravo.toolkit_for_whatsapp.Bottom_Fragment.Instadownloader_signin;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ActivityTransitionStyle;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FirebaseAnalyticsHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.Widgets.Instructor_Floating_Service;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;
import com.ixravo.toolkit_for_whatsapp.activity.ImageViewerActivity;
import com.ixravo.toolkit_for_whatsapp.activity.VideoViewerActivity;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.google.android.material.navigation.NavigationView;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Insta_Downloader extends AppCompatActivity implements InternetConnectivityListener {

    /**
     * Passed to SearchDataHelper.findSuggestions as the delay value for every query typed into the
     * story search bar, together with a limit of 20 suggestions.
     */
    public static final long FIND_SUGGESTION_SIMULATED_DELAY = 250;

    TextView Opentext, head, desc, clear_text, download_button, paste_text, compress_button, search_button, error_head, error_desc,
            downloaded_head_2, downloaded_desc_2, username_tv, custom_progress_TV, storyRefreshBTN;
    ImageView image_thumbnail_2, user_profile_picImage;
    AVLoadingIndicatorView download_avi;
    /**
     * Path of the first file of the current post, either just downloaded or read back from the
     * records. openViewer picks the video or image viewer from its extension. downloadFIle sets it
     * to null before each run, so a run that saves nothing ends in the error layout instead of
     * reusing an older path.
     */
    public String FilePath;
    String postURL;
    public String downloadMessage, profilePicUrl, username, description;
    /**
     * The most recent downloadFIle started by downloadPost, kept so stopAllAsyncTasks can cancel
     * it when the user leaves the screen.
     */
    downloadFIle downloadTask;
    /**
     * True while the current link is being replayed from the local records. downloadComplete then
     * skips writing a second record for it and resets the flag to false afterwards.
     */
    Boolean isAlreadyAvailable = false;
    CardView downloaded_card_2;
    public ScrollView preloader;
    public EditText link_edit_text;
    RelativeLayout progres_layout, error_layout, stories_layout, no_internet_layout, openInstaBTN;
    LinearLayout paste_url_layout;
    Typeface customFont_B, customFont_L, customFont_M;
    CircularProgressIndicator circularProgress;
    public TextView recent_stories_head;
    private boolean type;
    InternetAvailabilityChecker mInternetAvailabilityChecker;
    private CircleImageView mProfileImage;
    private TextView mUsername, mEmail;
    NavigationView navigationView;
    DrawerLayout drawer;
    String presentUserName;

    TextView no_internet_desc;

    FloatingSearchView floating_story_search_view;
    View stories_mainContent;
    ArrayList<String> details = new ArrayList<String>();
    ArrayList<String> user_details = new ArrayList<String>();
    /**
     * Set by downloadFIle once the response body has been read (true) or has failed to read
     * (false). The download card is only filled when it is true.
     */
    boolean validLink_runtimeValidation = false;
    /**
     * The connection of the page request in progress, kept at activity level so stopAllAsyncTasks
     * can disconnect it and end a read that is still waiting.
     */
    HttpURLConnection httpConn;

    /**
     * Absolute paths of the files of the current post, in download order.
     * downloadImagesInArrayList fills it and getDetails replaces it with stored paths. share,
     * openViewer and the record written by downloadComplete all read it, so it must describe one
     * post at a time.
     */
    public ArrayList<String> outPutFiles = new ArrayList<String>();
    /**
     * Media URLs that HtmlParser.getMediaData found in the post page. They are handed to
     * downloadImagesInArrayList.
     */
    ArrayList<String> array = new ArrayList<String>();
    AlertDialog alertDialog;
    String Storyusername = "";
    String profileImage = "";
    /**
     * When user_id is not empty, refreshStories and fetchStories first load the profile through
     * GetUserInfo, which then loads the stories. When it is empty, they load the stories fragment
     * directly.
     */
    private String user_id = "", database_id = "";
    boolean isStoriesLayoutExpanded = false;

    /**
     * Each bottom sheet is shown at most once at a time. showLogin and downloadComplete create a
     * sheet only while its field is null, and hideAllViews and closeDownloadCompleteBottomFragment
     * dismiss the sheet and null the field again.
     */
    Instadownloader_signin signinBottomFragment = null;
    Instadownloader_download_result downloadCompleteBottomFragment = null;
    /**
     * Set by ValidateAndStartBgProcess when the days since the last login pass the auto sign-out
     * limit. showLogin then adds the auto-logout notice to the sign-in sheet.
     */
    boolean isLoginExpired = false;
    public boolean isSearchDataPopulatedInDataHelper = false;
    /**
     * isDownloading is true from downloadFIle's onPreExecute until its onPostExecute. While it is
     * true, goBack asks for confirmation before leaving.
     */
    boolean isInstaDownload = false, isDownloading = false;

    String fileName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_downloader);

        // Installed before any setup so that uncaught exceptions raised later in this process are
        // handed to CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        try {
            setTheme();
            // initViews must run before ValidateAndStartBgProcess starts, because that task's
            // onPostExecute changes the visibility of the views found there. An exception anywhere
            // in this block is written to a crash report and does not end the activity.
            initViews();
            createDirectory();
            new ValidateAndStartBgProcess().execute();

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

    /**
     * Shows the search bar with an empty query and input focus, then forces the soft keyboard
     * open. onFocusCleared hides the bar again once focus leaves it.
     */
    public void openStoriesSearchLayout(View view) {
        floating_story_search_view.setVisibility(View.VISIBLE);
        floating_story_search_view.setSearchText("");
        floating_story_search_view.setSearchFocused(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Opens the feature's help page through BrowserHelper at the address kept in Constants.
     */
    public void openInstadownloaderInfo(View view) {
        BrowserHelper browserHelper = new BrowserHelper(this);
        browserHelper.openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_INSTADOWNLOADER);
    }

    /**
     * Handles a download requested from another screen through the global Constants flag. The flag
     * is cleared first, so a repeat call does nothing until the flag is set again. It pastes the
     * clipboard link with a null view and then clicks download_button, so the button's own click
     * handler does the rest.
     */
    private void performInstantDownload() {
        if (Constants.isInstantDownload) {
            Constants.isInstantDownload = false;
            Toast.makeText(getApplicationContext(), "Preparing to download...", Toast.LENGTH_SHORT).show();
            pasteFromClipboard(null);
            download_button.performClick();
        }
    }

    /**
     * Switches the status bar to dark icons. setSystemUiVisibility replaces every other system UI
     * flag on the decor view with this single one.
     */
    public void setTheme() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Finds the views, applies the bundled fonts, pre-fills the link box from the clipboard and
     * registers for connectivity changes. It also builds the story search bar, hidden until
     * openStoriesSearchLayout shows it.
     */
    private void initViews() {
        head = findViewById(R.id.head);

        customFont_B = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        customFont_L = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
        customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");

        head.setTypeface(customFont_B);

        username_tv = findViewById(R.id.username_tv);
        username_tv.setTypeface(customFont_L);
        circularProgress = findViewById(R.id.circular_progress);

        custom_progress_TV = findViewById(R.id.custom_progress_TV);
        custom_progress_TV.setTypeface(customFont_B);

        progres_layout = findViewById(R.id.progres_layout);
        paste_url_layout = findViewById(R.id.paste_url_layout);

        downloaded_head_2 = findViewById(R.id.downloaded_head_2);
        downloaded_head_2.setTypeface(customFont_B);

        downloaded_desc_2 = findViewById(R.id.downloaded_desc_2);

        downloaded_card_2 = findViewById(R.id.downloaded_card_2);

        link_edit_text = findViewById(R.id.link_edit_text);

        error_layout = findViewById(R.id.error_layout);
        error_head = findViewById(R.id.error_head);
        error_desc = findViewById(R.id.error_desc);
        error_head.setTypeface(customFont_L);
        desc = findViewById(R.id.desc);
        no_internet_desc = findViewById(R.id.no_internet_desc);
        no_internet_desc.setTypeface(customFont_M);
        no_internet_layout = findViewById(R.id.no_internet_layout);
        clear_text = findViewById(R.id.clear_text);
        clear_text.setTypeface(customFont_M);
        paste_text = findViewById(R.id.paste_text);
        paste_text.setTypeface(customFont_M);

        Opentext = findViewById(R.id.Opentext);
        Opentext.setTypeface(customFont_M);

        image_thumbnail_2 = findViewById(R.id.image_thumbnail_2);
        download_avi = findViewById(R.id.download_avi);
        download_avi.show();
        download_button = findViewById(R.id.download_button);
        user_profile_picImage = findViewById(R.id.user_profile_picImage);

        preloader = findViewById(R.id.preloader);

        recent_stories_head = findViewById(R.id.recent_stories_head);
        recent_stories_head.setTypeface(customFont_M);
        stories_layout = findViewById(R.id.stories_layout);
        storyRefreshBTN = findViewById(R.id.storyRefreshBTN);
        stories_mainContent = findViewById(R.id.stories_mainContent);
        openInstaBTN = findViewById(R.id.openInstaBTN);

        compress_button = findViewById(R.id.compress_button);
        search_button = findViewById(R.id.search_button);

        // The circular indicator counts up to 100, which matches the percent values published by
        // downloadImagesInArrayList.
        circularProgress.setMaxProgress(100);

        ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // The link box is pre-filled only when the clipboard text contains one of the two
        // Instagram address prefixes. Any other clipboard content is left alone, so the user can
        // still paste by hand.
        if (clipBoard.getText() != null) {
            if (clipBoard.getText().toString().contains("https://www.instagram.com/") || clipBoard.getText().toString().contains("https://i.instagram.com/")) {
                postURL = clipBoard.getText().toString();
                link_edit_text.setText(postURL);
            }
        }
        // Registering this activity as a listener makes the checker call
        // onInternetConnectivityChanged whenever the network state changes.
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);

        floating_story_search_view = findViewById(R.id.floating_story_search_view);
        floating_story_search_view.setVisibility(View.GONE);
        setup_floating_story_search_view();

        // The caption follows the same test as openInstagram. Without overlay permission on API
        // level M and later, the button only opens Instagram. Otherwise it also starts the
        // floating guide, hence the 'How to use on' text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Opentext.setText("Open");
        } else {
            Opentext.setText("How to use on");
        }
    }

    /**
     * Wires the story search bar: typed text loads matching profiles as suggestions, each row
     * shows its profile picture, and a tapped row opens StoriesOverview for that profile. All
     * three steps read the static maps of SearchDataHelper, keyed by the suggestion body, so the
     * rows on screen and the maps must come from the same search.
     */
    private void setup_floating_story_search_view() {
        floating_story_search_view.setDismissOnOutsideClick(true);
        //get suggestions based on newQuery
        floating_story_search_view.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                // Only the change from a non-empty query to an empty one just clears the list. Any
                // other change, including typing the first character, starts a fresh lookup of up
                // to 20 suggestions with the progress spinner showing.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    floating_story_search_view.clearSuggestions();
                } else {
                    //this shows the top left circular progress
                    floating_story_search_view.showProgress();
                    SearchDataHelper searchDataHelper = new SearchDataHelper();
                    searchDataHelper.findSuggestions(getApplicationContext(), newQuery, 20,
                            FIND_SUGGESTION_SIMULATED_DELAY, new SearchDataHelper.OnFindSuggestionsListener() {

                                @Override
                                public void onResults(List<StorySuggestions> results) {
                                    // A null result keeps the previous suggestions on screen. The
                                    // spinner is hidden in both cases.
                                    if (results != null) {
                                        floating_story_search_view.swapSuggestions(results);
                                    }
                                    //this hides the circular progress
                                    floating_story_search_view.hideProgress();
                                }
                            });
                }
            }
        });

        floating_story_search_view.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                try {
                    textView.setTypeface(customFont_M);
                    textView.setTextColor(Color.parseColor("#000000"));
                    textView.setTextSize(16);
                    // The picture URL is looked up by the suggestion's body text, the same key
                    // that userNames and userId use on click. A body missing from the map gives a
                    // null URL. Any exception while binding is printed, and the row keeps the font
                    // and color set above.
                    if (SearchDataHelper.profilePicUrls != null) {

                        String picUrl = SearchDataHelper.profilePicUrls.get(item.getBody());

                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .circleCrop()
                                .into(leftIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floating_story_search_view.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                System.out.println("searchSuggestion " + searchSuggestion.getBody());

                try {
                    hideKeyboardFrom(getApplicationContext(), floating_story_search_view);
                    floating_story_search_view.setVisibility(View.GONE);

                    System.out.println("username: " + SearchDataHelper.userNames.get(searchSuggestion.getBody()));
                    System.out.println("user_id: " + SearchDataHelper.userId.get(searchSuggestion.getBody()));

                    // The username and user id for the overview sheet are read from the maps
                    // through its arguments. This happens before the maps are cleared below, so
                    // the order of these steps matters.
                    StoriesOverview storiesOverview = new StoriesOverview();
                    Bundle args = new Bundle();
                    args.putString("username", SearchDataHelper.userNames.get(searchSuggestion.getBody()));
                    args.putString("user_id", SearchDataHelper.userId.get(searchSuggestion.getBody()));
                    storiesOverview.setArguments(args);
                    storiesOverview.show(getSupportFragmentManager(), "Story Overview");


                    // Clearing the shared maps after the overview opens means the next search
                    // starts from empty maps. A failure here is only recorded and does not close
                    // the overview that is already shown.
                    try {
                        SearchDataHelper.userId.clear();
                        SearchDataHelper.profilePicUrls.clear();
                        SearchDataHelper.userNames.clear();
                        SearchDataHelper.userObjects.clear();
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
            }

            @Override
            public void onSearchAction(String query) {
            }
        });

        floating_story_search_view.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocusCleared() {
                // Runs when focus leaves the bar, including a tap outside it (enabled by
                // setDismissOnOutsideClick), and hides the whole bar.
                floating_story_search_view.setVisibility(View.GONE);
            }

            @Override
            public void onFocus() {
            }
        });
    }

    //hide soft key keyboard.
    public void hideKeyboardFrom(Context context, View view) {
        // The window token of the given view tells the input method which window's keyboard to
        // close. Callers pass the search bar for this.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Creates the three download folders when they are missing. File.mkdir creates only the last
     * folder of each path, so each parent must already exist for it to succeed.
     */
    private void createDirectory() {
        File directory = new File(Constants.INSTADOWNLOADER_FILES_PATH);
        if (!directory.exists())
            directory.mkdir();

        directory = new File(Constants.INSTADOWNLOADER_STORIES_FILES_PATH);
        if (!directory.exists())
            directory.mkdir();

        directory = new File(Constants.INSTADOWNLOADER_PROPIC_FILES_PATH);
        if (!directory.exists())
            directory.mkdir();
    }

    /**
     * Wraps each saved path in a FileProvider content URI under the authority
     * '<package>.provider', which has to match a provider declared for the app, and sends all the
     * files in one ACTION_SEND_MULTIPLE chooser. With three files, the chooser title reads
     * 'Sharing 3 files..'.
     */
    public void share() {

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (int i = 0; i < outPutFiles.size(); i++) {
            File newFile = new File(outPutFiles.get(i));
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);
            imageUris.add(contentUri);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] mimeTypes = {"image/*", "video/*"};
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(shareIntent, "Sharing " + outPutFiles.size() + " files.."));
    }

    /**
     * Opens the grid view on the download folder, the same target as the 'My Downloads' item in
     * viewProfile and as openViewer for posts with several files.
     */
    public void myDownloads() {
        Intent gridview_activity = new Intent(Insta_Downloader.this, ViewFiles_GridView.class);
        gridview_activity.putExtra("title", "DOWNLOADS");
        gridview_activity.putExtra("path", Constants.INSTADOWNLOADER_FILES_PATH);
        startActivity(gridview_activity);
    }

    public void openInstagram(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        // On API level M and later without overlay permission, it only opens Instagram. Otherwise
        // it first starts Instructor_Floating_Service in Instagram-guide mode, then opens
        // Instagram.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            gotoinstagram();

        } else {
            Intent instructorIntent = new Intent(Insta_Downloader.this, Instructor_Floating_Service.class);
            instructorIntent.putExtra(Instructor_Floating_Service.TYPE_INTENT_KEY, Instructor_Floating_Service.TYPE_INSTAGRAM_INSTRUCTOR);
            startService(instructorIntent);
            gotoinstagram();
        }
    }

    /**
     * Tries the Instagram app first by pinning its package on the intent. If the app is missing,
     * ActivityNotFoundException sends the same web address to any app that can view it.
     */
    public void gotoinstagram() {

        Uri uri = Uri.parse("http://instagram.com");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com")));
        }

    }

    /**
     * Dismisses the result sheet and nulls the field, so the next downloadComplete creates a fresh
     * one. It does nothing when no sheet is open.
     */
    public void closeDownloadCompleteBottomFragment() {
        if (downloadCompleteBottomFragment != null) {
            downloadCompleteBottomFragment.dismiss();
            downloadCompleteBottomFragment = null;
        }
    }

    /**
     * Ends both download paths. It shows the non-cancelable result sheet once and hides the
     * progress and card views. For a fresh download, it stores the link text with outPutFiles,
     * profilePicUrl, username and description, so those fields must be set before the call. If
     * writing the record fails, the error layout appears beside the already open sheet.
     */
    public void downloadComplete(String FilePath) {
        if (downloadCompleteBottomFragment == null) {
            downloadCompleteBottomFragment = new Instadownloader_download_result();
            downloadCompleteBottomFragment.setCancelable(false);
            downloadCompleteBottomFragment.show(getSupportFragmentManager(), downloadCompleteBottomFragment.getTag());
        }

        progres_layout.setVisibility(View.GONE);
        downloaded_card_2.setVisibility(View.GONE);
        if (isAlreadyAvailable == false) {
            try {
                Instadownloader_JSON.new_addRecords(link_edit_text.getText().toString(), outPutFiles, profilePicUrl, username, description);
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                showErrorDiolog();
                System.out.println("Error in addding records: " + e);
            }
        }
        // Reset on every call, so the next link counts as new until download() marks it as already
        // available again.
        isAlreadyAvailable = false;
    }

    /**
     * The link is fetched with the user's session cookies, so its scheme and host must be those of
     * the Instagram web or API address; an Instagram link elsewhere in its text does not count.
     */
    private static boolean isInstagramLink(String link) {
        // The link is trimmed first, so a pasted link with spaces around it still passes. Text
        // without a scheme, such as instagram.com/p/x, has a null scheme, equalsIgnoreCase(null)
        // returns false, and the link is rejected. Scheme and host are compared without regard to
        // letter case.
        Uri uri = Uri.parse(link.trim());
        for (String address : new String[]{Constants.INSTAGRAM_WEB_URL, Constants.INSTAGRAM_API_URL}) {
            Uri trusted = Uri.parse(address);
            if (trusted.getScheme().equalsIgnoreCase(uri.getScheme()) && trusted.getHost().equalsIgnoreCase(uri.getHost()))
                return true;
        }
        return false;
    }

    /**
     * Validates the link and picks a path. Empty text or a link outside the Instagram addresses
     * shows a toast and brings the button back. A link already in the local records is replayed
     * through getDetails. Anything else goes to downloadPost. The analytics event is logged before
     * validation, so every press is counted, including rejected ones.
     */
    public void download() throws JSONException, IOException {


        FirebaseAnalyticsHelper firebaseAnalyticsHelper = new FirebaseAnalyticsHelper(this);

        firebaseAnalyticsHelper.logEvent(789, Constants.INSTA_DOWNLOADER_POST_DOWNLOAD_BUTTON, Constants.INSTA_DOWNLOADER_POST_DOWNLOAD_BUTTON);

        if (link_edit_text.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "Please provide URL", Toast.LENGTH_LONG).show();
            download_button.setVisibility(View.VISIBLE);
        } else if (isInstagramLink(link_edit_text.getText().toString())) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Toggled only while a text field is connected to the input method, so pressing
            // download does not pop the keyboard open when no field holds it.
            if (imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
            // The already-downloaded check runs against the full text of the link box, which is
            // also the key getDetails and downloadComplete use for the record.
            if (Instadownloader_JSON.isAlreadyDownloaded(link_edit_text.getText().toString())) {
                try {
                    System.out.println("Already downloaded link - getting details ");
                    new getDetails().execute();
                    showPasteURLLayout(false);
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    System.out.println("Error while initiating Already Downloaded: " + e);
                    showErrorDiolog();
                    e.printStackTrace();
                }
                // Set after execute() returns. getDetails' onPostExecute is queued on this same
                // thread, so it sees true. The flag keeps downloadComplete from adding a
                // duplicate record.
                isAlreadyAvailable = true;
            } else {
                // Cleared explicitly here so a new link never inherits the flag from a replayed
                // one.
                isAlreadyAvailable = false;
                System.out.println("Not Already downloaded link - downloading ");
                try {
                    downloadPost(link_edit_text.getText().toString());
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    System.out.println("Error while initiating Download: " + e);
                    showErrorDiolog();
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Invalid URL", Toast.LENGTH_LONG).show();
            download_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button before any work, so it cannot start a second download while one is being
     * set up. The rejecting branches in download() make it visible again. Any exception thrown
     * from download() is recorded and shows the error layout.
     */
    public void download(View view) {
        try {
            download_button.setVisibility(View.INVISIBLE);
            download_button.setVisibility(View.GONE);
            download();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            System.out.println("Error while Downloading: " + e);
            showErrorDiolog();
            e.printStackTrace();
        }

    }

    /**
     * Slides the error layout up from 400 px below over 400 ms. It hides the progress layout, the
     * result card and the paste-link views, so the error is the main content left on screen.
     */
    public void showErrorDiolog() {
        error_layout.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(0, 0, 400, 0);
        slide.setDuration(400);
        error_layout.setAnimation(slide);

        progres_layout.setVisibility(View.GONE);
        downloaded_card_2.setVisibility(View.GONE);

        showPasteURLLayout(false);
    }

    /**
     * On reconnect, the preloader shows and the screen is rebuilt for the login state: a logged-in
     * user gets the paste layout, profile row and a fresh story load, otherwise the sign-in sheet
     * appears. On disconnect, the no-internet view appears only if the system also reports no
     * connected active network, and the inputs and search bar are hidden.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            no_internet_layout.setVisibility(View.GONE);
            preloader.setVisibility(View.VISIBLE);
            if (isLoggedIn()) {
                enableDownload();
                getStories();
                username_tv.setVisibility(View.VISIBLE);
                user_profile_picImage.setVisibility(View.VISIBLE);
            } else {
                showLogin();
            }
        } else if (!isConnected()) {
            if (no_internet_layout != null)
                no_internet_layout.setVisibility(View.VISIBLE);

            hideAllViews();
            if (floating_story_search_view != null) {
                floating_story_search_view.setVisibility(View.GONE);
                hideKeyboardFrom(getApplicationContext(), floating_story_search_view);
            }
        }


    }

    /**
     * Hides everything first, so leftover sheets are dismissed and views start from one state,
     * then shows the profile row and the paste layout with its download button.
     */
    private void enableDownload() {

        hideAllViews();
        user_profile_picImage.setVisibility(View.VISIBLE);
        username_tv.setVisibility(View.VISIBLE);
        showPasteURLLayout(true);


    }

    /**
     * Dismisses both bottom sheets and hides the input and stories views. If dismissing the
     * sign-in sheet throws, for example after the activity state was saved, the error is written
     * to a crash report, and the field keeps its old value because the exception comes before the
     * assignment.
     */
    private void hideAllViews() {

        closeDownloadCompleteBottomFragment();
        paste_url_layout.setVisibility(View.GONE);
        progres_layout.setVisibility(View.GONE);
        paste_text.setVisibility(View.GONE);
        clear_text.setVisibility(View.GONE);
        openInstaBTN.setVisibility(View.GONE);
        stories_layout.setVisibility(View.GONE);
        try {
            if (signinBottomFragment != null) {
                signinBottomFragment.dismiss();
                signinBottomFragment = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
    }

    /**
     * The sign-in sheet is created only if none is open. It is non-cancelable, so back presses and
     * outside taps do not close it. The paste layout behind it is hidden, and when
     * ValidateAndStartBgProcess found the login expired, the auto-logout notice is shown too.
     */
    public void showLogin() {
        try {
            if (signinBottomFragment == null) {
                signinBottomFragment = new Instadownloader_signin();
                signinBottomFragment.setCancelable(false);
                signinBottomFragment.show(getSupportFragmentManager(), signinBottomFragment.getTag());
            }
        } catch (IllegalStateException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
        }
        showPasteURLLayout(false);
        if (isLoginExpired) {
            new AppNotice(this).showAutoLogoutPopup();
        }
    }

    /**
     * The stored userid acts as the login marker. A missing value gives false, fewer than four
     * characters gives false (for example '123'), and four or more gives true ('1234').
     * clearSharedPreferences deletes this key, so after a logout the result is false.
     */
    public boolean isLoggedIn() {

        if (SharedPrefs.getStringPreference(App.getAppContext(), "userid") != null) {

            if (SharedPrefs.getStringPreference(App.getAppContext(), "userid").length() < 4) {
                System.out.println("userid: " + SharedPrefs.getStringPreference(App.getAppContext(), "userid"));
                System.out.println("isLoggedIn = False" + " UserID: " + SharedPrefs.getStringPreference(App.getAppContext(), "userid"));
                return false;
            }

            System.out.println("userid: " + SharedPrefs.getStringPreference(App.getAppContext(), "userid"));
            System.out.println("isLoggedIn = True" + " UserID: " + SharedPrefs.getStringPreference(App.getAppContext(), "userid"));
            return true;
        }
        System.out.println("isLoggedIn = False" + " UserID: Not Found");
        return false;

    }

    /**
     * Empties the link box after the tap animation. It does not touch the clipboard or postURL.
     */
    public void clearText(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        link_edit_text.setText("");
    }

    /**
     * Accepts clipboard text only when it contains one of the two Instagram address prefixes, and
     * otherwise shows 'Invalid link'. An empty clipboard shows 'Nothing to paste'. The box is
     * cleared before the new text is set, and postURL keeps the pasted text.
     * performInstantDownload calls this with a null view.
     */
    public void pasteFromClipboard(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipBoard.getPrimaryClip() != null) {
            if (clipBoard.getText().toString().contains("https://www.instagram.com/") || clipBoard.getText().toString().contains("https://i.instagram.com/")) {
                postURL = clipBoard.getText().toString();
                link_edit_text.setText("");
                link_edit_text.setText(clipBoard.getText().toString());
            } else {
                Toast.makeText(getApplicationContext(), "Invalid link", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Nothing to paste", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches return the active network's upstream bandwidth in kbps, divided by 8000 with
     * integer division. For example, 16000 gives '2' and any value below 8000 gives '0'.
     */
    public String getInternetSpeed() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileConnected = mobile.isConnectedOrConnecting();
        wifi.isConnectedOrConnecting();

        if (mobileConnected) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            int downSpeed = nc.getLinkDownstreamBandwidthKbps();
            int upSpeed = nc.getLinkUpstreamBandwidthKbps();
            return String.valueOf(upSpeed / 8000);
        } else {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            int downSpeed = nc.getLinkDownstreamBandwidthKbps();
            int upSpeed = nc.getLinkUpstreamBandwidthKbps();
            return String.valueOf(upSpeed / 8000);
        }

    }

    /**
     * The task is stored in downloadTask before it starts, so stopAllAsyncTasks can reach it even
     * while it is still running.
     */
    private void downloadPost(String urlString) {

        downloadTask = new downloadFIle(urlString);
        downloadTask.execute();
    }


    public void login(View view) {
        loginToIntragram();
    }

    /**
     * Opens the Instagram sign-in activity. After a login, this screen is expected back with the
     * isNewLogin extra that ValidateAndStartBgProcess reads.
     */
    public void loginToIntragram() {
        startActivity(new Intent(Insta_Downloader.this, InstagramOfficalLoginActivity.class));
    }

    /**
     * While a download runs, asks before leaving. Leaving by either path clears the
     * instant-download flag and the static search maps of SearchDataHelper, stops the tasks and
     * moves to HomeActivity with a transition. Choosing Cancel only closes the dialog, and the
     * download carries on.
     */
    public void goBack(View view) {
        if (isDownloading) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Insta_Downloader.this);
            builder.setMessage("Download in progress..\nAre you sure to stop downloading?");
            builder.setCancelable(true);
            builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.isInstantDownload = false;
                    try {
                        SearchDataHelper.userId.clear();
                        SearchDataHelper.profilePicUrls.clear();
                        SearchDataHelper.userNames.clear();
                        SearchDataHelper.userObjects.clear();
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                    stopAllAsyncTasks();
                    (new ActivityTransitionStyle()).animateAndMakeTransition(Insta_Downloader.this, HomeActivity.class);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Constants.isInstantDownload = false;
            try {
                SearchDataHelper.userId.clear();
                SearchDataHelper.profilePicUrls.clear();
                SearchDataHelper.userNames.clear();
                SearchDataHelper.userObjects.clear();
            } catch (Exception e) {

                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            stopAllAsyncTasks();
            (new ActivityTransitionStyle()).animateAndMakeTransition(Insta_Downloader.this, HomeActivity.class);
        }

    }

    public void viewProfile(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        // The dialog index follows this array: 0 opens the profile of presentUserName, 1 logs out,
        // and 2 lists the download folder.
        String[] choice = {"View profile", "Logout", "My Downloads"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Insta_Downloader.this);

        builder.setItems(choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Toast.makeText(getApplicationContext(), "View Profile", Toast.LENGTH_LONG).show();
                    // The '_u' profile address is offered to the Instagram app first. Without the
                    // app, the same address opens in any viewer, and the missing-app error is
                    // still written to a crash report.
                    String url = "https://www.instagram.com/_u/" + presentUserName;
                    Uri uri = Uri.parse(url);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                    instagramIntent.setPackage("com.instagram.android");

                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        e.printStackTrace();
                    }
                } else if (which == 1) {

                    logoutUser();

                } else if (which == 2) {

                    Intent gridview_activity = new Intent(Insta_Downloader.this, ViewFiles_GridView.class);
                    gridview_activity.putExtra("title", "DOWNLOADS");
                    gridview_activity.putExtra("path", Constants.INSTADOWNLOADER_FILES_PATH);
                    startActivity(gridview_activity);
                }

            }
        });

        builder.show();
    }

    /**
     * Deletes the stored session, hides the inputs and the profile row, then shows the sign-in
     * sheet. isLoggedIn returns false from this point on.
     */
    public void logoutUser() {
        System.out.println("Logout Initiated");
        String UserIDInPref = SharedPrefs.getStringPreference(App.getAppContext(), "userid");
        clearSharedPreferences();

        hideAllViews();

        username_tv.setVisibility(View.GONE);
        System.out.println("HIDING");
        user_profile_picImage.setVisibility(View.GONE);
        showLogin();
    }

    /**
     * Removes every stored session value, including cookies, csrf, sessionid and userid.
     * ValidateAndStartBgProcess also calls it from its worker thread when the auto sign-out limit
     * has passed.
     */
    private void clearSharedPreferences() {
        SharedPrefs.deleteSharedPref(this, "cooki");
        SharedPrefs.deleteSharedPref(this, "profile_pic");
        SharedPrefs.deleteSharedPref(this, "csrf");
        SharedPrefs.deleteSharedPref(this, "sessionid");
        SharedPrefs.deleteSharedPref(this, "userid");
        SharedPrefs.deleteSharedPref(this, "token");
        SharedPrefs.deleteSharedPref(this, "isLogin");
        SharedPrefs.deleteSharedPref(this, "user_id");
        SharedPrefs.deleteSharedPref(this, "username");
    }

    /**
     * Shows the current FilePath in a toast and prints outPutFiles and its size to standard
     * output.
     */
    public void trimAndShare(View view) {

        Toast.makeText(getApplicationContext(), "" + FilePath, Toast.LENGTH_LONG).show();
        System.out.println(outPutFiles);
        System.out.println(outPutFiles.size());
    }

    /**
     * Fills the card from username, description and profilePicUrl, which downloadFIle sets just
     * before it posts this call. The progress layout slides in from 900 px below over 200 ms and
     * the card over 400 ms, so the progress appears before the card.
     */
    private void setDownloadCardData() {
        showPasteURLLayout(false);
        progres_layout.setVisibility(View.VISIBLE);
        downloaded_card_2.setVisibility(View.VISIBLE);
        TranslateAnimation slide1 = new TranslateAnimation(0, 0, 900, 0);
        slide1.setDuration(200);
        progres_layout.setAnimation(slide1);

        TranslateAnimation slide2 = new TranslateAnimation(0, 0, 900, 0);
        slide2.setDuration(400);
        downloaded_card_2.setAnimation(slide2);

        downloaded_head_2.setText(username);
        try {
            // unescapeJava turns escape sequences in the parsed caption into real characters, so a
            // backslash followed by n becomes a line break.
            downloaded_desc_2.setText(StringEscapeUtils.unescapeJava(description));
        } catch (RuntimeException e) {
            // A backslash that starts no valid escape, as in "C:\\users", shows the caption as it is.
            downloaded_desc_2.setText(description);
        }
        Glide.with(this).load(profilePicUrl).apply(new RequestOptions().fitCenter()).into(image_thumbnail_2);
    }

    /**
     * Reads the video length in milliseconds with MediaPlayer and releases the player at once.
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, formatted as '2 min, 5 sec'.
     */
    public String getDuration(String videoPath) {
        MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(new File(videoPath)));
        int duration = mp.getDuration();
        mp.release();
        mp = null;
        return String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Picks the viewer from FilePath's extension: '.mp4' opens the video viewer and anything else
     * the image viewer. When the post has more than one file, the grid view of the whole download
     * folder opens instead. Both viewers get saving off and sharing on, and they start with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void openViewer() {
        if (FilePath.endsWith(".mp4")) {
            if (outPutFiles.size() > 1) {
                Intent gridview_activity = new Intent(Insta_Downloader.this, ViewFiles_GridView.class);
                gridview_activity.putExtra("title", "DOWNLOADS");
                gridview_activity.putExtra("path", Constants.INSTADOWNLOADER_FILES_PATH);
                startActivity(gridview_activity);
            } else {

                Intent view_video = new Intent(Insta_Downloader.this, VideoViewerActivity.class);
                view_video.putExtra("path", FilePath);
                view_video.putExtra(VideoViewerActivity.INTENT_KEY_SAVE, false);
                view_video.putExtra(VideoViewerActivity.INTENT_KEY_SHARE, true);
                view_video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(view_video);
            }

        } else {
            if (outPutFiles.size() > 1) {
                Intent gridview_activity = new Intent(Insta_Downloader.this, ViewFiles_GridView.class);
                gridview_activity.putExtra("title", "DOWNLOADS");
                gridview_activity.putExtra("path", Constants.INSTADOWNLOADER_FILES_PATH);
                startActivity(gridview_activity);
            } else {

                Intent view_image = new Intent(Insta_Downloader.this, ImageViewerActivity.class);
                view_image.putExtra("path", FilePath);
                view_image.putExtra(ImageViewerActivity.INTENT_KEY_SAVE, false);
                view_image.putExtra(ImageViewerActivity.INTENT_KEY_SHARE, true);
                view_image.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(view_image);
            }
        }
    }

    /**
     * true shows the link box, its buttons, the download button and the stories. false hides them
     * but leaves download_button as it is, so callers that need it hidden, such as download(View),
     * hide it themselves.
     */
    public void showPasteURLLayout(boolean isToShow) {
        if (isToShow) {
            paste_url_layout.setVisibility(View.VISIBLE);
            clear_text.setVisibility(View.VISIBLE);
            paste_text.setVisibility(View.VISIBLE);
            openInstaBTN.setVisibility(View.VISIBLE);
            download_button.setVisibility(View.VISIBLE);
            stories_layout.setVisibility(View.VISIBLE);
        } else {
            paste_url_layout.setVisibility(View.GONE);
            clear_text.setVisibility(View.GONE);
            paste_text.setVisibility(View.GONE);
            openInstaBTN.setVisibility(View.GONE);
            stories_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }

    /**
     * Replaces whatever is in frame_container with the target fragment, tagged 'fragment' and
     * added to the back stack with a fade. If the commit throws, the stories header switches to
     * its failure state.
     */
    public void changeFragment(Fragment targetFragment) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, targetFragment, "fragment")
                    .addToBackStack(null)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
            hidePreloader(false);
        }
    }


    /**
     * Posts its view changes with runOnUiThread, so worker steps such as populateStoryFragment can
     * call it. true shows the story content with the expand and search buttons. false shows
     * 'Couldn't load stories' with the refresh button.
     */
    public void hidePreloader(boolean stories_found) {
        System.out.println("hidePreloader");
        if (stories_found) {
            runOnUiThread(new Runnable() {
                public void run() {

                    recent_stories_head.setText("Recent stories");
                    preloader.setVisibility(View.GONE);
                    storyRefreshBTN.setVisibility(View.GONE);
                    stories_mainContent.setVisibility(View.VISIBLE);
                    compress_button.setVisibility(View.VISIBLE);
                    search_button.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {

                    recent_stories_head.setText("Couldn't load stories");
                    preloader.setVisibility(View.GONE);
                    storyRefreshBTN.setVisibility(View.VISIBLE);
                    stories_mainContent.setVisibility(View.GONE);
                    compress_button.setVisibility(View.GONE);
                    search_button.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Unlike hidePreloader, this changes the views directly, so it has to be called on the main
     * thread.
     */
    public void noRecentStories() {
        recent_stories_head.setText("No stories found");
        storyRefreshBTN.setVisibility(View.VISIBLE);
        preloader.setVisibility(View.GONE);
        stories_mainContent.setVisibility(View.GONE);
        compress_button.setVisibility(View.GONE);
        search_button.setVisibility(View.GONE);
    }

    /**
     * Shows the preloader and 'Fetching stories', then makes the same choice as fetchStories, but
     * directly on the main thread. A non-empty user_id reloads the profile through GetUserInfo
     * first; otherwise the stories fragment loads at once.
     */
    public void refreshStories(View view) {

        preloader.setVisibility(View.VISIBLE);
        recent_stories_head.setText("Fetching stories");
        storyRefreshBTN.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(user_id)) {
            System.out.println("Getting USER_ID");
            new GetUserInfo(user_id).execute();
        } else {
            System.out.println("LOADING STORIES");
            new populateStoryFragment().execute(new StoriesFragment());
        }
    }

    public void getStories() {
        new fetchStories().execute();
    }

    /**
     * Asks the system for the active network. No active network, or one that is not connected,
     * gives false.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Toggles between the expanded stories view, which slides the title and inputs off screen, and
     * the normal layout. The button icon switches to show what the next tap will do.
     */
    public void expandStoriesView(View view) {

        if (isStoriesLayoutExpanded) {
            isStoriesLayoutExpanded = false;
            compressAnimation();
            compress_button.setBackgroundResource(R.drawable.expand_matt_black);
        } else {
            isStoriesLayoutExpanded = true;
            expandAnimation();
            compress_button.setBackgroundResource(R.drawable.compress_matt_black);
        }
    }

    /**
     * Margins are in raw pixels. A view whose layout params carry no margins is left unchanged.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Moves each upper view up by a different distance, from 2000 px for the title to 1000 px for
     * the Instagram button, all over 300 ms. When paste_text's slide ends, the stories block is
     * anchored below the profile picture with a 230 px top margin and a 25 sp header, and the two
     * buttons get a 25 px top margin.
     */
    private void expandAnimation() {
        ObjectAnimator animation0 = ObjectAnimator.ofFloat(head, "translationY", -2000);
        animation0.setDuration(300);
        animation0.start();

        ObjectAnimator animation1 = ObjectAnimator.ofFloat(desc, "translationY", -1800);
        animation1.setDuration(300);
        animation1.start();

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(paste_url_layout, "translationY", -1600);
        animation2.setDuration(300);
        animation2.start();

        ObjectAnimator animation4 = ObjectAnimator.ofFloat(clear_text, "translationY", -1400);
        animation4.setDuration(300);
        animation4.start();

        ObjectAnimator animation5 = ObjectAnimator.ofFloat(paste_text, "translationY", -1200);
        animation5.setDuration(300);
        animation5.start();

        ObjectAnimator animation6 = ObjectAnimator.ofFloat(openInstaBTN, "translationY", -1000);
        animation6.setDuration(300);
        animation6.start();


        // The listener is added after start() and still receives the end event, because the
        // animation runs over later frames on this thread.
        animation5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stories_layout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.user_profile_picImage);
                stories_layout.setLayoutParams(params);

                setMargins(stories_layout, 0, 230, 0, 0);
                recent_stories_head.setTextSize(25);

                setMargins(compress_button, 0, 25, 0, 0);
                setMargins(search_button, 0, 25, 0, 0);
            }
        });
    }

    /**
     * Undoes expandAnimation in stages. The three small buttons are hidden and slide back first.
     * When clear_text's slide ends, the paste layout, description and title slide back over 300,
     * 200 and 100 ms. When paste_text's slide ends, the buttons reappear and the stories block is
     * anchored below clear_text again, with a 90 px margin, an 18 sp header and zero button
     * margins.
     */
    private void compressAnimation() {

        clear_text.setVisibility(View.INVISIBLE);
        paste_text.setVisibility(View.INVISIBLE);
        openInstaBTN.setVisibility(View.INVISIBLE);
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(head, "translationY", 0);
        animation1.setDuration(100);

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(desc, "translationY", 0);
        animation2.setDuration(200);

        ObjectAnimator animation3 = ObjectAnimator.ofFloat(paste_url_layout, "translationY", 0);
        animation3.setDuration(300);

        ObjectAnimator animation5 = ObjectAnimator.ofFloat(clear_text, "translationY", 0);
        animation5.setDuration(100);

        ObjectAnimator animation6 = ObjectAnimator.ofFloat(paste_text, "translationY", 0);
        animation6.setDuration(100);

        ObjectAnimator animation7 = ObjectAnimator.ofFloat(openInstaBTN, "translationY", 0);
        animation7.setDuration(100);


        animation6.start();
        animation7.start();
        animation5.start();

        animation6.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clear_text.setVisibility(View.VISIBLE);
                paste_text.setVisibility(View.VISIBLE);
                openInstaBTN.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stories_layout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.clear_text);
                stories_layout.setLayoutParams(params);

                setMargins(stories_layout, 0, 90, 0, 0);
                recent_stories_head.setTextSize(18);

                setMargins(compress_button, 0, 0, 0, 0);
                setMargins(search_button, 0, 0, 0, 0);

            }
        });

        animation5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation3.start();
                animation2.start();
                animation1.start();
            }
        });
    }

    public void stopAllAsyncTasks() {
        System.out.println("Stopping BG Process.........");
        try {
            // cancel(true) interrupts the running download's worker, and disconnecting httpConn
            // ends a page read that is still waiting for data.
            if (downloadTask != null)
                downloadTask.cancel(true);
            if (httpConn != null)
                httpConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        (new populateStoryFragment()).cancel(true);
        (new downloadFIle("")).cancel(true);
        ValidateAndStartBgProcess validateAndStartBgProcess = new ValidateAndStartBgProcess();
        if (validateAndStartBgProcess.getStatus() == AsyncTask.Status.RUNNING) {
            System.out.println("Stopping BG Process.........ValidateAndStartBgProcess");
            validateAndStartBgProcess.cancel(true);
        }
        (new updateRecords()).cancel(true);
        (new getDetails()).cancel(true);
        (new getUserDetails()).cancel(true);
        (new GetUserInfo("")).cancel(true);
        (new fetchStories()).cancel(true);
        (new StoriesFragment()).stopAllAsyncTask();
    }

    /**
     * Loads a profile's details from the Instagram API address, saves them to SharedPrefs, and
     * then loads the stories fragment. For user id 42, the request goes to INSTAGRAM_API_URL
     * followed by 'api/v1/users/42/info/'.
     */
    private class GetUserInfo extends AsyncTask<Void, String, String> {
        String url = Constants.INSTAGRAM_API_URL + "api/v1/users/";
        String userid = "";
        String end_url = "/info/";
        String final_url = "";

        public GetUserInfo(String user_id) {
            userid = user_id;

            final_url = url + userid + end_url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(final_url);

            //Handles what is returned from the page
            String responseText = null;

            try {
                // A network failure leaves responseText null, and onPostExecute reports that with
                // the generic error toast.
                responseText = EntityUtils.toString(httpClient.execute(httpGet).getEntity());
            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each missing field is saved as an empty string. A response without a user object
            // saves nothing and loads no stories. JSON that does not parse is only written to a
            // crash report.
            if (result != null) {
                try {
                    final JSONObject rootObject = new JSONObject(result);
                    Log.d("response", rootObject.toString());
                    if (rootObject.has("user")) {
                        JSONObject userObj = rootObject.getJSONObject("user");
                        final String full_name, bio, followes_by, media, follows, username, profile_pic_url;

                        username = (userObj.has("username") ? userObj.getString("username") : "");
                        full_name = (userObj.has("full_name") ? userObj.getString("full_name") : "");
                        profile_pic_url = userObj.has("profile_pic_url") ? userObj.getString("profile_pic_url") : "";
                        followes_by = (userObj.has("follower_count") ? userObj.getString("follower_count") : "");
                        follows = (userObj.has("following_count") ? userObj.getString("following_count") : "");
                        media = (userObj.has("media_count") ? userObj.getString("media_count") : "");
                        bio = (userObj.has("biography") ? userObj.getString("biography") : "");

                        //Saving it SharedPreferences file
                        SharedPrefs.savePref("username", username);
                        SharedPrefs.savePref("profile_pic", profile_pic_url);
                        SharedPrefs.savePref("full_name", full_name);
                        SharedPrefs.savePref("bio", bio);
                        SharedPrefs.savePref("followes_by", followes_by);
                        SharedPrefs.savePref("follows", follows);
                        SharedPrefs.savePref("media", media);

                        // runOnUiThread runs the action at once here, because onPostExecute
                        // already runs on the main thread, where AsyncTask.execute has to be
                        // called.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    new populateStoryFragment().execute(new StoriesFragment());
                                } catch (Exception e) {
                                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.some_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does no network work itself. Its background step uses a main-looper Handler to post the
     * start of GetUserInfo or populateStoryFragment, because AsyncTask.execute has to be called on
     * the main thread.
     */
    private class fetchStories extends AsyncTask<String, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(String... urls) {
            if (!TextUtils.isEmpty(user_id)) {
                System.out.println("Getting USER_ID");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new GetUserInfo(user_id).execute();
                    }
                });
            } else {
                System.out.println("LOADING STORIES");
                populateStoryFragment populateStoryFragment = new populateStoryFragment();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        populateStoryFragment.execute(new StoriesFragment());
                    }
                });
            }

            return null;
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Commits the stories fragment into frame_container from its background step. An
     * IllegalStateException is only recorded. Any other failure also switches the stories header
     * to its failure state through hidePreloader, which posts to the main thread.
     */
    private class populateStoryFragment extends AsyncTask<Fragment, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(Fragment... param) {
            final Fragment targetFragment = param[0];
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, targetFragment, "fragment")
                        .addToBackStack(null)
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            } catch (IllegalStateException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                hidePreloader(false);
            }

            return null;
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the username (arg[0]) and profile image (arg[1]) in the local JSON records, but only
     * when that file exists.
     */
    private class addUserDetails extends AsyncTask<String, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(String... arg) {

            String username = arg[0];
            String profileImage = arg[1];

            try {
                if (Instadownloader_JSON.getJsonFile_Availability() == true) {
                    try {
                        Instadownloader_JSON.addUserDetails(username, profileImage);
                    } catch (JSONException | IOException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                        System.out.println("Erro adding user details");
                        showErrorDiolog();
                    }
                }
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            return null;

        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the saved username (index 0) and picture URL (index 1) in the background, then shows
     * them in the profile row in onPostExecute.
     */
    private class getUserDetails extends AsyncTask<String, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(String... arg) {

            try {
                if (Instadownloader_JSON.getJsonFile_Availability() == true) {
                    try {
                        user_details = Instadownloader_JSON.getUserDetails();
                    } catch (JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                        System.out.println("Erro getting user details");
                        showErrorDiolog();
                    }
                }
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            return null;

        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // A value stored as the text 'null', or an empty name, shows 'Instagram user'.
            // presentUserName still takes the stored value, and viewProfile places it in the
            // profile address.
            if (user_details == null || user_details.get(0).equals("null") || user_details.get(0).isEmpty()) {
                username_tv.setText("Instagram user");
            } else {
                username_tv.setText(user_details.get(0));
            }
            presentUserName = user_details.get(0);
            // The picture is cropped to a circle, with the app's user logo shown until it loads.
            Glide.with(getApplicationContext())
                    .load(user_details.get(1))
                    .apply(new RequestOptions().circleCrop())
                    .placeholder(R.drawable.user_logo).into(user_profile_picImage);
            username_tv.setVisibility(View.VISIBLE);
            user_profile_picImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays a download already in the local records. The background step looks up the stored
     * details for the link text. onPostExecute then sets profilePicUrl (index 1), username (index
     * 2) and description (index 3), reloads the saved file paths and finishes through
     * downloadComplete. An empty path list or a short details list throws in onPostExecute and
     * shows the error layout.
     */
    private class getDetails extends AsyncTask<String, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(String... arg) {
            try {
                if (Instadownloader_JSON.getJsonFile_Availability() == true) {
                    try {
                        details = Instadownloader_JSON.getUrlDetails(link_edit_text.getText().toString());
                    } catch (IOException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showErrorDiolog();
                            }
                        });
                    } catch (JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showErrorDiolog();
                            }
                        });
                        System.out.println("Erro getting url details");
                    }
                }
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                profilePicUrl = details.get(1);
                username = details.get(2);
                description = details.get(3);
                downloadMessage = "Already Downloaded";
                outPutFiles.clear();
                outPutFiles = Instadownloader_JSON.new_getLocalFileDetails(link_edit_text.getText().toString());
                FilePath = outPutFiles.get(0);
                downloadComplete(FilePath);

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                System.out.println("Error in fetched details from JSON: " + e);
                showErrorDiolog();
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity and uses the application context for crash
     * reports. It asks Instadownloader_JSON to update its records, but only when the record file
     * exists.
     */
    private static class updateRecords extends AsyncTask<String, String, Long> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Long doInBackground(String... arg) {
            try {
                if (Instadownloader_JSON.getJsonFile_Availability() == true) {
                    try {
                        Instadownloader_JSON.new_updateRecords();
                    } catch (IOException | JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                        e.printStackTrace();
                    }
                }
            } catch (IOException | JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the post page with the stored session cookies and checks whether the user follows
     * the author. It then either downloads every media item of the post or shows a notice that the
     * author is not followed. onPreExecute resets the shared output fields, doInBackground fills
     * them, and onPostExecute finishes through downloadComplete or the error layout.
     */
    private class downloadFIle extends AsyncTask<String, Integer, String> {

        String urlString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These resets run on the main thread before the worker starts, so paths from an
            // earlier post cannot leak into this result.
            isDownloading = true;
            outPutFiles.clear();
            FilePath = null;
        }

        private downloadFIle(String urlString) {
            this.urlString = urlString;
        }

        @Override
        protected String doInBackground(String... params) {
            type = false;

            try {

                // urlString is the link the user entered. The request sends browser-style headers
                // and the session cookie built below.
                URL url = new URL(urlString);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("accept-encoding", "gzip, deflate, br");
                httpConn.setRequestProperty("x-ig-capabilities", "3w==");
                httpConn.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
                httpConn.setRequestProperty("Accept", "*/*");
                httpConn.setRequestProperty("Referer", "https://www.instagram.com/");
                httpConn.setRequestProperty("authority", "i.instagram.com/");


                // InstaUtils caches the ids. They are loaded from SharedPrefs only when null, so
                // values already held in the cache are used first.
                if (InstaUtils.getUserId() == null)
                    InstaUtils.setUserId(SharedPrefs.getStringPreference(App.getAppContext(), "userid"));

                if (InstaUtils.getSessionid() == null)
                    InstaUtils.setSessionId(SharedPrefs.getStringPreference(App.getAppContext(), "sessionid"));

                // For user id 12345 and session abc, the header reads 'ds_user_id=12345;
                // sessionid=abc;'.
                httpConn.setRequestProperty("Cookie", "ds_user_id=" + InstaUtils.getUserId() +
                        "; sessionid=" + InstaUtils.getSessionid() + ";");
                int responseCode = httpConn.getResponseCode();
                System.out.println("RESPONSE_CODE: " + responseCode);
                Log.d("BEFORE123", "doInBackground: ");

                String html = null;
                // If the body cannot be read, the link box is cleared with an 'Invalid link' toast
                // and html stays null. The parsing steps below then fall into their own error
                // handling.
                try {
                    html = InstaUtils.buildResultString(httpConn);
                    validLink_runtimeValidation = true;
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    System.out.println("Error with link: " + e);
                    validLink_runtimeValidation = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            download_button.setVisibility(View.VISIBLE);
                            link_edit_text.setText("");
                            Toast.makeText(getApplicationContext(), "Invalid link", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                System.out.println("FULL HTML DATA: ");
                // Prints the page to standard output in slices of up to 3000 characters. A null
                // html throws here and shows the error layout.
                try {
                    int chunkSize = 3000;
                    for (int i = 0; i < html.length(); i = i + chunkSize + 1) {
                        if (i + chunkSize < html.length() - 1)
                            System.out.println(html.substring(i, i + chunkSize));
                        else
                            System.out.println(html.substring(i, html.length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showErrorDiolog();
                        }
                    });
                }
                // isFollowed stays false when parsing fails, which sends the flow into the
                // not-followed branch.
                boolean isFollowed = false;

                try {
                    isFollowed = new HtmlParser().getIsFollowing(html);
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showErrorDiolog();
                        }
                    });
                }
                // In the followed branch, the card fields are set only when the username, picture
                // URL and description are all present; otherwise the error layout shows. The media
                // lookup and downloads below still run in both cases.
                if (isFollowed == true) {
                    HashMap<String, String> followedUserData = new HtmlParser().getFollowedUserDataAndMediaDescription(html);
                    if (followedUserData.get("username") != null &&
                            followedUserData.get("profilepicurl") != null &&
                            followedUserData.get("description") != null) {
                        username = followedUserData.get("username");
                        description = followedUserData.get("description");
                        profilePicUrl = followedUserData.get("profilepicurl");

                        System.out.println("username:" + username + " description:" + description + " profilePicUrl:" + profilePicUrl);

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showErrorDiolog();
                            }
                        });
                    }

                    // The card is filled on the main thread only when the page body was read.
                    if (validLink_runtimeValidation) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setDownloadCardData();
                            }
                        });
                    }

                    try {
                        // getMediaData returns the post's media URLs. downloadImagesInArrayList
                        // saves them one after another on this worker, publishing progress as it
                        // goes.
                        array = new HtmlParser().getMediaData(html);
                        downloadImagesInArrayList(array);
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                        showErrorDiolog();
                    }
                } else {
                    // With username, picture URL and full name all present, a cancelable notice
                    // names the author the user does not follow. No files are saved in this
                    // branch, so onPostExecute shows the error layout.
                    HashMap<String, String> unfollowedUserData = new HtmlParser().getUnfollowedUserData(html);
                    if (unfollowedUserData.get("username") != null &&
                            unfollowedUserData.get("profilepicurl") != null &&
                            unfollowedUserData.get("fullname") != null) {
                        System.out.println(
                                "username: " + unfollowedUserData.get("username") + "\n" +
                                        " profilepicurl: " + unfollowedUserData.get("profilepicurl") + "\n" +
                                        " fullname: " + unfollowedUserData.get("fullname")
                        );

                        runOnUiThread(() -> {
                            AppNotice appNotice = new AppNotice(Insta_Downloader.this);
                            appNotice.setCancelable(true);
                            appNotice.setGravityCenter();
                            appNotice.showUnfollowedNotice(Insta_Downloader.this, unfollowedUserData.get("username"), unfollowedUserData.get("fullname"));
                        });
                    }
                }
                // The return value is not read. onPostExecute decides from outPutFiles and
                // FilePath alone.
                return "";
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                Log.e("Error", Log.getStackTraceString(e));
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each publishProgress call and shows the value on the
            // circular indicator and as a percent label.
            circularProgress.setCurrentProgress(values[0]);
            custom_progress_TV.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(String file_url) {
            custom_progress_TV.setText("");
            // The first saved file becomes FilePath. With no files, FilePath is still the null set
            // in onPreExecute, so the error layout shows.
            if (outPutFiles.size() > 0)
                FilePath = outPutFiles.get(0);
            if (FilePath != null) {
                downloadMessage = "Download Complete";
                downloadComplete(FilePath);
            } else {
                showErrorDiolog();
            }
            isDownloading = false;
        }

        /**
         * Saves each URL into the download folder, one file per URL, in order. A URL that fails
         * before its file is opened is recorded and skipped, and the loop moves on to the next
         * URL.
         */
        void downloadImagesInArrayList(ArrayList<String> urls) {
            outPutFiles.clear();
            int noOfURLs = urls.size();
            System.out.println("UrlSize:" + noOfURLs);

            for (int i = 0; i < noOfURLs; i++) {
                try {
                    URL url = new URL(urls.get(i));
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd-hh-mm-ss");
                    File dir = new File(Constants.INSTADOWNLOADER_FILES_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A URL containing '.jpg' is saved as '<username>-<millis>-<index>.jpg', and
                    // any other URL as '.mp4'. The index keeps files of one post apart even within
                    // the same millisecond.
                    String filename = urls.get(i).contains(".jpg") ?
                            username + "-" + System.currentTimeMillis() + "-" + i + ".jpg" :
                            username + "-" + System.currentTimeMillis() + "-" + i + ".mp4";

                    File outputFile = new File(dir, filename);
                    // A file with the same name is deleted before writing, so the new download
                    // replaces it.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    outPutFiles.add(outputFile.getAbsolutePath());
                    OutputStream output = new FileOutputStream(outputFile);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    // Example with two URLs, the second being 1000 bytes long, after 500 bytes of
                    // it have been read: 500*100/(1000*2) = 25, plus (100/2)*1 = 50, gives 75.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // overall progress: this file's share plus the files already finished
                        publishProgress(Integer.valueOf("" + ((total * 100) / (fileLength * noOfURLs) + (100 / noOfURLs) * i)));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    try {
                        // Adding the file to the recent gallery is optional. A failure there is
                        // recorded, and the file still counts as downloaded.
                        new RecentGalleryRefresher().addToRecents(getApplicationContext(), outputFile);
                    } catch (Exception e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once from onCreate. Its background step applies the auto sign-out rule and, when the
     * intent carries isNewLogin, shows the login-success popup. onPostExecute makes sure the JSON
     * record file exists, then shows the sign-in sheet, the no-internet view, or the paste layout
     * with stories, user details and any pending instant download.
     */
    private class ValidateAndStartBgProcess extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... args) {
            try {
                try {
                    if (Instadownloader_JSON.getJsonFile_Availability() == true) {
                        // The text 'null' means no login date is stored, and in that case no
                        // expiry check is done.
                        if (!Instadownloader_JSON.getLastLogin().equals("null")) {
                            String DATE_FORMAT = "dd/MM/yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                            String login_date = Instadownloader_JSON.getLastLogin();
                            System.out.println("Last login: " + login_date);

                            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                            String todays_date = sdf2.format(new Date());
                            System.out.println("Today date: " + todays_date);

                            // Both dates are parsed from dd/MM/yyyy strings, so the time of day is
                            // dropped and only calendar days count. For example, a login three
                            // days back gives a difference of 3.
                            Date d1 = sdf.parse(login_date);
                            Date d2 = sdf.parse(todays_date);

                            long difference_In_Time = d2.getTime() - d1.getTime();
                            long difference_In_Days = TimeUnit.DAYS.convert(difference_In_Time, TimeUnit.MILLISECONDS);

                            System.out.println("Difference Days: " + difference_In_Days);
                            System.out.println("Days limit: " + Constants.INSTADOWNLOADER_SIGNIN_AUTO_SIGNOUT_DAYS_LIMIT);

                            // Sign-out happens only when the difference is strictly greater than
                            // the limit. With a limit of N days, N days since login keeps the
                            // session, while N+1 clears it and sets isLoginExpired for showLogin.
                            if (Constants.INSTADOWNLOADER_SIGNIN_AUTO_SIGNOUT_DAYS_LIMIT < difference_In_Days) {
                                clearSharedPreferences();
                                System.out.println("%%%%%%%%%%%%%%%%%%%%%  Auto logout- %%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
                                isLoginExpired = true;
                            } else {
                                isLoginExpired = false;
                            }
                        }
                    }
                } catch (ParseException | JSONException | IOException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
                // A fresh login, passed in with the isNewLogin extra, shows a non-cancelable
                // success popup on the main thread.
                if (getIntent().getBooleanExtra("isNewLogin", false)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AppNotice appNotice = new AppNotice(Insta_Downloader.this);
                            appNotice.setGravityCenter();
                            appNotice.setCancelable(false);
                            appNotice.showSuccessPopup("Login successful", getString(R.string.insta_login_successful));
                        }
                    });
                }


            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long args) {
            super.onPostExecute(args);
            try {
                // A missing record file is created holding one placeholder record, and the user is
                // logged out. On a device with no records, this leads to the sign-in sheet when
                // online.
                if (Instadownloader_JSON.getJsonFile_Availability() == false) {
                    System.out.println("Creating new Json dummy object");
                    ArrayList<String> testFiles = new ArrayList<String>();
                    testFiles.add("test1");
                    testFiles.add("test2");
                    Instadownloader_JSON.new_createJsonFile("testurl", testFiles, "test_pro_url", "test_uname", "test_desc");
                    logoutUser();
                }
            } catch (IOException | JSONException e) {

                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            // Logged out and online shows the sign-in sheet and hides the profile row and stories.
            // Offline shows only the no-internet view.
            if (isLoggedIn() == false) {
                System.out.println("not logged in");
                if (isConnected()) {
                    System.out.println("Showing login screen");
                    showLogin();

                    username_tv.setVisibility(View.GONE);
                    System.out.println("HIDING");
                    user_profile_picImage.setVisibility(View.GONE);
                    stories_layout.setVisibility(View.GONE);
                } else {
                    no_internet_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (isConnected()) {
                    System.out.println("Instadownloaded started working");
                    // The paste layout is shown before performInstantDownload, which pastes and
                    // clicks download_button. updateRecords runs only when the record file exists,
                    // and getUserDetails then fills the profile row.
                    showPasteURLLayout(true);
                    getStories();
                    performInstantDownload();

                    try {
                        if (Instadownloader_JSON.getJsonFile_Availability() != false) {
                            new updateRecords().execute();
                        }
                    } catch (IOException | JSONException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }

                    new getUserDetails().execute();

                } else {
                    no_internet_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
