/*
 * Shows the contents of one folder, named by the launching intent's "path" extra, as a four-column
 * grid of subfolders followed by files, with a bottom menu for selecting, sharing and deleting
 * entries and a sheet for sorting. onCreate reads the extras and calls getDirFiles, which shows
 * the progress overlay and starts Async_getDirectories_andFiles; that task lists the plain files
 * into files_arr and the non-hidden subfolders into directories_arr, then its onPostExecute starts
 * AsyncTaskgetFiles. That second task orders files_arr by modification time, or filters it by year
 * when yearSort is set, then fills both and builds a fresh adapter over it. Much of the state is
 * static (files_arr, editMode, isAllItemsSelected, and the adapter's selectedItems, isLongPressed
 * and isSelectAll), so it outlives any one instance of this screen.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixravo.toolkit_for_whatsapp.Bottom_Fragment.sort_viewfiles;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.DoubleClickPreventer;
import com.ixravo.toolkit_for_whatsapp.activity.FileViewer.All_Format_File_Viewer;
import com.ixravo.toolkit_for_whatsapp.adapters.GridView_Adapter_for_View_files;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ViewFiles_GridView extends AppCompatActivity {

    /**
     * Replaced by a new adapter on each completed load and after each deletion, and null until the
     * first load finishes, so update, selectAll and enableSelect may only run after that.
     */
    public GridView_Adapter_for_View_files gridView_adapter_for_view_files;
    Typeface customFont, sans;
    public RelativeLayout menu_layout;
    /**
     * Application context kept statically; because it is not an Activity, openFile must add
     * FLAG_ACTIVITY_NEW_TASK to any activity it starts through it, and Glide requests made with it
     * are not tied to this screen's lifecycle.
     */
    public static Context context;
    /**
     * showMenu sets editMode to true, while cancel and deleteFiles set it to false;
     * enableSelect(View) does nothing unless it is true. isAllItemsSelected records which way the
     * select-all toggle last went.
     */
    public static boolean editMode, isAllItemsSelected;
    public String ROOT_FOLDER = "WhatsApp";
    public String WHATSAPP_MEDIA_PHOTOS = Environment.getExternalStorageDirectory() + "/" + ROOT_FOLDER + "/Media/WhatsApp Images/Sent";
    public String WHATSAPP_MEDIA_DOCUMENTS = Environment.getExternalStorageDirectory() + "/" + ROOT_FOLDER + "/Media/WhatsApp Documents";
    public RecyclerView recyclerView;
    TextView headerText;
    /**
     * Non-hidden subfolders of the current folder, placed ahead of the files in both when the grid
     * is not in year mode.
     */
    File[] directories_arr;
    public String header = "My Files";
    public boolean go_back = false;
    /**
     * The list the adapter displays: subfolders then files. getDirFiles clears it before each
     * reload, deleteFiles trims it, and its size drives the item-count label.
     */
    ArrayList<File> both;
    TextView sort_btn;

    public TextView menu_selectall, menu_selected_count_TV;
    public TextView menu_share,menu_delete, menu_cancel;
    public TextView menu_delete_TV, menu_share_TV;
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int CONFIRM_TO_DELETE = 1;

    sort_viewfiles bottom_bar;
    public String directoryPath;
    /**
     * newestOnTop picks descending or ascending modification time in AsyncTaskgetFiles. When
     * yearSort is true it overrides the ordering, and only files whose modification year equals
     * searchYear are kept.
     */
    public boolean newestOnTop=true,yearSort=false;
    public String searchYear="2020";
    /**
     * Distinct modification years of the first listing's files, each added once in the order first
     * met.
     */
    public ArrayList<String> availableYears = new ArrayList<>();

    RelativeLayout progressBarLayout;
    TextView progressText;
    public CardView bottom_menu;
    AVLoadingIndicatorView avi;

    /**
     * Reset to zero before each listing and incremented once per accepted subfolder, so once the
     * listing ends it equals directories_arr.length.
     */
    static int directoryCount;
    File parentDir;
    /**
     * Makes the year list get built after the first completed load only, not after later re-sorts
     * or reloads.
     */
    boolean firstTime=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_files_grid_view);

        // Replaces the process-wide default handler, so an uncaught exception on any thread of the
        // app goes to CrashReportListener from now on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        // Asks for dark status-bar icons on a light bar; this call sets the whole flag set, so any
        // other system UI flags on the decor view are cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        context = this.getApplicationContext();

        both = new ArrayList<>();
        headerText = findViewById(R.id.header_text);
        customFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        sans = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");


        headerText.setTypeface(customFont);

        menu_layout = this.findViewById(R.id.menu);
        menu_selectall = this.findViewById(R.id.menu_selectall);
        menu_selectall.setTypeface(sans);
        menu_selected_count_TV = this.findViewById(R.id.menu_selected_count);
        menu_selected_count_TV.setTypeface(sans);
        menu_share = this.findViewById(R.id.menu_share);
        menu_delete = this.findViewById(R.id.menu_delete);
        menu_cancel = this.findViewById(R.id.menu_cancel);
        menu_cancel.setTypeface(sans);
        menu_delete_TV = this.findViewById(R.id.menu_delete_TV);
        menu_delete_TV.setTypeface(sans);
        menu_share_TV = this.findViewById(R.id.menu_share_TV);
        menu_share_TV.setTypeface(sans);
        bottom_menu = this.findViewById(R.id.bottom_menu);
        bottom_bar = new sort_viewfiles();

        avi = this.findViewById(R.id.avi);
        progressBarLayout = this.findViewById(R.id.progressBarLayout);
        progressText = this.findViewById(R.id.progress_text);
        progressText.setTypeface(sans);

        sort_btn = this.findViewById(R.id.sort_btn);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        headerText.setText(title);


        // With no "path" extra, directoryPath and parentDir stay null, and the background task
        // then takes its branch that shows "Empty folder".
        directoryPath = intent.getStringExtra("path");
        go_back = intent.getBooleanExtra("go_back",false);

        parentDir=null;
        if(directoryPath != null){
            parentDir = new File(directoryPath);
        }


        // Runs only after every view above has been looked up, because the loading tasks write to
        // those views.
        getDirFiles();

        // The long-press flag is static in the adapter, so it is cleared here to stop an earlier
        // grid's selection mode from carrying into this one.
        GridView_Adapter_for_View_files.isLongPressed = false;
    }

    /**
     * iteration is the index into the first listing that getYearFiles' filter advances once per
     * call, and it is reset after each pass. Progress_iteration counts the entries examined by the
     * subfolder filter and is reset by getDirFiles.
     */
    int iteration = 0;
    int Progress_iteration = 0;

    /**
     * First loading stage: fills files_arr and directories_arr off the main thread, then hands off
     * to AsyncTaskgetFiles from onPostExecute.
     */
    private class Async_getDirectories_andFiles extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {


            // Cleared first so that, if the folder turns out to be missing, a reload does not show
            // arrays left over from an earlier listing.
            files_arr = null;
            directories_arr = null;
            directoryCount=0;




            if (parentDir != null && parentDir.exists()) {

                // Keeps plain files only; subfolders come from the second listing below.
                files_arr = parentDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isFile();
                    }
                });

                System.out.println("VIEWFILES_GridView populated files count: "+files_arr.length);

                // Second listing of the same path, keeping only subfolders. Its filter runs on the
                // background thread once per entry.
                directories_arr = new File(directoryPath).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {


                        // Posted once for every entry examined; repeating it only sets the same
                        // visibility and text again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    showProgressDiolog();
                                    messageProgressDiolog("Fetching files ...");


                                } catch (Exception e) {
                                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                                }



                            }
                        });

                        // Hidden (dot-prefixed) folders are skipped
                        boolean accepted = false;
                        // Worked cases: ".thumbs" is a directory starting with a dot and is
                        // rejected; "Sent" is accepted and counted; a plain file matches neither
                        // branch and is rejected, because the first listing already holds it.
                        if (f.getName().startsWith(".") && f.isDirectory())
                        {
                            System.out.println("Temp Folder Found :" + f.getName());
                        }
                        else if (!(f.getName().startsWith(".")) && f.isDirectory())
                        {
                            System.out.println("Valid Folder Found :" + f.getName());
                            directoryCount++;
                            accepted = true;
                        }
                        Progress_iteration++;

                        return accepted;
                    }
                });



            } else {

                // doInBackground runs off the main thread, so this view update has to be posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        menu_selectall.setText("Empty folder");

                        try {

                            dismissProgressDiolog();


                        } catch (Exception e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                        }


                    }
                });

            }


            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);

            try {

                // The second stage starts only from here, after both arrays are set, so the
                // sorting always works on this listing's results.
                if (parentDir.exists()) {
                    getFiles();
                }

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                Log.d("ERROR", "onCreate: " + e);
            }
            System.out.println("Successfuly Started");
        }
    }

    /**
     * Static array of the plain files being shown. It is sorted in place, replaced by getYearFiles
     * in year mode, and rebuilt by openFile from the grid's current files.
     */
    public static File[] files_arr;
    /**
     * Entry point for loading or reloading the folder: it resets the counters and both, shows the
     * overlay and starts the first stage. onCreate calls it.
     */
    public void getDirFiles() {

        /*  -----------   CLEARING BOTTOM BAR ---------- */


        try
        {
            // The sort sheet may not be showing; any exception from dismissing it is ignored so
            // that the reload still goes ahead.
            bottom_bar.dismiss();
        }catch (Exception e){

        }

        Progress_iteration = 0;

        // onPostExecute appends to both, so it has to start empty here; otherwise a reload would
        // list every entry twice.
        both.clear();
        directoryCount=0;


        // runOnUiThread runs the block at once when called from the main thread, as it is from
        // onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    showProgressDiolog();
                    messageProgressDiolog("Fetching files ...");


                } catch (Exception e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    System.out.println("ERROR Showing Progress " + e);
                }


            }
        });


        try {

            // execute() needs a fresh task object every time; tasks started this way run one after
            // another on a single shared background thread, so a Glide cache clear started while
            // leaving waits behind any load still running.
            new Async_getDirectories_andFiles().execute(directoryPath);

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            System.out.println("Error in fethcing DIr files");
        }
    }

    /**
     * Second loading stage; it reads the files_arr and directories_arr left by the first stage, so
     * it is started only after that stage ends.
     */
    public void getFiles() {
        try {

            new AsyncTaskgetFiles().execute(directoryPath);
            System.out.println("Started to fetch files");

        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            System.out.println("Failed to fetch files\n" + e);
        }

    }

    /**
     * Finishes this screen, then either opens HomeActivity (when go_back was passed) or does the
     * default back handling. Both paths clear Glide's disk cache on a background thread and its
     * memory cache on the main thread, because Glide requires each of those calls on that kind of
     * thread.
     */
    @Override
    public void onBackPressed() {

        finish();

        if (go_back)
        {
            Intent intent = new Intent(ViewFiles_GridView.this, HomeActivity.class);
            startActivity(intent);
            new Async_deleteGlideCache().execute();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Glide.get(ViewFiles_GridView.this).clearMemory();

                }
            });
        } else {

            new Async_deleteGlideCache().execute();
            super.onBackPressed();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Glide.get(ViewFiles_GridView.this).clearMemory();

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
        finish();
    }

    /**
     * Takes a View like a click handler does and repeats the same steps as onBackPressed.
     */
    public void goBack(View view) {

        finish();

        if (go_back)
        {
            Intent intent = new Intent(ViewFiles_GridView.this, HomeActivity.class);
            startActivity(intent);

            new Async_deleteGlideCache().execute();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Glide.get(ViewFiles_GridView.this).clearMemory();

                }
            });
        } else {

            new Async_deleteGlideCache().execute();
            super.onBackPressed();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Glide.get(ViewFiles_GridView.this).clearMemory();

                }
            });
        }
    }

    public void closeMenu(View v) {

        cancel();

    }

    /**
     * Leaves selection mode. It clears the long-press flag, redraws the grid, slides the bottom
     * menu down and hides it, and puts the item count back in the label. selectedItems is not
     * emptied here; showMenu empties it on the next entry.
     */
    public void cancel() {

        GridView_Adapter_for_View_files.isLongPressed = false;
        update();
        menu_selected_count_TV.setText("");
        menu_selectall.setText("Select");
        isAllItemsSelected = false;
        // Moves the menu from its place to 200 pixels below over 350 ms as it is hidden.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 200);
        slide.setDuration(350);
        bottom_menu.setAnimation(slide);
        bottom_menu.setVisibility(View.GONE);
        menu_cancel.setVisibility(View.GONE);

        // Label rule: 0 entries gives "No items found" and hides sorting because there is nothing
        // to sort; 1 gives "1 item"; 7 gives "7 items".
        if (both.size() == 0) {
            menu_selectall.setText("No items found");
            sort_btn.setVisibility(View.GONE);
        } else if (both.size() == 1) {
            menu_selectall.setText(both.size() + " item");
            sort_btn.setVisibility(View.VISIBLE);
        } else {
            menu_selectall.setText(both.size() + " items");
            sort_btn.setVisibility(View.VISIBLE);
        }

        menu_selected_count_TV.setVisibility(View.GONE);
        editMode = false;
    }

    /**
     * Select-all toggle, active only in edit mode. When everything is selected it redraws in
     * long-press mode with isSelectAll off; otherwise it turns isSelectAll on before redrawing.
     * The flag is set before the adapter's select() runs in both branches.
     */
    public void enableSelect(View v) {

        if (editMode) {
            if (isAllItemsSelected) {
                enableSelect();
                GridView_Adapter_for_View_files.isSelectAll = false;
                menu_selectall.setText("Select all");
                isAllItemsSelected = false;
                gridView_adapter_for_view_files.select();

            } else {
                GridView_Adapter_for_View_files.isSelectAll = true;
                selectAll();
                menu_selectall.setText("Deselect all");
                isAllItemsSelected = true;
                gridView_adapter_for_view_files.select();
            }
        }

    }

    /**
     * Reads the adapter's static selection; with nothing selected it only shows a toast.
     */
    public void share(View v) {

        if (GridView_Adapter_for_View_files.selectedItems.size() == 0) {
            Toast.makeText(getApplicationContext(), "No selection", Toast.LENGTH_SHORT).show();
        } else {
            shareFiles(GridView_Adapter_for_View_files.selectedItems);
        }


    }

    /**
     * Opens a confirmation notice and does not delete anything itself; the removal happens in
     * deleteFiles once confirmation arrives.
     */
    public void delete(View v) {

        DoubleClickPreventer.preventTwoClick(v);

        if (GridView_Adapter_for_View_files.selectedItems.size() == 0) {
            Toast.makeText(getApplicationContext(), "No selection", Toast.LENGTH_SHORT).show();
        } else {
            AppNotice appNotice = new AppNotice(this);
            appNotice.setCancelable(true);
            appNotice.setGravityCenter();
            appNotice.askForConfirmationToMyFiles(this, Constants.approachingClassForConfirmToDelete_MY_FILES);
        }
    }

    /*  -----   Year sort      ----    */

    public void getAvailableYears_for_sort() {
        // Scans files_arr and records each distinct modification year. It is called once, after
        // the first load, when files_arr is sorted newest first by default, so the years usually
        // come out newest first; for example, files from 2021, 2021 and 2019 give ["2021",
        // "2019"].
        try {

            if (files_arr != null) {
                for (int i = 0; i < files_arr.length; i++) {
                    Path filePath = Paths.get(files_arr[i].getAbsolutePath());

                    FileTime lastModifiedTime = null;
                    try {
                        lastModifiedTime = Files.getLastModifiedTime(filePath);

                    } catch (IOException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                        e.printStackTrace();
                    }



                    // The pattern puts the year last, so splitting on "/" gives it at index 2:
                    // "07/11/2021" becomes ["07", "11", "2021"]. SimpleDateFormat uses the
                    // device's default time zone, so a file saved near midnight on New Year's Eve
                    // may count toward either year.
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                    String date = formatter.format(lastModifiedTime.toMillis());

                    String[] dateArray = date.split("/");


                    if (!availableYears.contains(dateArray[2])) {
                        System.out.println("FOUND " + dateArray[2]);
                        availableYears.add(dateArray[2]);
                    }

                }

            }


        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,ViewFiles_GridView.this);
            e.printStackTrace();
        }


    }

    /**
     * Replaces files_arr with the files of this folder whose modification year equals the year
     * argument. Callers pass searchYear.
     */
    public void getYearFiles(String year) {
        System.out.println("Searching for " + searchYear);
        files_arr = null;

        File dir = new File(directoryPath);
        // Lists files and directories together so that the entries of files_arr match, position by
        // position, the entries the name filter below is called for.
        files_arr = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return (f.isFile() || f.isDirectory());
            }
        });

        System.out.println("File count " + files_arr.length);



        // Walks the previous listing by index, assuming the same order on the second listing
        files_arr = dir.listFiles(new FilenameFilter() {
            // The filter receives only a name, so it looks up the File and its time through
            // files_arr[iteration]. files_arr still refers to the first listing during the
            // filtering, because the new array is assigned only after listFiles returns.
            public boolean accept(File dir, String name) {


                System.out.println("ITERATION " + iteration);
                System.out.println("LOOP File count " + files_arr.length);

                String path = files_arr[iteration].getAbsolutePath();

                Path filePath = Paths.get(path);

                FileTime lastModifiedTime = null;
                try {

                    lastModifiedTime = Files.getLastModifiedTime(filePath);

                } catch (IOException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    e.printStackTrace();
                }

                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String date = formatter.format(lastModifiedTime.toMillis());
                String[] dateArray = date.split("/");

                boolean finalResult;

                // With year "2020", an entry modified on 01/06/2020 passes and one modified on
                // 31/12/2019 fails.
                if (year.equals(dateArray[2])) {
                    System.out.println("PASSING LAST MODIFIED " + dateArray[2]);
                    finalResult = true;
                } else {
                    System.out.println("FAILING LAST MODIFIED " + dateArray[2]);
                    finalResult = false;
                }

                // Directories are dropped even when their year matches, so year mode shows files
                // only.
                if (files_arr[iteration].isDirectory()) {
                    finalResult = false;
                }


                iteration++;
                return finalResult;
            }
        });


        System.out.println("Final File count " + files_arr.length);
        // Reset so that the next year filter starts again at the first entry.
        iteration = 0;
    }

    /**
     * Turns on long-press mode and forces every visible cell to rebind by detaching the views and
     * setting the adapter again. Setting the adapter resets the scroll, so it then scrolls back to
     * the adapter's currentPosition.
     */
    public void selectAll() {

        GridView_Adapter_for_View_files.isLongPressed = true;
        File directory = new File(directoryPath);
        recyclerView.removeAllViews();
        gridView_adapter_for_view_files.notifyDataSetChanged();
        recyclerView.setAdapter(gridView_adapter_for_view_files);
        recyclerView.scrollToPosition(GridView_Adapter_for_View_files.currentPosition);
    }

    /**
     * Same redraw as selectAll; both set the long-press flag before rebinding so the cells are
     * drawn in selection mode.
     */
    public void enableSelect() {
        GridView_Adapter_for_View_files.isLongPressed = true;
        recyclerView.removeAllViews();
        gridView_adapter_for_view_files.notifyDataSetChanged();
        recyclerView.setAdapter(gridView_adapter_for_view_files);
        recyclerView.scrollToPosition(GridView_Adapter_for_View_files.currentPosition);

    }

    /**
     * Same redraw without touching the long-press flag, so cells reflect whatever flags the caller
     * has already set; cancel clears the flag before calling this.
     */
    public void update() {

        recyclerView.removeAllViews();
        gridView_adapter_for_view_files.notifyDataSetChanged();
        recyclerView.setAdapter(gridView_adapter_for_view_files);
        recyclerView.scrollToPosition(GridView_Adapter_for_View_files.currentPosition);

    }


    /**
     * Loads into the static image view of GridView_Adapter_for_View_files, so the adapter must
     * point that field at the right cell before calling.
     */
    public void loadImageFromGlide(String location) {

        Glide.with(context)
                .load(new File(location))
                .placeholder(R.drawable.image_placeholder)
                .into(GridView_Adapter_for_View_files.image);

    }

    /**
     * Draws the folder icon into the same static target view.
     */
    public void loadFolderLogo() {

        Glide.with(context)
                .load(R.drawable.folder_logo)
                .placeholder(R.drawable.image_placeholder)
                .fitCenter()
                .into(GridView_Adapter_for_View_files.image);

    }

    /**
     * Glide detects animated GIF data from the file content, so the request is the same as for a
     * still image.
     */
    public void loadGIFFromGlide(String location) {

        Glide.with(context)
                .load(new File(location))
                .placeholder(R.drawable.image_placeholder)
                .into(GridView_Adapter_for_View_files.image);

    }

    /**
     * Chooses a format icon from the file name's extension. lastIndexOf gives -1 when there is no
     * dot, so substring throws and ext becomes "", which leads to the unknown icon. "Report.PDF"
     * gives ".PDF" and matches after lowercasing; "a.tar.gz" gives ".gz" and falls to unknown.
     */
    public void loadOtherFileFormats(String location) {

        String ext;

        try {
            ext = location.substring(location.lastIndexOf("."));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            ext = "";
            System.out.println("error " + location);
        }

        if (ext.toLowerCase().equals(".pdf")) {

            Glide.with(context)
                    .load(R.drawable.pdf)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".docx")) {

            Glide.with(context)
                    .load(R.drawable.docx)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".doc")) {

            Glide.with(context)
                    .load(R.drawable.doc)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".apk")) {

            Glide.with(context)
                    .load(R.drawable.apk)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".txt")) {

            Glide.with(context)
                    .load(R.drawable.txt)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".mp3") || ext.toLowerCase().equals(".m4a") || ext.toLowerCase().equals(".aac") || ext.toLowerCase().equals(".amr")) {

            Glide.with(context)
                    .load(R.drawable.audio)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".zip")) {

            Glide.with(context)
                    .load(R.drawable.zip)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".ppt") || ext.toLowerCase().equals(".pptx")) {

            Glide.with(context)
                    .load(R.drawable.ppt)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else if (ext.toLowerCase().equals(".xls") || ext.toLowerCase().equals(".xlsx") || ext.toLowerCase().equals(".xlw") || ext.toLowerCase().equals(".csv")) {

            Glide.with(context)
                    .load(R.drawable.xls)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);


        } else {

            Glide.with(context)
                    .load(R.drawable.unknown)
                    .placeholder(R.drawable.image_placeholder)
                    .fitCenter()
                    .into(GridView_Adapter_for_View_files.image);

        }

    }


    /**
     * Enters selection mode. It shows the menu and the selected count, clears the selection and
     * the select-all flags, and slides the bottom menu up from 200 pixels below over 200 ms.
     */
    public void showMenu() {
        System.out.println("Menu showing 1 ");
        menu_layout.setVisibility(View.VISIBLE);
        menu_cancel.setVisibility(View.VISIBLE);
        menu_selected_count_TV.setVisibility(View.VISIBLE);
        System.out.println("Menu showing 2");
        menu_selectall.setText("Select all");
        // Entering the menu always starts with an empty selection, and with select all off (the
        // flags are static, so a grid left in select all would otherwise hand them on).
        GridView_Adapter_for_View_files.selectedItems.clear();
        GridView_Adapter_for_View_files.isSelectAll = false;
        isAllItemsSelected = false;
        System.out.println("Menu showing 3");
        bottom_menu.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(0, 0, 200, 0);
        slide.setDuration(200);
        bottom_menu.setAnimation(slide);
        editMode = true;
        System.out.println("Menu showing 4");


    }


    /**
     * Each path becomes a content URI from FileProvider under the authority packageName +
     * ".provider"; getUriForFile throws if the file is outside the paths that provider declares.
     * The read-grant flag lets the receiving app open those URIs, and three files give the chooser
     * title "Sharing 3 files..".
     */
    public void shareFiles(ArrayList<String> selectedFiles) {
        ArrayList<Uri> uris = new ArrayList<>();


        for (int i = 0; i < selectedFiles.size(); i++) {
            File file = new File(selectedFiles.get(i));
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            uris.add(uri);
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        String[] extraMimes = {"image/*", "video/*", "application/*", "text/*", "audio/*", "application/vnd.android.package-archive"};

        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimes);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(shareIntent, "Sharing " + selectedFiles.size() + " files.."));

    }




    /**
     * Returns a new array without the entry at index, for example [a, b, c] with index 1 gives [a,
     * c]. A null array or an index outside 0..length-1 returns the given array itself.
     */
    public static File[] removeTheElement(File[] arr, int index)
    {

        if (arr == null || index < 0
                || index >= arr.length) {

            return arr;
        }

        File[] anotherArray = new File[arr.length - 1];

        for (int i = 0, k = 0; i < arr.length; i++) {


            // if the index is the removal element index
            // continue to the next element
            if (i == index) {
                continue;
            }

            // if the index is not the removal element index
            // add the element to the new array
            // and increment the new array index
            anotherArray[k++] = arr[i];
        }

        return anotherArray;
    }

    /**
     * Deletes each selected path, folders with their contents, then shows a toast: one path gives
     * "Deleted successfully" and four give "4 items deleted". It then drops the deleted entries
     * from both, rebuilds the adapter and leaves selection mode.
     */
    public void deleteFiles(ArrayList<String> selectedFiles) {
        System.out.println("GridView_Adapter_for_View_files.selectedPositions: "+GridView_Adapter_for_View_files.selectedPositions);

        for (int i = 0; i < selectedFiles.size(); i++) {
            File file = new File(selectedFiles.get(i));
            if (file.isDirectory()) {
                deleteRecursive(file);
            } else {
                file.delete();
            }

        }

        System.out.println("Files selected to delete: " + selectedFiles);
        if (selectedFiles.size() == 1) {
            Toast.makeText(getApplicationContext(), "Deleted successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), selectedFiles.size() + " items deleted", Toast.LENGTH_SHORT).show();
        }



        System.out.println("Both SIze  "+both.size());
        // Walks backward so that removing index i does not shift the entries still to be visited.
        // Entries are matched by name, ignoring case, and the inner loop stops at the first match;
        // for example, selected ".../B.JPG" removes "b.jpg" from both.
        for (int i=both.size()-1;i>=0;i--){
            for (int j=0;j<selectedFiles.size();j++){
                System.out.println("ITERATION: i="+i+" j="+j);
                File selectedFile = new File(selectedFiles.get(j));
                if (selectedFile.getName().equalsIgnoreCase(both.get(i).getName())){
                    both.remove(i);
                    System.out.println("FOUND FFF"+i);
                    break;
                }
            }
        }

        System.out.println("After Both SIze  "+both.size()+"\n"+both);
        // With select-all on, every entry was selected, so the list is emptied outright.
        if (GridView_Adapter_for_View_files.isSelectAll){

            both.clear();
        }

        if (both.size() == 0) {
            menu_selectall.setText("No items found");
            sort_btn.setVisibility(View.GONE);
        } else if (both.size() == 1) {
            menu_selectall.setText(both.size() + " item");
            sort_btn.setVisibility(View.VISIBLE);
        } else {
            menu_selectall.setText(both.size() + " items");
            sort_btn.setVisibility(View.VISIBLE);
        }




        // Builds a new four-column adapter over the trimmed list, as a completed load does, with
        // the long-press flag already off.
        GridView_Adapter_for_View_files.isLongPressed = false;
        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        gridView_adapter_for_view_files = new GridView_Adapter_for_View_files(both, this);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(gridView_adapter_for_view_files);
        recyclerView.scrollToPosition(GridView_Adapter_for_View_files.currentPosition);
        menu_selected_count_TV.setText("");
        menu_selectall.setText("Select");
        isAllItemsSelected = false;
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 200);
        slide.setDuration(350);
        bottom_menu.setAnimation(slide);
        bottom_menu.setVisibility(View.GONE);
        menu_cancel.setVisibility(View.GONE);

        if (both.size() == 0) {
            menu_selectall.setText("No items found");
            sort_btn.setVisibility(View.GONE);
        } else if (both.size() == 1) {
            menu_selectall.setText(both.size() + " item");
            sort_btn.setVisibility(View.VISIBLE);
        } else {
            menu_selectall.setText(both.size() + " items");
            sort_btn.setVisibility(View.VISIBLE);
        }

        menu_selected_count_TV.setVisibility(View.GONE);
        editMode = false;

    }


    /**
     * Deletes the plain files directly inside the folder. Its subfolders are removed, recursively,
     * only when the folder path contains the literal name tested below; otherwise they are left in
     * place.
     */
    public void deleteFilesInFolder(String selectedFolders) {
        Boolean isDone = false;
        File fileOrDirectory = new File(selectedFolders);
        File[] filesInFolder;
        if (fileOrDirectory.exists()) {
            filesInFolder = fileOrDirectory.listFiles();
            System.out.println("DELETING ALL FILES IN THIS PATH : " + fileOrDirectory.getAbsolutePath());
            System.out.println("FILE CONTAINS " + filesInFolder.length + " FILES");
            for (int i = 0; i < filesInFolder.length; i++) {

                if (filesInFolder[i].isDirectory()) {
                    if (selectedFolders.contains("WhatsApp Voice Notes")) {
                        System.out.println("Deleting directory " + filesInFolder[i].getAbsolutePath());
                        deleteRecursive(filesInFolder[i]);
                    }
                } else {
                    filesInFolder[i].delete();
                }
            }

            isDone = true;

        } else {
            isDone = false;

        }
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete cannot remove a
     * directory that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    public void openFile(String filePath, int position) {
        // The viewer pages through the files of this grid as it is shown now, so files_arr is set
        // from them and position is the tapped file's index among them.
        try {
           // For example, with both = [dirA, dirB, x.jpg, y.png] and y.png tapped, shownFiles is
           // [x.jpg, y.png] and position becomes 1. indexOf compares File objects by path.
           System.out.println("DIR ARRAY SIZE: "+directoryCount);
            ArrayList<File> shownFiles = new ArrayList<>();
            for (File file : both)
                if (file.isFile())
                    shownFiles.add(file);
            files_arr = shownFiles.toArray(new File[0]);
            position = shownFiles.indexOf(new File(filePath));
        }catch (Exception e){
            e.printStackTrace();
        }
        String ext;

        try {
            ext = filePath.substring(filePath.lastIndexOf("."));
        } catch (Exception e) {
            ext = "";
            System.out.println("error " + filePath);
        }




        // Tapping a directory does nothing here.
        if (!new File(filePath).isDirectory()) {

            // Images, GIFs and the listed video types go to All_Format_File_Viewer with the
            // position; all three branches build the same intent.
            if (ext.toLowerCase().equals(".jpg") || ext.toLowerCase().equals(".jpeg") || ext.toLowerCase().equals(".png") || ext.toLowerCase().equals(".webp")) {
                System.out.println("Sending files fileViewerArray" + files_arr.length);
                Intent intent = new Intent(context, All_Format_File_Viewer.class);
                intent.putExtra("goback", true);
                intent.putExtra("position", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if (ext.toLowerCase().equals(".gif")) {
                System.out.println("Sending files fileViewerArray" + files_arr.length);
                Intent intent = new Intent(context, All_Format_File_Viewer.class);
                intent.putExtra("goback", true);
                intent.putExtra("position", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

            } else if (ext.toLowerCase().equals(".mp4") || ext.toLowerCase().equals(".wmv") || ext.toLowerCase().equals(".3gp")) {


                System.out.println("Sending files fileViewerArray" + files_arr.length);
                Intent intent = new Intent(context, All_Format_File_Viewer.class);
                intent.putExtra("goback", true);
                intent.putExtra("position", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);


            } else {

                try {
                    {

                        Intent intent = new Intent();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                            File file = new File(filePath);
                            Uri fileURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(fileURI);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(filePath), "*/*");

                            intent = Intent.createChooser(intent, "Open File");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    }

                } catch (Exception e) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the intent; it lands here and only a toast is shown.
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }


            }
        }


    }
    /*----  SORTING -- */

    public void openSortMenu(View view) {
        // Shows the single reused sort sheet, or closes it if it is already added, so a second tap
        // closes it again.
        DoubleClickPreventer.preventTwoClick(view);
        ClickEffectBouncer.animate(getApplicationContext(),view);
        if (!bottom_bar.isAdded()) {
            bottom_bar.show(getSupportFragmentManager(), bottom_bar.getTag());
        } else {
            bottom_bar.dismiss();
        }

    }

    /**
     * Second loading stage: orders or filters files_arr off the main thread, then on the main
     * thread fills both, attaches a new four-column adapter, hides the overlay and updates the
     * count label.
     */
    private class AsyncTaskgetFiles extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {

            File folder = new File(strings[0]);

            // Year mode lists the folder again, so the time ordering below is not applied to it.
            if (yearSort) {

                getYearFiles(searchYear);
                System.out.println("Getting Year based Photos");

            } else {

                if (newestOnTop) {
                    // Arrays.sort on objects is stable, so files with equal times keep their
                    // listing order; times 100, 300 and 200 become 300, 200, 100 here and 100,
                    // 200, 300 in the other branch.
                    Arrays.sort(files_arr, Comparator.comparingLong(File::lastModified).reversed());

                    System.out.println("Getting Latest Photos");
                } else {
                    Arrays.sort(files_arr, Comparator.comparingLong(File::lastModified));
                    System.out.println("Getting oldest Photos");
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            System.out.println("yearSort: " + yearSort);
            try {

                if (yearSort) {


                    // Directories are left out in year mode, in line with the year filter
                    // rejecting them.
                    both.addAll(Arrays.asList(files_arr));

                } else {


                    // Directories go first, so the first directoryCount grid cells are folders.
                    both.addAll(Arrays.asList(directories_arr));
                    both.addAll(Arrays.asList(files_arr));

                }

            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,ViewFiles_GridView.this);
                e.printStackTrace();
            }

            // A new adapter is made on every load, so cells never keep state from an earlier
            // listing's adapter.
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            gridView_adapter_for_view_files = new GridView_Adapter_for_View_files(both, ViewFiles_GridView.this);
            GridLayoutManager manager = new GridLayoutManager(ViewFiles_GridView.this, 4);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(gridView_adapter_for_view_files);


            // onPostExecute already runs on the main thread, so this block runs right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dismissProgressDiolog();

                }
            });

            if (both.size() == 0) {
                menu_selectall.setText("No items found");
                sort_btn.setVisibility(View.GONE);
            } else if (both.size() == 1) {
                menu_selectall.setText(both.size() + " item");
                sort_btn.setVisibility(View.VISIBLE);
            } else {
                menu_selectall.setText(both.size() + " items");
                sort_btn.setVisibility(View.VISIBLE);
            }

            // The year list is built here only on the first completed load, from the files of the
            // folder as first opened.
            if(firstTime){
                getAvailableYears_for_sort();
                firstTime=false;
            }






        }
    }

    /**
     * Takes a file's modification time once, at construction, so sorting compares a fixed value
     * instead of querying the file system during each comparison; the natural order is oldest
     * first.
     */
    public class FileLmWrapper implements Comparable<FileLmWrapper> {
        public final File f;
        public final long lastModified;
        public FileLmWrapper(final File f) {
            this.f = f;
            this.lastModified = f.lastModified();
        }
        @Override
        public int compareTo(final FileLmWrapper other) {
            return Long.compare(this.lastModified, other.lastModified);
        }
    }


    /**
     * The three overlay helpers touch views, so background code posts them with runOnUiThread, as
     * the first loading stage does.
     */
    public void showProgressDiolog() {
        progressBarLayout.setVisibility(View.VISIBLE);


    }

    public void dismissProgressDiolog() {
        progressBarLayout.setVisibility(View.GONE);


    }

    public void messageProgressDiolog(String message) {
        progressText.setText(message);


    }


    /**
     * Glide's disk-cache clear must not run on the main thread, so it is done in doInBackground.
     */
    private class Async_deleteGlideCache extends AsyncTask<String, String, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Long doInBackground(String... strings) {


            Glide.get(ViewFiles_GridView.this).clearDiskCache();

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);

            System.out.println("Glide cache removed successfuly");

        }
    }



    /**------  Confirm Delete --------*/


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // With RESULT_OK the confirmed selection is deleted; any other result leaves selection
        // mode and shows a toast. Results with other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode: "+requestCode);
        if (requestCode == CONFIRM_TO_DELETE) {

            if (resultCode == Activity.RESULT_OK) {
                deleteFiles(GridView_Adapter_for_View_files.selectedItems);
            } else {
                cancel();
                Toast.makeText(getApplicationContext(), "Authentication failed! Try again later", Toast.LENGTH_SHORT).show();
            }
        }

    }







}
