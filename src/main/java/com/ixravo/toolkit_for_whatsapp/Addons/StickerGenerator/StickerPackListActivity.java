/*
 * Shows the sticker packs stored on the device and, when the launching intent carries an image
 * Uri, first turns that image into a new single-sticker pack. onCreate starts
 * UpdateLocalStickerFilesAndStartProcessing. Its worker step refreshes the sticker files. Its
 * UI-thread step adds the pack to the JSON store, writes the sticker and tray images, registers
 * the pack with StickerContentProvider, deletes the crop and editor temp folders, and then loads
 * and binds the pack list. stickerPackList stays null until that load, and onResume and onPause
 * use it to gate a WhiteListCheckAsyncTask that marks each pack as whitelisted or not and
 * refreshes the adapter.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerGenerator_JSON;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerPacksManager;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Inherits addStickerPackToWhatsApp from AddStickerPackActivity, which the row add buttons call.
 */
public class StickerPackListActivity extends AddStickerPackActivity {

    public static final   String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";
    public                ContentResolver          contentResolver;
    /**
     * The data Uri of the launching intent. When it is non-null, the loading task builds a new
     * pack from it, and addFileToStickerDirectory reads the sticker image from it.
     */
    public                Uri                      imageUri;
    public                Context                  context;
    public                TextView                 error_message;
    public                TextView                 create_pack_btn;
    public                TextView                 add_sicker_thumb;
    public                TextView                 add_sticker_head;
    /**
     * Set only after packs are loaded, by a cast of the manager's List. While it is null, onResume
     * and onPause skip the whitelist task.
     */
    public                ArrayList<StickerPack>   stickerPackList;
    public                List<StickerPack>        stickerPackList_Async;
    public                boolean                  JSON_FILE_AVAILABLE          = false;
    RelativeLayout            addStickerPack_Layout;
    AVLoadingIndicatorView    avi;
    /**
     * Created once in onCreate and reused each time create_New_Sticker_Pack shows it.
     */
    Create_New_Sticker_MODAL_FRAGMENT bottomSheetFragment;
    public TextView           header_text;
    Typeface           customFont;
    Typeface sans_light;
    Typeface sans_bold;
    /**
     * A new task is made on every resume and cancelled on pause, so only the latest one is
     * tracked.
     */
    private WhiteListCheckAsyncTask   whiteListCheckAsyncTask;
    private RecyclerView              packRecyclerView;
    private StickerPackListAdapter    allStickerPacksListAdapter;
    private LinearLayoutManager       packLayoutManager;
    /**
     * Forwards the tapped pack's identifier and name to the inherited WhatsApp add flow.
     */
    private final StickerPackListAdapter.OnAddButtonClickedListener onAddButtonClickedListener = (pack) -> {
        addStickerPackToWhatsApp(pack.identifier, pack.name);
    };

    /**
     * Upper bound on preview thumbnails per row, used by recalculateColumnCount.
     */
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_sticker_pack_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Fresco.initialize(this);
        addStickerPack_Layout = findViewById(R.id.addStickerPack_Layout);
        // Hidden at start and shown by animateAndOpenAddStickerPackLayout only when there are no
        // packs to list.
        addStickerPack_Layout.setVisibility(View.GONE);
        packRecyclerView = findViewById(R.id.sticker_pack_list);
        error_message = findViewById(R.id.error_message);
        create_pack_btn = findViewById(R.id.create_pack_btn);
        bottomSheetFragment = new Create_New_Sticker_MODAL_FRAGMENT();
        contentResolver = this.getContentResolver();
        context = getApplicationContext();
        Intent data = getIntent();
        // Null when the screen is opened without an image, for example from the home screen.
        imageUri = data.getData();
        header_text = findViewById(R.id.header_text);
        customFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        header_text.setTypeface(customFont);
        sans_bold = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        sans_light = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        create_pack_btn.setTypeface(sans_light);
        add_sticker_head = findViewById(R.id.add_sticker_head);
        add_sticker_head.setTypeface(sans_bold);
        add_sicker_thumb = findViewById(R.id.add_sicker_thumb);
        try {
            // Loading is asynchronous, so the list and the empty-state layout appear only when the
            // task finishes.
            new UpdateLocalStickerFilesAndStartProcessing().execute();
        } catch (Exception ex) {
            CrashReport.convertAndWriteExceptionToCrashReport(ex,getApplicationContext());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check needs the loaded list. Until the loading task has set stickerPackList,
        // resuming starts nothing.
        if (StickerGenerator_JSON.getJsonFile_Availability() && stickerPackList != null) {
            whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
            // The typed empty array makes toArray return a StickerPack[] that matches the task's
            // varargs parameter.
            whiteListCheckAsyncTask.execute(stickerPackList.toArray(new StickerPack[0]));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (StickerGenerator_JSON.getJsonFile_Availability() && stickerPackList != null) {
            // cancel(true) also interrupts the worker thread if isWhitelisted is still running.
            if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
                whiteListCheckAsyncTask.cancel(true);
            }
        }
    }

