package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ActivityTransitionStyle;
import com.ixravo.toolkit_for_whatsapp.adapters.Grid_View_Adapter_for_Stories;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;
import com.ixravo.toolkit_for_whatsapp.fragments.ImageFragment;
import com.ixravo.toolkit_for_whatsapp.fragments.VideoFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WhatsappStories extends AppCompatActivity {


    private static ArrayList<File> whatsAppFilesImages = new ArrayList<File>();
    private static ArrayList<File> whatsAppFilesVideos = new ArrayList<File>();
    private static ArrayList<File> savedFilesImages = new ArrayList<File>();
    private static ArrayList<File> savedFilesVideos = new ArrayList<File>();

    String[] WhatsAppImagesArr;
    String[] WhatsAppVideosArr;
    String[] SavedImagesArr;
    String[] SavedVideosArr;
    TabLayout tabLayout;

    ViewPager container;
    GridView gridView;
    TextView header;
    Typeface customFont;

    TextView list_icon, grid_icon;
    /**
     * These strings are parsed with Float.parseFloat each time an icon alpha changes, so they must
     * stay valid decimal numbers.
     */
    String iconDimValue = "0.5", iconNonDimValue = "1";
    /**
     * inRecentStoriesPage starts null. onCreate sets it on both branches before any click or swipe
     * can unbox it.
     */
    Boolean inGridView = false, inVideoTab = false, inRecentStoriesPage;

    private GestureDetectorCompat detector;


    /*---------------------------ACTIVITY LIFECYCLE FUNCS------------------------------------------*/
    /**
     * This function is automatically called when the Activity is created/started
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default handler for every thread in the process, not only for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(WhatsappStories.this));
        setContentView(R.layout.st_activity_saved_stories);
        View decorView = getWindow().getDecorView();


        //Dark status bar icons
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        //Set the font for the header
        customFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        header = findViewById(R.id.header_text);
        header.setTypeface(customFont);

        container = findViewById(R.id.container);
        grid_icon = findViewById(R.id.grid_icon);
        list_icon = findViewById(R.id.list_icon);
        // The grid is built from the path arrays, so its icon answers taps only once the scan
        // below has filled them (onPostExecute enables it).
        grid_icon.setEnabled(false);
        // The activity starts in list mode with the pager showing, so the list icon starts dimmed.
        list_icon.setAlpha(Float.parseFloat(iconDimValue));
        gridView = findViewById(R.id.gridView);
        // Every touch on the grid is also fed to the swipe detector. Returning false leaves the
        // event to the GridView, so scrolling and item clicks still work.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });

        // The touch listener above reads this field when a touch arrives, not when it is created.
        // Touches cannot arrive before onCreate returns, so creating the detector after the
        // listener is enough.
        detector = new GestureDetectorCompat(this, new MyGestureListener());

        // The four path arrays stay null until this task's background step assigns them. Anything
        // that builds a grid adapter depends on that step having run.
        AsyncTask_Get_files async = new AsyncTask_Get_files();
        async.execute();

        Toolbar toolbar = findViewById(R.id.toolbar);
        //Hide the toolbar
        toolbar.setVisibility(View.GONE);

        // Any value other than "recent" opens the saved-status page.
        if(FilesData.getRecentOrSaved().equals("recent")){
            //Set the title on ToolBar
            toolbar.setTitle(getString(R.string.title_activity_recent_stories));
            header.setText("WHATSAPP STATUS");
            inRecentStoriesPage = true;
        }
        else{
            //Set the title on ToolBar
            toolbar.setTitle(getString(R.string.title_activity_saved_stories));
            header.setText("SAVED STATUS");
            inRecentStoriesPage = false;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Setting the custom pagerAdapter to Tablayout
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // This is the same view as container above. It is looked up again only to attach the
        // adapter.
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // The tab bar is hidden, but its selected position is still the state that openGridView
        // and the item click handler read. Position 0 means images and 1 means videos.
        tabLayout.setVisibility(View.GONE); //Hide the tab layout

        // These two listeners keep the hidden tabs and the pager in step. Selecting a tab moves
        // the pager, and paging moves the tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }


    /*-------------------OVERRIDDEN---------------------------------OVERRIDDEN--------------------------------------*/
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    //Whenever user clicks on Image tab in slider layouts
    public void openImageTab(View view){
        // The flag is set before the checks below, so they read the tab being opened.
        inVideoTab = false;

        if(inGridView){
            if(inRecentStoriesPage){
                if(!inVideoTab){
                    //Load the Images in the GirdView from the WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Videos in the GirdView from WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
            else{
                if(!inVideoTab){
                    //Load the Saved Images from the SDCard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Saved Videos from the SDcard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
        }
        else{
            //We notify TabLayout to change position
            tabLayout.getTabAt(0).select();
        }
    }


    //Whenever user clicks on Video tab in slider layouts
    public void openVideoTab(View view){
        // The flag is set before the checks below, so they read the tab being opened.
        inVideoTab = true;

        if(inGridView){

            if(inRecentStoriesPage){

                if(!inVideoTab){
                    //Load the Images in the GirdView from the WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Videos in the GirdView from WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
            else{
                if(!inVideoTab){
                    //Load the Saved Images from the SDCard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Saved Videos from the SDcard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
        }
        else{
            //We notify TabLayout to change position
            tabLayout.getTabAt(1).select();
        }
    }


    //Whenever user clicks on Back button
    public void goBack(View view){
        ActivityTransitionStyle transitionStyle = new ActivityTransitionStyle();
        transitionStyle.animateAndMakeTransition(WhatsappStories.this, HomeActivity.class);
    }


    //When user clicks on GridView icon
    public void openGridView(View view){
        list_icon.setAlpha(Float.parseFloat(iconNonDimValue));
        grid_icon.setAlpha(Float.parseFloat(iconDimValue));
        inGridView = true;

        gridView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);

        if(inRecentStoriesPage){

            if(tabLayout.getSelectedTabPosition() == 0){
                gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
                inVideoTab = false;
            }
            else{
                gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppVideosArr));
                inVideoTab = true;
            }
        }
        else{
            if(tabLayout.getSelectedTabPosition() == 0){
                gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedImagesArr));
                inVideoTab = false;
            }
            else{
                gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedVideosArr));
                inVideoTab = true;
            }
        }
    }


    //When user clicks on ListView icon
    public void openListView(View view){
        grid_icon.setAlpha(Float.parseFloat(iconNonDimValue));
        list_icon.setAlpha(Float.parseFloat(iconDimValue));
        inGridView = false;
        gridView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

    }

    //Whenever user clicks on Hardware Back button
    @Override
    public void onBackPressed() {
        ActivityTransitionStyle transitionStyle = new ActivityTransitionStyle();
        transitionStyle.animateAndMakeTransition(WhatsappStories.this, HomeActivity.class);
    }


    //Function to remove the duplicate Strings from String Array. Returns the new length
    public static int removeDuplicates(String Array[]) {
        if (Array.length == 0 || Array.length == 1) {
            return Array.length;
        }
        String temp[] = new String[Array.length];
        int j = 0;

        for (int i = 0; i < Array.length - 1; i++) {
            if (!Objects.equals(Array[i], Array[i + 1])) {
                temp[j++] = Array[i];
            }
        }
        // The last entry always ends its run, so it is copied unconditionally. Each run therefore
        // keeps its last element.
        temp[j++] = Array[Array.length - 1];

        for (int i = 0; i < j; i++) {
            Array[i] = temp[i];
        }

        return j;
    }



    /*-------------------METHODS USED TO DETECT SWIPE TOWARDS LEFT/RIGHT/TOP/BOTTOM-----------------------------*/

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * This result feeds detector.onTouchEvent, whose return value the grid's touch listener
         * ignores.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        /**
         * The axis with the larger movement decides the direction, and ties count as vertical. A
         * move must exceed 100 px and 100 px/s on that axis. For example, dx = -150, dy = 40 and
         * vx = -800 is a left swipe, which opens the video tab.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Vertical swipes are detected but do nothing.
     */
    private void onSwipeTop() {
    }

    private void onSwipeBottom() {
    }

    /**
     * A left swipe moves to the video tab, position 1. In list mode only the tab changes, and the
     * pager follows it.
     */
    private void onSwipeLeft() {

        inVideoTab = true;

        if(inGridView){

            if(inRecentStoriesPage){

                if(!inVideoTab){
                    //Load the Images in the GirdView from the WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Videos in the GirdView from WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
            else{
                if(!inVideoTab){
                    //Load the Saved Images from the SDCard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Saved Videos from the SDcard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }

        }
        else{
            //We notify TabLayout to change position
            tabLayout.getTabAt(1).select();
        }

    }

    /**
     * A right swipe moves back to the image tab, position 0.
     */
    private void onSwipeRight() {

        inVideoTab = false;

        if(inGridView){

            if(inRecentStoriesPage){

                if(!inVideoTab){
                    //Load the Images in the GirdView from the WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Videos in the GirdView from WhatsApp
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }
            else{
                if(!inVideoTab){
                    //Load the Saved Images from the SDCard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedImagesArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(0).select();
                }
                else{
                    //Load the Saved Videos from the SDcard
                    gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, SavedVideosArr));
                    //We notify TabLayout to change position
                    tabLayout.getTabAt(1).select();
                }
            }

        }
        else{
            //We notify TabLayout to change position
            tabLayout.getTabAt(0).select();
        }
    }



    /*-------------------LOAD WHATSAPP AND SAVED FILES TO LISTVIEW/GRIDVIEW IN ASYNC THREAD-----------------------------*/

    private class AsyncTask_Get_files extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * This step runs off the main thread. It replaces the static lists, which every instance
         * of this activity shares, and then fills the path arrays in the same order as those
         * lists.
         */
        @Override
        protected Long doInBackground(String... params) {

            whatsAppFilesImages = FilesData.getWhatsAppFilesImages();
            whatsAppFilesVideos = FilesData.getWhatsAppFilesVideos();
            savedFilesImages = FilesData.getSavedFilesImages();
            savedFilesVideos = FilesData.getSavedFilesVideos();

            WhatsAppImagesArr = new String[whatsAppFilesImages.size()];
            WhatsAppVideosArr = new String[whatsAppFilesVideos.size()];
            SavedImagesArr = new String[savedFilesImages.size()];
            SavedVideosArr = new String[savedFilesVideos.size()];

            for (int i = 0; i < whatsAppFilesImages.size(); i++) {
                WhatsAppImagesArr[i] = whatsAppFilesImages.get(i).getAbsolutePath();
            }

            for (int i = 0; i < whatsAppFilesVideos.size(); i++) {
                WhatsAppVideosArr[i] = whatsAppFilesVideos.get(i).getAbsolutePath();
            }

            for (int i = 0; i < savedFilesImages.size(); i++) {
                SavedImagesArr[i] = savedFilesImages.get(i).getAbsolutePath();
            }

            for (int i = 0; i < savedFilesVideos.size(); i++) {
                SavedVideosArr[i] = savedFilesVideos.get(i).getAbsolutePath();
            }

            return null;

        }

        /**
         * This runs on the main thread after doInBackground, so the arrays are filled by now.
         * openGridView sets the adapter again for the current page and tab.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            gridView.setAdapter(new Grid_View_Adapter_for_Stories(WhatsappStories.this, WhatsAppImagesArr));
            grid_icon.setEnabled(true);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // The path comes from the tapped item's own view, not from the arrays. The
                    // hidden tab's position decides whether the image viewer or the video viewer
                    // opens.
                    TextView textView = view.findViewById(R.id.path);

                    if(inRecentStoriesPage){
                        if(tabLayout.getSelectedTabPosition() == 0){
                            Intent intent = new Intent(WhatsappStories.this, ImageViewerActivity.class);
                            intent.putExtra("path", textView.getText().toString());
                            intent.putExtra(ImageViewerActivity.INTENT_KEY_SAVE, true);
                            intent.putExtra(ImageViewerActivity.INTENT_KEY_SHARE, true);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(WhatsappStories.this, VideoViewerActivity.class);
                            // Only the video viewer also receives the item position.
                            intent.putExtra("position", position);
                            intent.putExtra("path", textView.getText().toString());
                            intent.putExtra(VideoViewerActivity.INTENT_KEY_SAVE, true);
                            intent.putExtra(VideoViewerActivity.INTENT_KEY_SHARE, true);

                            startActivity(intent);
                        }
                    }
                    else{
                        if(tabLayout.getSelectedTabPosition() == 0){
                            Intent intent = new Intent(WhatsappStories.this, ImageViewerActivity.class);

                            intent.putExtra("path", textView.getText().toString());
                            intent.putExtra(ImageViewerActivity.INTENT_KEY_SAVE, true);
                            intent.putExtra(ImageViewerActivity.INTENT_KEY_SHARE, true);

                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(WhatsappStories.this, VideoViewerActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("path", textView.getText().toString());
                            intent.putExtra(VideoViewerActivity.INTENT_KEY_SAVE, true);
                            intent.putExtra(VideoViewerActivity.INTENT_KEY_SHARE, true);

                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }



    /*-------------------CUSTOM FRAGMENT PAGER ADAPTER TO LOAD IMAGES AND VIDEOS-----------------------*/
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentNames = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);

            fragments.clear();

            //add Photos fragment which is then added to viewpager
            fragments.add(new ImageFragment());
            //assign a name that will appear in the tab layout
            fragmentNames.add(getString(R.string.tab_image));

            fragments.add(new VideoFragment());
            fragmentNames.add(getString(R.string.tab_video));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //return the name of fragment when tab selected
            return fragmentNames.get(position);
        }

        /**
         * This count must match the two fragments added in the constructor. Their order fixes
         * position 0 as images and position 1 as videos, which the rest of the activity relies on.
         */
        @Override
        public int getCount() {
            return 2;
        }
    }

}