    /**
     * Reloads the packs synchronously on the calling thread. An empty result opens the add-pack
     * prompt. On IOException, stickerPackList_Async keeps its previous value, and that value is
     * still cast and shown.
     */
    public void updateStickerList() {
        if (StickerGenerator_JSON.getJsonFile_Availability()) {
            System.out.println("Updating in Oncreate");
            try {
                stickerPackList_Async = StickerPacksManager.getStickerPacks(context);
                if (stickerPackList_Async != null && stickerPackList_Async.size() == 0) {
                    animateAndOpenAddStickerPackLayout();
                }
            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            // The cast works only if StickerPacksManager returns an ArrayList or null; any other
            // List type throws ClassCastException here.
            stickerPackList = (ArrayList<StickerPack>) stickerPackList_Async;
            showStickerPackList(stickerPackList_Async);
        }
    }

    private void animateAndOpenAddStickerPackLayout() {
        addStickerPack_Layout.setVisibility(View.VISIBLE);
        // The thumbnail slides up from 100 px and the header from 150 px in the same 300 ms, so
        // the header moves faster and the two views arrive together.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 100, 0);
        animate.setDuration(300);
        add_sicker_thumb.setAnimation(animate);
        TranslateAnimation animate_2 = new TranslateAnimation(0, 0, 150, 0);
        animate_2.setDuration(300);
        add_sticker_head.setAnimation(animate_2);
    }

    /**
     * Builds a fresh adapter around the given list and wires the layout manager, the divider, the
     * layout listener and the scroll listener onto the RecyclerView.
     */
    private void showStickerPackList(List<StickerPack> stickerPackList) {
        allStickerPacksListAdapter = new StickerPackListAdapter(stickerPackList, onAddButtonClickedListener);
        packRecyclerView.setAdapter(allStickerPacksListAdapter);
        packLayoutManager = new LinearLayoutManager(this);
        packLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(packRecyclerView.getContext(), packLayoutManager.getOrientation());
        packRecyclerView.addItemDecoration(dividerItemDecoration);
        packRecyclerView.setLayoutManager(packLayoutManager);
        // Row widths are known only after measurement, so the preview column count is recalculated
        // after each global layout pass.
        packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::recalculateColumnCount);
        setScrollListener();
        // A non-null imageUri means a pack was just appended, so the list scrolls to the last
        // item, which is the new pack.
        if (imageUri != null) {
            try {
                packRecyclerView.smoothScrollToPosition(Objects.requireNonNull(packRecyclerView.getAdapter()).getItemCount() - 1);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
        }
    }

    private void setScrollListener() {
        packRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved up as the user scrolled toward the end, so
                // the create button is hidden. Any other value, zero included, shows it again.
                if (dy > 0) {
                    System.out.println("RecyclerView scrolled: scroll up!");
                    create_pack_btn.setVisibility(View.GONE);
                } else {
                    System.out.println("RecyclerView scrolled: scroll down!");
                    create_pack_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fits as many previews into the first visible row as its width allows, up to the limit, and
     * spreads the spare pixels between them. Example: a width of 1000 and a preview size of 180
     * give max 5 and 5 columns, 1000 - 900 = 100 spare, and padding 100 / 4 = 25. A row narrower
     * than one preview gives 1 column and padding 0, which avoids dividing by zero.
     */
    private void recalculateColumnCount() {
        final int previewSize = this.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        // Returns null when no row is laid out or the position is -1; the spec then stays
        // unchanged.
        StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
            final int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
            int remainingSpace = viewHolder.imageRowView.getMeasuredWidth() - numColumns * previewSize;
            int itemPaddingHorizontal = numColumns > 1 ? remainingSpace / (numColumns - 1) : 0;
            allStickerPacksListAdapter.setImageRowSpec(numColumns, itemPaddingHorizontal);
        }
    }

    /**
     * Opens HomeActivity as a new activity rather than finishing this one.
     */
    public void goBack(View view) {
        Intent stickerGeneratorHome = new Intent(StickerPackListActivity.this,
                HomeActivity.class);
        startActivity(stickerGeneratorHome);
    }

    public void openStickerMakerInfo(View view) {
        new BrowserHelper(StickerPackListActivity.this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_STICKER_MAKER);
    }

    public void create_New_Sticker_Pack(View v) {
        ClickEffectBouncer.animate(getApplicationContext(), v);
        // The create button is hidden while the bottom sheet is open.
        create_pack_btn.setVisibility(View.GONE);
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Sticker and tray files go in a folder named after the identifier, which is appended directly
     * to STICKERS_DIRECTORY_PATH. That folder must already exist, or createNewFile throws
     * IOException; the loading task creates it first. The empty files are then filled by
     * StickerPacksManager from imageUri.
     */
    public void addFileToStickerDirectory(long identifier, String fileName) throws IOException {
        File test = new File(Constants.STICKERS_DIRECTORY_PATH + identifier);
        File file = new File(Constants.STICKERS_DIRECTORY_PATH + identifier + "/", (fileName + ".webp"));
        System.out.println(file.getAbsolutePath());
        if (!file.exists()) {
            file.createNewFile();
        }
        File trayFile = new File(Constants.STICKERS_DIRECTORY_PATH + identifier + "/", (fileName + "_tray.png"));
        System.out.println(trayFile.getAbsolutePath());
        if (!trayFile.exists()) {
            trayFile.createNewFile();
        }
        StickerPacksManager.createStickerPackTrayIconFile(imageUri, trayFile.getPath(), context);
        StickerPacksManager.createStickerImageFile(imageUri, null, context, Bitmap.CompressFormat.WEBP, file.getPath());
    }

    /**
     * Saves the bitmap to MediaStore under the title "Title" and returns the Uri parsed from the
     * path string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Writes outputFile as WEBP and returns the bitmap decoded from the smallest encoding tried.
     * Example: a 120 KB WEBP is re-encoded as JPEG at 90 and reaches 70 KB, then at 80 and reaches
     * 45 KB, so the loop stops. Sizes are truncated to whole KB, so anything under 51200 bytes
     * passes. Quality drops 90, 80, ... 0; if the bitmap is still too large after that, the next
     * compress gets a negative quality, which Bitmap.compress rejects.
     */
    public static Bitmap compressImage(Bitmap mBitmap, File outputFile) throws IOException {
        Bitmap resultBitmap;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.WEBP, 100, bmpStream);
        int mQuality = 90;
        // Re-encode as JPEG with falling quality until the result is at most 50 KB
        while (bmpStream.toByteArray().length / 1024 > 50) {
            bmpStream.reset();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, bmpStream);
            mQuality -= 10;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bmpStream.toByteArray());
        // The decoded bitmap carries the loss of the last JPEG pass before it is written as WEBP.
        resultBitmap = BitmapFactory.decodeStream(bis, null, null);
        try (FileOutputStream out = new FileOutputStream(outputFile.getAbsolutePath())) {
            resultBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
        }
        return resultBitmap;
    }

    /**
     * Counts only direct entries, not nested ones. A missing path, or a path that listFiles cannot
     * read, gives 0.
     */
    public static long getFolderCount(File file) {
        long count = 0;
        File[] entries;
        if (file.exists() && (entries = file.listFiles()) != null) {
            for (File entry : entries)  count++;
        }
        return (count >= 0) ? count : 0;
    }


    /**
     * Removes the freehand-crop temp folder after a sticker has been processed.
     */
    private void deleteTempDataOfFreeHandCrop() {
        File deleteStickerTemp = new File(Constants.FREEHANDCROP_OUTPUT_TEMP);
        if (deleteStickerTemp.exists()) {
            deleteDirectory(deleteStickerTemp);
        }
    }

    public void deleteTempDataOfPhotoEditor() {
        File deleteTemp = new File(Constants.PHOTOEDITOR_STICKERS_TEMP_STORAGE);
        if (deleteTemp.exists()) {
            deleteDirectory(deleteTemp);
        }
    }

    /**
     * Does not call super, so Back opens HomeActivity instead of closing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent stickerGeneratorHome = new Intent(StickerPackListActivity.this,
                HomeActivity.class);
        startActivity(stickerGeneratorHome);
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children. Any
     * argument that is not a directory is ignored.
     */
    public static void deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(directory, children[i]);
                if (f.isDirectory()) {
                    deleteDirectory(f);
                    f.delete();
                } else {
                    f.delete();
                }
            }
            directory.delete();
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where all
     * view and adapter work happens.
     */
    private class UpdateLocalStickerFilesAndStartProcessing extends AsyncTask<String, String, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            try {
                // With a JSON store present, the sticker files are refreshed off the UI thread.
                // With none and no incoming image there is nothing to list, so the prompt is
                // shown; that goes through runOnUiThread because views may be touched only on the
                // UI thread.
                if (StickerGenerator_JSON.getJsonFile_Availability()) {
                    StickerGenerator_JSON.updateStickerFiles();
                } else {
                    if (imageUri == null) {
                        runOnUiThread(() -> animateAndOpenAddStickerPackLayout());
                    }
                }
            } catch (JSONException | IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (imageUri != null) {
                try {
                    System.out.println("EXECUTING :" + StickerGenerator_JSON.getJsonFile_Availability());
                    if (StickerGenerator_JSON.getJsonFile_Availability()) {
                        // The identifier is a fixed digit prefix followed by the current epoch
                        // seconds. For example, 10 digits of seconds give an 18-digit string,
                        // which fits under the 19-digit Long maximum, so parseLong succeeds.
                        String TimeStamp = "04121997" + String.valueOf((TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                        File dir = new File(Constants.STICKERS_DIRECTORY_PATH);
                        // mkdir creates only the last path level, so the root folder is created
                        // before the pack folder.
                        if (!dir.exists()) dir.mkdir();
                        long identifier = Long.parseLong(TimeStamp);
                        File dir_id = new File(Constants.STICKERS_DIRECTORY_PATH + identifier);
                        if (!dir_id.exists()) dir_id.mkdir();
                        // One millisecond stamp names both "<ms>.webp" and "<ms>_tray.png",
                        // matching the names just stored in the JSON entry.
                        String file_name = String.valueOf(System.currentTimeMillis());
                        // A JSON store already exists, so the new pack is appended to it.
                        StickerGenerator_JSON.addStickerPack(String.valueOf(identifier), Create_New_Sticker_MODAL_FRAGMENT.PACK_NAME,
                                Create_New_Sticker_MODAL_FRAGMENT.CREATOR_NAME, "1", file_name + "_tray.png", file_name + ".webp");
                        addFileToStickerDirectory(identifier, file_name);
                        try {
                            stickerPackList_Async = StickerPacksManager.getStickerPacks(context);
                        } catch (IOException e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                            e.printStackTrace();
                        }
                        // The newly added pack is taken to be last in the reloaded list, and it is
                        // registered with the content provider's matcher. If the reload above
                        // failed, the list from before is used.
                        StickerContentProvider
                                .addStickerToMatcher(stickerPackList_Async.get(stickerPackList_Async.size() - 1));
                    } else {
                        // No JSON store exists yet, so createJsonFile creates it with this pack as
                        // its first entry. The remaining steps match the branch above.
                        String TimeStamp = "04121997" + String.valueOf((TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                        File dir = new File(Constants.STICKERS_DIRECTORY_PATH);
                        if (!dir.exists()) dir.mkdir();
                        long identifier = Long.parseLong(TimeStamp);
                        System.out.println("IDENTIFIER :" + identifier);
                        File dir_id = new File(Constants.STICKERS_DIRECTORY_PATH + identifier);
                        if (!dir_id.exists()) dir_id.mkdir();
                        String file_name = String.valueOf(System.currentTimeMillis());
                        StickerGenerator_JSON.createJsonFile(String.valueOf(identifier), Create_New_Sticker_MODAL_FRAGMENT.PACK_NAME,
                                Create_New_Sticker_MODAL_FRAGMENT.CREATOR_NAME, "1", file_name + "_tray.png", file_name + ".webp");
                        addFileToStickerDirectory(identifier, file_name);
                        try {
                            stickerPackList_Async = StickerPacksManager.getStickerPacks(context);
                        } catch (IOException e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                            e.printStackTrace();
                        }
                        StickerContentProvider
                                .addStickerToMatcher(stickerPackList_Async.get(stickerPackList_Async.size() - 1));
                    }
                } catch (Exception e) {
                    // Any failure in either branch is logged to the crash report, and the steps
                    // below still run.
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    e.printStackTrace();
                    System.out.println("ERROR :error in fetching file data");
                }
                // The temp folders are cleared whether or not the pack was created.
                deleteTempDataOfFreeHandCrop();
                deleteTempDataOfPhotoEditor();
            }

            // The branch above may have just created the JSON store, so this check also covers a
            // first pack.
            if (StickerGenerator_JSON.getJsonFile_Availability()) {

                String TIME = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                System.out.println("TIME " + TIME);
                System.out.println("Updating in Oncreate");
                try {
                    stickerPackList_Async = StickerPacksManager.getStickerPacks(context);
                    System.out.println("STICKER LIST SIZE: " + stickerPackList_Async.size());
                    if (stickerPackList_Async != null && stickerPackList_Async.size() == 0) {
                        // onPostExecute is already on the UI thread, so runOnUiThread runs the
                        // lambda at once.
                        runOnUiThread(() -> {
                                    animateAndOpenAddStickerPackLayout();
                                }
                        );
                    }
                } catch (IOException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    e.printStackTrace();
                }
                stickerPackList = (ArrayList<StickerPack>) stickerPackList_Async;
                showStickerPackList(stickerPackList_Async);
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a pending check does not keep a
     * destroyed activity in memory.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> stickerPackListActivityWeakReference;

        WhiteListCheckAsyncTask(StickerPackListActivity stickerPackListActivity) {
            this.stickerPackListActivityWeakReference = new WeakReference<>(stickerPackListActivity);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... stickerPackArray) {
            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            // With the activity gone there is no context to check against, so the packs are
            // returned unchanged.
            if (stickerPackListActivity == null) {
                return Arrays.asList(stickerPackArray);
            }
            for (StickerPack stickerPack : stickerPackArray) {
                // Sets the flag on the same StickerPack objects the adapter's current list holds.
                boolean isWhitelisted = WhitelistCheck.isWhitelisted(stickerPackListActivity, stickerPack.identifier);
                stickerPack.setIsWhitelisted(isWhitelisted);
            }
            return Arrays.asList(stickerPackArray);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            // AsyncTask skips onPostExecute for cancelled tasks; this guard covers an activity
            // that has already been collected.
            if (stickerPackListActivity != null) {
                // The adapter receives a fixed-size list backed by the task's array.
                // notifyDataSetChanged then redraws every row with the new flags.
                stickerPackListActivity.allStickerPacksListAdapter.setStickerPackList(stickerPackList);
                stickerPackListActivity.allStickerPacksListAdapter.notifyDataSetChanged();
            }
        }
    }

}
