/*
 * Shows how much storage the WhatsApp media folders use and lets the user browse or empty each
 * media category. Once storage permission is present, onCreate starts background tasks. They
 * measure the whole storage volume, the media folder, an entry count for each category and a size
 * for each category. Each task writes its result into views from onPostExecute. The count tasks
 * and the size tasks move on by starting their next step from that callback, steered by shared
 * Boolean flags and temp_memory. A delete button stores a target path and asks for confirmation. A
 * RESULT_OK in onActivityResult then deletes the files, resets every flag and reruns the
 * measurements through the update tasks. Both back paths cancel the tasks recorded in
 * startedTasks.
 */
package com.ixravo.toolkit_for_whatsapp.activity.MemoryManager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.PermissionHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.SnackBar_Shower;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.Get_Permission;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.xw.repo.widget.BounceScrollView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class Memory_Manager extends AppCompatActivity {

    /**
     * Its range is set from 0 to the storage size in MB by the storage tasks, and its value is the
     * media folder size in MB. The filled part of the gauge therefore shows the media folder's
     * share of the volume.
     */
    CustomGauge memory_guage;
    AutofitTextView total_memory_head_TV, total_memory_TV, whatsapp_memory_head_TV, whatsapp_memory_TV, voice_total_memory, sticker_total_memory_TV;
    /**
     * Count views show text such as "12 photos", built by the count tasks. The size views below
     * get strings from convertToStringRepresentation, such as "1.5 MB", or "Empty" for zero.
     */
    AutofitTextView sent_photos_count_TV, sent_videos_count_TV, sent_gif_count_TV, sent_documents_count_TV,sent_audio_count_TV;
    AutofitTextView photos_received_count_TV, videos_received_count_TV, gif_received_count_TV, documents_received_count_TV,audio_received_count_TV;
    AutofitTextView sent_photos_size_TV, sent_videos_size_TV, sent_gif_size_TV, sent_documents_size_TV,sent_audio_size_TV;
    AutofitTextView received_photos_size_TV, received_videos_size_TV, received_gif_size_TV, received_documents_size_TV,received_audio_size_TV;
    AutofitTextView photos_total_memory_TV, videos_total_memory_TV, gif_total_memory_TV, documents_total_memory_TV, audios_total_memory_TV ;
    TextView total_Media_Size_TV,total_Media_Size_Range_TV;
    TextView voice_count_TV,stickers_count_TV, videos_count_TV, photos_count_TV, gif_count_TV, documents_count_TV, audio_count_TV;
    /**
     * Category cards start GONE in layout_Initialization. They become visible in two cases: at the
     * final audio step of the size chain, or one by one while the post-deletion update remeasures
     * each category.
     */
    CardView photo_card_RL, video_card_RL, gif_card_RL, documents_card_RL, audio_card_RL;
    RelativeLayout root_layout;
    AutofitTextView list_head_photos, list_head_videos, list_head_gif, list_head_documents,list_head_audio,list_head_voicenotes,list_head_stickers;
    LinearLayout voice_sticker_LL;
    /**
     * Full-screen progress overlay. It is shown in layout_Initialization and hidden only by the
     * audio step of the size chain or by animateAndOpenAllCards.
     */
    RelativeLayout progressBarLayout;
    TextView progress_text;
    Typeface customFont_B,customFont_M,customFont_R,customFont_gothic;
    TextView header_text;
    BounceScrollView scroll_view;
    /**
     * Set on the first animateAndOpenAllCards call. Later calls then set visibility directly
     * instead of replaying the slide-in chain.
     */
    boolean isCardsAnimated = false;

    /**
     * Every media path below is built from this folder name. Field initializers run once per
     * activity instance, so assigning ROOT_FOLDER later would not change the paths already built.
     */
    public String ROOT_FOLDER = "WhatsApp";
    /**
     * Root of primary external storage, read when the activity object is constructed. All absolute
     * media paths start with it.
     */
    public String STORAGE_PATH = Environment.getExternalStorageDirectory().toString();
    public String WHATSAPP_MEDIA = STORAGE_PATH + "/" + ROOT_FOLDER + "/" + "Media";
    /**
     * The code treats the top level of each category folder as received media and its Sent
     * subfolder as sent media. getFolderSize recurses, so a size taken on one of these paths
     * includes Sent. The size chain subtracts the Sent size to get the received part.
     */
    public String WHATSAPP_MEDIA_PHOTOS = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Images";
    public String WHATSAPP_MEDIA_VIDEOS = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Video";
    public String WHATSAPP_MEDIA_STICKERS = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Stickers";
    public String WHATSAPP_MEDIA_VOICE_NOTES = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Voice Notes";
    public String WHATSAPP_MEDIA_GIF = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Animated Gifs";
    public String WHATSAPP_MEDIA_DOCUMENTS = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Documents";
    public String WHATSAPP_MEDIA_AUDIO = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Audio";

    public String DELETE_WHATSAPP_MEDIA = "/" + ROOT_FOLDER + "/" + "Media";
    public String DELETE_WHATSAPP_MEDIA_PHOTOS_SENT = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Images/Sent";
    /**
     * A received target is the category folder itself. deleteFilesInFolder removes only its
     * top-level files and skips subdirectories, so the Sent folder and its files survive a
     * received delete.
     */
    public String DELETE_WHATSAPP_MEDIA_PHOTOS_RECEIVED = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Images";
    public String DELETE_WHATSAPP_MEDIA_VIDEOS_SENT = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Video/Sent";
    public String DELETE_WHATSAPP_MEDIA_VIDEOS_RECEIVED = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Video";
    public String DELETE_WHATSAPP_MEDIA_STICKERS = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Stickers";
    /**
     * Voice notes have a single target for sent and received. deleteFilesInFolder recursively
     * deletes subdirectories only when the path contains "WhatsApp Voice Notes", so this target
     * also empties nested folders.
     */
    public String DELETE_WHATSAPP_MEDIA_VOICE_NOTES = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Voice Notes";
    public String DELETE_WHATSAPP_MEDIA_GIF_SENT = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Animated Gifs/Sent";
    public String DELETE_WHATSAPP_MEDIA_GIF_RECEIVED = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Animated Gifs";
    public String DELETE_WHATSAPP_MEDIA_DOCUMENTS_SENT = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Documents/Sent";
    public String DELETE_WHATSAPP_MEDIA_DOCUMENTS_RECEIVED = STORAGE_PATH + "/" + ROOT_FOLDER + "/Media/WhatsApp Documents";
    public String DELETE_WHATSAPP_MEDIA_AUDIO_SENT = STORAGE_PATH+"/"+ROOT_FOLDER+"/Media/WhatsApp Audio/Sent";
    public String DELETE_WHATSAPP_MEDIA_AUDIO_RECEIVED = STORAGE_PATH+"/"+ROOT_FOLDER+"/Media/WhatsApp Audio";

    /**
     * Written by each delete button handler and read by deleteRequestedFiles after a successful
     * confirmation. It stays null until the first delete button is pressed, and a newer press
     * replaces the older target.
     */
    public String REQUESTED_FILES_TO_BE_DELETED = null;
    /**
     * Holds the whole-folder size of the current category between the two size steps of the chain.
     * For example, Images at 500 MB recursively and Sent at 120 MB give a received size of 500 -
     * 120 = 380 MB.
     */
    long temp_memory, temp_total_memory;
    /**
     * Request code that onActivityResult compares against. Only a result carrying this code
     * triggers deletion or the failure message.
     */
    private static final int PHONE_AUTHENTICATION = 1;
    /**
     * Pass selector for each two-pass count. False means the next result belongs to the category
     * folder (received); true means it belongs to Sent. The flag is cleared again after the Sent
     * result, so a later run starts with the received pass. The AsyncTask count classes and the
     * post-deletion count chain share these flags.
     */
    Boolean Sent_Photos_Calculated = false, Sent_Videos_Calculated = false, Sent_GIF_Calculated = false, Sent_Audio_Calculated = false, Sent_Documents_Calculated = false;
    /**
     * Select which category the size chain is on. Photos is tested negated (false means photos are
     * pending). Each of the other flags is set true when its category's turn arrives and false
     * when that category finishes.
     */
    Boolean Photos_Calculated = false, Videos_Calculated = false, GIF_Calculated = false, Audio_Calculated = false, Documents_Calculated = false;
    /**
     * Set once the whole-folder size of a category is stored in temp_memory. The next result for
     * that category is then read as the Sent size. Only initializeVariablesForAsyncTask clears
     * these flags.
     */
    Boolean Photos_Calculated_for_received = false, Videos_Calculated_for_received = false, GIF_Calculated_for_received = false, Audio_Calculated_for_received = false, Documents_Calculated_for_received = false;
    /**
     * Steer the post-deletion count chain through photos, videos, GIF, documents and audio.
     * is_Photos_Counted is tested negated, like Photos_Calculated.
     */
    Boolean is_Photos_Counted = false, is_Videos_Counted = false, is_GIF_Counted = false, is_Documents_Counted = false, is_Audio_Counted = false, is_Stickers_Counted = false,is_Voice_Counted= false;

    /**
     * Builds the views, then either starts all measurements or sends the user to the permission
     * screen. The measurements run only from here and after a confirmed deletion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory__manager);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Replaces the process-wide default handler for uncaught exceptions. From here on, a crash
        // on any thread, AsyncTask background threads included, reaches CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        layout_Initialization();

        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Measurements start only with read and write permission. The try covers only the starting
        // of tasks. Work inside the tasks reports its own failures or, where uncaught, reaches the
        // default handler.
        if (permissionHelper.hasStorageReadWritePermission()) {
            try{
                // With AsyncTask's default serial executor, these background jobs run one after
                // another in this start order. The follow-up steps each task starts from
                // onPostExecute join the queue behind them.
                getTotalPhoneMemory();
                getWhatsappMediaMemory();
                getPhotosCount();
                getVideosCount();
                getGIFCount();
                getDocumentsCount();
                getAudioCount();
                getWhatsappMediaFoldersMemory();
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
                e.printStackTrace();
            }

        } else {
            // Opens Get_Permission in a new task. No measurement is started in this branch, and no
            // other lifecycle method here starts one, so this screen keeps its progress overlay.
            Intent intent = new Intent(getBaseContext(), Get_Permission.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
                e.printStackTrace();
            }
        }

    }


    /**
     * Loads four typefaces from assets, binds every view, hides the cards, shows the progress
     * overlay and attaches the scroll listener. Everything sits in one try, so a missing asset or
     * view stops the binding of every view after it and leaves those fields null.
     */
    private void layout_Initialization() {

        try {
            customFont_gothic = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
            customFont_B = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
            customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
            customFont_R = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");

            memory_guage = findViewById(R.id.gauge);

            total_Media_Size_TV = findViewById(R.id.total_Media_Size_TV);
            total_Media_Size_TV.setTypeface(customFont_gothic);
            total_Media_Size_Range_TV = findViewById(R.id.total_Media_Size_Range_TV);
            total_Media_Size_Range_TV.setTypeface(customFont_M);

            total_memory_head_TV = findViewById(R.id.total_memory_head_TV);
            total_memory_TV = findViewById(R.id.total_memory_TV);
            total_memory_TV.setTypeface(customFont_B);

            whatsapp_memory_head_TV = findViewById(R.id.whatsapp_memory_head_TV);
            whatsapp_memory_TV = findViewById(R.id.whatsapp_memory_TV);
            whatsapp_memory_TV.setTypeface(customFont_B);

            photo_card_RL = findViewById(R.id.photo_card_RL);
            video_card_RL = findViewById(R.id.video_card_RL);
            gif_card_RL = findViewById(R.id.gif_card_RL);
            documents_card_RL = findViewById(R.id.document_card_RL);
            audio_card_RL = findViewById(R.id.audio_card_RL);
            voice_sticker_LL = findViewById(R.id.voice_sticker_LL);

            sent_photos_count_TV = findViewById(R.id.sent_photos_count_TV);
            sent_videos_count_TV = findViewById(R.id.sent_videos_count_TV);
            sent_gif_count_TV = findViewById(R.id.sent_gif_count_TV);
            sent_documents_count_TV = findViewById(R.id.sent_document_count_TV);
            sent_audio_count_TV = findViewById(R.id.sent_audio_count_TV);

            photos_received_count_TV = findViewById(R.id.photos_received_count_TV);
            videos_received_count_TV = findViewById(R.id.videos_received_count_TV);
            gif_received_count_TV = findViewById(R.id.gif_received_count_TV);
            documents_received_count_TV = findViewById(R.id.document_received_count_TV);
            audio_received_count_TV = findViewById(R.id.audio_received_count_TV);

            sent_photos_size_TV = findViewById(R.id.sent_photos_size_TV);
            sent_videos_size_TV = findViewById(R.id.sent_videos_size_TV);
            sent_gif_size_TV = findViewById(R.id.sent_gif_size_TV);
            sent_documents_size_TV = findViewById(R.id.sent_document_size_TV);
            sent_audio_size_TV = findViewById(R.id.sent_audio_size_TV);

            received_photos_size_TV = findViewById(R.id.received_photos_size_TV);
            received_videos_size_TV = findViewById(R.id.received_videos_size_TV);
            received_gif_size_TV = findViewById(R.id.received_gif_size_TV);
            received_documents_size_TV = findViewById(R.id.received_document_size_TV);
            received_audio_size_TV = findViewById(R.id.received_audio_size_TV);

            sent_photos_size_TV.setTypeface(customFont_B);
            sent_videos_size_TV.setTypeface(customFont_B);
            sent_gif_size_TV.setTypeface(customFont_B);
            sent_documents_size_TV.setTypeface(customFont_B);
            sent_audio_size_TV.setTypeface(customFont_B);

            received_photos_size_TV.setTypeface(customFont_B);
            received_videos_size_TV.setTypeface(customFont_B);
            received_gif_size_TV.setTypeface(customFont_B);
            received_documents_size_TV.setTypeface(customFont_B);
            received_audio_size_TV.setTypeface(customFont_B);

            photos_total_memory_TV = findViewById(R.id.photos_total_memory_TV);
            videos_total_memory_TV = findViewById(R.id.videos_total_memory_TV);
            gif_total_memory_TV = findViewById(R.id.gif_total_memory_TV);
            documents_total_memory_TV = findViewById(R.id.documents_total_memory_TV);
            audios_total_memory_TV = findViewById(R.id.audios_total_memory_TV);
            voice_total_memory = findViewById(R.id.voice_total_memory_TV);
            sticker_total_memory_TV = findViewById(R.id.sticker_total_memory_TV);

            photos_total_memory_TV.setTypeface(customFont_M);
            videos_total_memory_TV.setTypeface(customFont_M);
            gif_total_memory_TV.setTypeface(customFont_M);
            documents_total_memory_TV.setTypeface(customFont_M);
            audios_total_memory_TV.setTypeface(customFont_M);
            voice_total_memory.setTypeface(customFont_M);
            sticker_total_memory_TV.setTypeface(customFont_M);

            //cards stay hidden until the sizes are calculated
            photo_card_RL.setVisibility(View.GONE);
            video_card_RL.setVisibility(View.GONE);
            gif_card_RL.setVisibility(View.GONE);
            documents_card_RL.setVisibility(View.GONE);
            audio_card_RL.setVisibility(View.GONE);
            voice_sticker_LL.setVisibility(View.GONE);

            scroll_view = findViewById(R.id.scroll_view);
            root_layout = findViewById(R.id.root_layout);

            header_text = findViewById(R.id.header_text);
            header_text.setTypeface(customFont_gothic);

            list_head_photos = findViewById(R.id.list_head_photos);
            list_head_photos.setTypeface(customFont_M);

            list_head_videos = findViewById(R.id.list_head_videos);
            list_head_videos.setTypeface(customFont_M);

            list_head_gif = findViewById(R.id.list_head_gif);
            list_head_gif.setTypeface(customFont_M);

            list_head_documents = findViewById(R.id.list_head_documents);
            list_head_documents.setTypeface(customFont_M);

            list_head_audio = findViewById(R.id.list_head_audio);
            list_head_audio.setTypeface(customFont_M);

            list_head_voicenotes = findViewById(R.id.list_head_voicenotes);
            list_head_voicenotes.setTypeface(customFont_M);

            list_head_stickers = findViewById(R.id.list_head_stickers);
            list_head_stickers.setTypeface(customFont_M);

            progressBarLayout = findViewById(R.id.progressBarLayout);
            progress_text = findViewById(R.id.progress_text);
            progress_text.setTypeface(customFont_R);
            // The overlay covers the hidden cards while the size chain runs.
            progressBarLayout.setVisibility(View.VISIBLE);

            setScrollListener();
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            e.printStackTrace();
        }
    }

    //get Audio count of sent and received folder
    private void getAudioCount(){
        try{
            // Starts the received pass on the audio folder. The task starts its own Sent pass when
            // the received pass finishes. A fresh task object is made on every call, so calling
            // this again after a deletion never reuses a finished task, which execute would
            // reject.
            new AsyncTaskAudio().execute(WHATSAPP_MEDIA_AUDIO);
            System.out.println("Started to fetch Audio Count");
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to fetch Audio Count\n" + e);
        }
    }

    //get Documents count of sent and received folder
    private void getDocumentsCount(){
        try{
            // Starts the documents received pass; the task itself starts the Sent pass when this
            // one finishes.
            new AsyncTaskDocuments().execute(WHATSAPP_MEDIA_DOCUMENTS);
            System.out.println("Started to fetch Documents Count");
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to fetch Documents Count\n" + e);
        }
    }

    //get GIF count of sent and received folder
    private void getGIFCount(){
        try{
            // Starts the GIF received pass; the task itself starts the Sent pass when this one
            // finishes.
            new AsyncTaskGIF().execute(WHATSAPP_MEDIA_GIF);
            System.out.println("Started to fetch GIF Count");
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to fetch GIF Count\n" + e);
        }
    }

    //get size of voice notes folder
    private void getVoiceCount(){
        // Measures the recursive byte size of the voice notes folder and writes it into
        // voice_total_memory. The size chain calls this after the photos step, not onCreate.
        new AsyncTaskVoice().execute(WHATSAPP_MEDIA_VOICE_NOTES);
    }

    //get size of stickers folder
    private void getStickersCount(){
        // Measures the recursive byte size of the stickers folder and writes it into
        // sticker_total_memory_TV. Like the voice notes task, it is started from the photos step
        // of the size chain.
        new AsyncTaskStickers().execute(WHATSAPP_MEDIA_STICKERS);
    }

    //get Video count of sent and received folder
    private void getVideosCount() {
        try{
            // Starts the videos received pass; the task itself starts the Sent pass when this one
            // finishes.
            new AsyncTaskVideos().execute(WHATSAPP_MEDIA_VIDEOS);
            System.out.println("Started to fetch Videos Count");
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to fetch Videos Count\n" + e);
        }
    }

    //get Photo count of sent and received folder
    private void getPhotosCount() {
        try{
            // Starts the photos received pass; the task itself starts the Sent pass when this one
            // finishes.
            new AsyncTaskPhotos().execute(WHATSAPP_MEDIA_PHOTOS);
            System.out.println("Started to fetch Photos Count");
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to fetch Photos Count\n" + e);
        }
    }

    //get size of photos, videos, gif, documents, audio, voice notes, and stickers in whatsapp
    private void getWhatsappMediaFoldersMemory() {
        try{
            // Only the first step of the size chain, on the photos folder, is started from here.
            // Each later category is started by the previous step's onPostExecute. If the media
            // folder is missing, this shows a toast and closes the screen through
            // super.onBackPressed, which skips this class's onBackPressed and its stopAllTasks.
            File WhatsappMediaFile = new File(WHATSAPP_MEDIA);
            if (WhatsappMediaFile.exists()){
                new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_PHOTOS);
                System.out.println("Updating size of all media folder process is started successfully");
            }else {
                Toast.makeText(getApplicationContext(), "No whatsApp related files", Toast.LENGTH_SHORT).show();
                super.onBackPressed();
            }
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,Memory_Manager.this);
            System.out.println("Failed to update size of all media folder\n" + e);
        }
    }

    //function to delete photos sent by me
    public void deleteSentPhotos(View view) {
        // Each delete handler plays the click effect, stores its target path and asks for
        // confirmation. Files are removed only when onActivityResult gets RESULT_OK for
        // PHONE_AUTHENTICATION.
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_PHOTOS_SENT;
        askForConfirmationToDelete();
    }

    //function to delete photos received by me
    public void deleteReceivedPhotos(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        // The target is the Images folder itself. Only its top-level files are deleted, so the
        // Sent subfolder and its photos stay.
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_PHOTOS_RECEIVED;
        askForConfirmationToDelete();
    }

    //function to delete gifs received by me
    public void deleteReceivedGif(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_GIF_RECEIVED;
        askForConfirmationToDelete();
    }

    //function to delete gifs sent by me
    public void deleteSentGif(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_GIF_SENT;
        askForConfirmationToDelete();
    }

    //function to delete documents received by me
    public void deleteReceivedDocuments(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_DOCUMENTS_RECEIVED;
        askForConfirmationToDelete();
    }

    //function to delete documents sent by me
    public void deleteSentDocuments(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_DOCUMENTS_SENT;
        askForConfirmationToDelete();
    }

    //function to delete audios sent by me
    public void deleteSentAudios(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_AUDIO_SENT;
        askForConfirmationToDelete();
    }

    //function to delete audios received by me
    public void deleteReceivedAudios(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_AUDIO_RECEIVED;
        askForConfirmationToDelete();
    }

    //function to delete stickers
    public void deleteStickers(View view) {
        ClickEffectBouncer.animate(getApplicationContext(),view);
        // The stickers path does not contain "WhatsApp Voice Notes". Any subfolders under it are
        // therefore kept and only top-level files are deleted.
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_STICKERS;
        askForConfirmationToDelete();
    }

    //function to delete Voice notes
    public void deleteVoiceNotes(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        // This target is the one where deleteFilesInFolder also removes subdirectories
        // recursively, so nested voice-note folders are emptied and deleted.
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_VOICE_NOTES;
        askForConfirmationToDelete();
    }

    //function to delete videos sent by me
    public void deleteSentVideos(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_VIDEOS_SENT;
        askForConfirmationToDelete();
    }

    //function to delete videos received by me
    public void deleteReceivedVideos(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        REQUESTED_FILES_TO_BE_DELETED = DELETE_WHATSAPP_MEDIA_VIDEOS_RECEIVED;
        askForConfirmationToDelete();
    }

    //func to handle back button press
    public void goBack(View view) {
        // Does the same as this class's onBackPressed: runs the superclass back handling, then
        // cancels every task registered in startedTasks.
        super.onBackPressed();
        stopAllTasks();
    }

    //function open photos in device
    public void openPhotos(View view) {
        // The "path" extra is the whole category folder, not its Sent subfolder, sent along with
        // an upper-case "title" for ViewFiles_GridView.
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "PHOTOS");
        intent.putExtra("path", WHATSAPP_MEDIA_PHOTOS);
        startActivity(intent);
    }

    //function to open videos in device
    public void openVideos(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "VIDEOS");
        intent.putExtra("path", WHATSAPP_MEDIA_VIDEOS);
        startActivity(intent);
    }

    //function to open documents in device
    public void openDocuments(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "DOCUMENTS");
        intent.putExtra("path", WHATSAPP_MEDIA_DOCUMENTS);
        startActivity(intent);
    }

    //function to open gifs in device
    public void openGif(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "GIF");
        intent.putExtra("path", WHATSAPP_MEDIA_GIF);
        startActivity(intent);
    }

    //function to open audios in device
    public void openAudio(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "AUDIO");
        intent.putExtra("path", WHATSAPP_MEDIA_AUDIO);
        startActivity(intent);
    }

    //function to open voice notes in device
    public void openVoiceNotes(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "VOICE NOTES");
        intent.putExtra("path", WHATSAPP_MEDIA_VOICE_NOTES);
        startActivity(intent);
    }

    //function to open stickers in device
    public void openStickers(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        Intent intent = new Intent(Memory_Manager.this, ViewFiles_GridView.class);
        intent.putExtra("title", "STICKERS");
        intent.putExtra("path", WHATSAPP_MEDIA_STICKERS);
        startActivity(intent);
    }

    public void openMemoryManagerInfo(View view) {
        // Opens the info page URL held in Constants through BrowserHelper; it changes nothing on
        // this screen.
        new BrowserHelper(this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_MEMORY_MANAGER);
    }

    private void animateAndOpenAllCards() {
        // The overlay is hidden on both paths, before any card is shown.
        progressBarLayout.setVisibility(View.GONE);
        if (isCardsAnimated) {
            // Repeat calls skip animation and set the photo, documents, GIF, audio and
            // voice/sticker views visible straight away.
            photo_card_RL.setVisibility(View.VISIBLE);
            documents_card_RL.setVisibility(View.VISIBLE);
            gif_card_RL.setVisibility(View.VISIBLE);
            audio_card_RL.setVisibility(View.VISIBLE);
            voice_sticker_LL.setVisibility(View.VISIBLE);
        } else {
            isCardsAnimated = true;
            photo_card_RL.setVisibility(View.VISIBLE);

            // Each card slides in from 100 pixels to the left to its laid-out spot over 100 ms.
            // The listeners below chain them so each card appears when the one before finishes, in
            // this order: photo, video, GIF, documents, audio, then the voice/sticker row. The
            // whole sequence takes about 6 × 100 = 600 ms.
            TranslateAnimation videocard_anim = new TranslateAnimation(-100, 0, 0, 0);
            TranslateAnimation documentcard_anim = new TranslateAnimation(-100, 0, 0, 0);
            TranslateAnimation gifcard_anim = new TranslateAnimation(-100, 0, 0, 0);
            TranslateAnimation audiocard_anim = new TranslateAnimation(-100, 0, 0, 0);
            TranslateAnimation voicenote_stickercard_anim = new TranslateAnimation(-100, 0, 0, 0);
            TranslateAnimation photocard_anim = new TranslateAnimation(-100, 0, 0, 0);
            photocard_anim.setDuration(100);
            photo_card_RL.setAnimation(photocard_anim);

            photocard_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is set before the animation is attached, so the card is drawn
                    // while it slides. Until its turn, the card stays GONE.
                    video_card_RL.setVisibility(View.VISIBLE);
                    videocard_anim.setDuration(100);
                    video_card_RL.setAnimation(videocard_anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            videocard_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gif_card_RL.setVisibility(View.VISIBLE);
                    gifcard_anim.setDuration(100);
                    gif_card_RL.setAnimation(gifcard_anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            gifcard_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    documents_card_RL.setVisibility(View.VISIBLE);
                    documentcard_anim.setDuration(100);
                    documents_card_RL.setAnimation(documentcard_anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            documentcard_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    audio_card_RL.setVisibility(View.VISIBLE);
                    audiocard_anim.setDuration(100);
                    audio_card_RL.setAnimation(audiocard_anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            audiocard_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    voice_sticker_LL.setVisibility(View.VISIBLE);
                    voicenote_stickercard_anim.setDuration(100);
                    voice_sticker_LL.setAnimation(voicenote_stickercard_anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    //func to change byte value to KB,MB, etc...
    public String convertToStringRepresentation(final long value) {
        // Picks the first divider that the value reaches, scanning from TB down to bytes, and
        // formats with that unit. For example, 1,572,864 bytes first reaches 1024 × 1024 and
        // becomes "1.5 MB", and 700 bytes becomes "700 B".
        final long[] dividers = new long[]{1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        final String nil = "Empty";
        String result = nil;
        // Zero and negative values show "Empty" instead of "0 B". This is also the text a category
        // shows when its folder is missing.
        if (value < 1) {
                return nil;
        }
        // get result using biggest dividers as applicable
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        // Any value of at least 1 matches the final divider of 1, so result is always set before
        // this point.
        if (result == null) {
            System.out.println("Error in convertToStringRepresentation");
        }
        return result;
    }

    //format the value in xx.xx xxx format
    private String format(final long value, final long divider, final String unit) {
        // Divides as double and keeps at most one fraction digit, with digit grouping.
        // DecimalFormat rounds half-even by default. For example, 2,000,000 / 1,048,576 = 1.907
        // gives "1.9 MB", and 1,023 bytes with divider 1 gives "1,023 B".
        final double result = divider > 1
                ? (double) value / (double) divider
                : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    //get total files count of a given directory
    public long getFolderCount(final File dir) {
        // Counts entries directly inside dir, where a file and a subdirectory each count as one;
        // nested contents are not counted. A missing directory, or a null listFiles result, gives
        // 0. For example, 10 images plus a Sent subfolder count as 11.
        long size = 0;
        if (dir.exists()) {
            final File[] files = dir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    size += 1;
                }
            }
        }
        if (size < 0) {
            size = 0;
        }
        return size;
    }

    //get folder size of given directory - path
    public long getFolderSize(final File dir) {
        // Sums file lengths recursively through every subdirectory. For example, three top-level
        // files of 1, 2 and 3 MB plus a Sent folder holding 4 MB give 10 MB. A missing or
        // unlistable directory adds 0.
        long size = 0;
        if (dir.exists()) {
            final File[] files = dir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    size += file.isFile()
                            ? file.length()
                            : getFolderSize(file);
                }
            }
        }
        return size;
    }

    //delete all files of a given directory - path
    public boolean deleteFilesInFolder(String path) {
        // Deletes the top-level files of path; subdirectories are also removed only for the voice
        // notes path. It returns true whenever the directory existed and the loop completed, and
        // false for a missing directory or any exception.
        try {
            File dir = new File(path);
            File[] files;
            Boolean FileDeletedStatus = false;
            if (dir.exists()) {
                files = dir.listFiles();
                System.out.println("DELETING ALL FILES IN THIS PATH : " + dir.getAbsolutePath());
                // If listFiles returns null, reading files.length here throws and the catch
                // returns false.
                System.out.println("FILE CONTAINS " + files.length + " FILES");
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()){
                        // This check makes voice notes the only category whose subfolders are
                        // deleted. For every other path, directories such as Sent are skipped.
                        if (path.contains("WhatsApp Voice Notes")){
                            System.out.println("Deleting directory " + files[i].getAbsolutePath());
                            deleteRecursive(files[i]);    //delete folders along with files present in this folder
                        }
                    }else{
                        // The boolean result of delete is ignored. A file that cannot be removed
                        // still lets the method report true.
                        files[i].delete();
                    }
                }
                FileDeletedStatus = true;
            }
            return FileDeletedStatus;
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
        }
        return false;
    }

    //recursively delete files and folders
    void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. Recursing depth-first empties each directory before it is deleted.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    //byte value to MB value
    public long bytesToMB(long size) {
        // Integer division truncates toward zero. For example, 1,572,863 bytes gives 1 MB, and
        // anything under 1,048,576 bytes gives 0.
        return size / (1024 * 1024);
    }

    //total memory capacity
    int Total_Storage_Size_in_MB = 0;

    //calc percent
    int percent(int Total_Whatsapp_Size_in_MB, int Total_Storage_Size_in_MB) {
        // Computes the share as a float, then truncates it by cutting the decimal text at the
        // point. For example, 2,048 MB of 65,536 MB gives 3.125, then the text "3.125", then 3;
        // and 99.99 gives 99.
        float percent = (float) Total_Whatsapp_Size_in_MB / Total_Storage_Size_in_MB * 100;
        Log.d("PERCENT","percent: " + Total_Whatsapp_Size_in_MB+" "+Total_Storage_Size_in_MB+" "+ Integer.parseInt(String.valueOf(percent).substring(0,String.valueOf(percent).indexOf("."))));
        return Integer.parseInt(String.valueOf(percent).substring(0,String.valueOf(percent).indexOf(".")));
    }

    //get internal memory. i.e capacity in GB,TB,..
    private void getTotalPhoneMemory() {

        try {
            // Total capacity is read from the volume behind the external storage root, and only
            // when that directory exists.
            File dir = new File(Environment.getExternalStorageDirectory().toString());
            if (dir.exists()) {
                new AsyncTask_InternalStorage().execute(Environment.getExternalStorageDirectory().toString());
                System.out.println("Started to fetch internal storage size");
            }
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            System.out.println("Failed to fetch internal storage size\n" + e);
        }
    }

    //get whatsapp media folder memory
    private void getWhatsappMediaMemory() {
        try {
            // When the media folder is missing, only a toast is shown. TOTAL_MEDIA_SIZE then stays
            // null, so neither storage task draws the percentage.
            File dir = new File(WHATSAPP_MEDIA);
            if (dir.exists()) {
                new AsyncTask_WhatsappMediaStorage().execute(WHATSAPP_MEDIA);
                System.out.println("Started to fetch Whatsapp media storage size");
            }else{
                Toast.makeText(getApplicationContext(), "No whatsApp related files", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            System.out.println("Failed to fetch Whatsapp media storage size\n" + e);
        }
    }

    //|---------------------------------- MEMORY_CALCULATION_STARTED --------------------------------|
    String TOTAL_MEDIA_SIZE = null, TOTAL_STORAGE_SIZE = null;
    /**
     * Written by both media-folder tasks and read by percent. TOTAL_MEDIA_SIZE and
     * TOTAL_STORAGE_SIZE stay null until their tasks finish. Of the media and storage tasks, the
     * one that finishes second sees both strings set and draws the range and percentage.
     */
    int Total_Whatsapp_Size_in_MB = 0;

    //calculate memory of whatsapp media folder in background thread
    class AsyncTask_WhatsappMediaStorage extends AsyncTask<String, String, Long> {
        { startedTasks.add(this); }

        /**
         * Measures the whole media folder recursively. The instance initializer adds each new task
         * to startedTasks, so stopAllTasks can cancel it. Tasks are created on the main thread, so
         * that list is not touched by two threads at once.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            long media_size = 0;

            // If measuring throws, the size stays 0 and the screen shows "Empty" and 0 MB.
            try {
                media_size = getFolderSize(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
            }
            return media_size;
        }

        @Override
        protected void onPostExecute(Long media_size) {
            super.onPostExecute(media_size);
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once instead of posting it.
            runOnUiThread(() -> {
                try{
                    Log.d("SIZE_RECEIVED IN KB", "Size: " + media_size);
                    // For example, 3,221,225,472 bytes gives 3,072 MB for the gauge and "3 GB" for
                    // the text.
                    int whatsappsize_mb = (int) bytesToMB(media_size);
                    Log.d("SIZE_CONVERTED INTO MB", "Size: " + whatsappsize_mb);
                    Total_Whatsapp_Size_in_MB = whatsappsize_mb;
                    memory_guage.setValue(whatsappsize_mb);

                    TOTAL_MEDIA_SIZE = convertToStringRepresentation(media_size);
                    whatsapp_memory_TV.setText(TOTAL_MEDIA_SIZE);

                    // Draws "media / storage" and starts the count-up only when the storage task
                    // has already set its string; otherwise the storage task does this when it
                    // finishes.
                    if ((TOTAL_MEDIA_SIZE!=null)&&(TOTAL_STORAGE_SIZE!=null)){
                        String val=TOTAL_MEDIA_SIZE+" / "+TOTAL_STORAGE_SIZE;
                        total_Media_Size_Range_TV.setText(val);
                        int per = percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB);
                        String perc = per+"%";
                        // timer_count is shared with the storage task's count-up, so it is reset
                        // before this timer starts.
                        timer_count = 0;
                        try{
                            final Timer timer = new Timer();
                            //counts the percentage text up to the final value
                            timer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer_count = timer_count+1;
                                            total_Media_Size_TV.setText(String.valueOf(timer_count)+"%");
                                            if (timer_count>=per){
                                                total_Media_Size_TV.setText(perc);
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            },20,50);
                        }catch (Exception e){
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                            e.printStackTrace();
                            // If the timer cannot be scheduled, the final percentage is shown at
                            // once.
                            total_Media_Size_TV.setText(perc);
                        }


                        Log.d("PER", "PER: " + percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB));

                        }
                }catch (Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    e.printStackTrace();
                }
            });

        }

    }
    /**
     * Counter stepped by the count-up timers of both initial storage tasks. Each task resets it to
     * 0 before scheduling its timer.
     */
    int timer_count=0;
    //calculate memory of internal storage in background thread
    class AsyncTask_InternalStorage extends AsyncTask<String, String, Long> {
        { startedTasks.add(this); }

        /**
         * Reads the total capacity of the volume holding the given path through StatFs. Like the
         * other initial tasks, it registers itself in startedTasks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            StatFs stat = new StatFs(file.getPath());

            long internal_memory_size;
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Both values are widened to long before the multiply, so the product cannot overflow
            // int. For example, 15,000,000 blocks of 4,096 bytes give 61,440,000,000 bytes, which
            // is 58,593 MB, shown as "57.2 GB".
            internal_memory_size = totalBlocks * blockSize;
            return internal_memory_size;
        }

        @Override
        protected void onPostExecute(Long internal_memory_size) {
            super.onPostExecute(internal_memory_size);

            runOnUiThread(() -> {
                try{
                    // On the main thread this nested block runs immediately. TOTAL_STORAGE_SIZE
                    // and Total_Storage_Size_in_MB are therefore already set when the check below
                    // reads them.
                    runOnUiThread(() -> {
                        memory_guage.setStartValue(0);
                        int totalmem_mb = (int) bytesToMB(internal_memory_size);
                        Total_Storage_Size_in_MB = totalmem_mb;
                        memory_guage.setEndValue(totalmem_mb);
                        TOTAL_STORAGE_SIZE = convertToStringRepresentation(internal_memory_size);
                        total_memory_TV.setText(TOTAL_STORAGE_SIZE);
                    });

                    // Same range and count-up steps as the media task, so whichever of the two
                    // finishes second draws the percentage.
                    if ((TOTAL_MEDIA_SIZE!=null)&&(TOTAL_STORAGE_SIZE!=null)){

                        String val=TOTAL_MEDIA_SIZE+" / "+TOTAL_STORAGE_SIZE;
                        total_Media_Size_Range_TV.setText(val);
                        int per = percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB);
                        String perc = per+"%";
                        timer_count = 0;
                        try{
                            final Timer timer = new Timer();
                            //counts the percentage text up to the final value
                            timer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer_count = timer_count+1;
                                            total_Media_Size_TV.setText(String.valueOf(timer_count)+"%");
                                            if (timer_count>=per){
                                                total_Media_Size_TV.setText(perc);
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            },20,50);
                        }catch (Exception e){
                            e.printStackTrace();
                            total_Media_Size_TV.setText(perc);
                        }


                        Log.d("PER", "PER: " + percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB));
                    }

                }catch (Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();

                }
            });

        }


    }

    //calculate photo count of sent and received folder in background thread
    private class AsyncTaskPhotos extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }

        /**
         * Count task for photos. It sets both count views to "Calculating" before each of its two
         * passes, so the sent view shows that text until the Sent pass ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(() -> {
                sent_photos_count_TV.setText("Calculating");
                photos_received_count_TV.setText("Calculating");
            });

        }

        @Override
        protected Long doInBackground(String... strings) {
            // Counts only the entries directly inside the folder, so received photos are never
            // counted inside Sent. If counting throws, the result is 0.
            File file = new File(strings[0]);
            long photos_count = 0;
            try {
                photos_count = getFolderCount(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            return photos_count;
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);
            // The first pass is the Images folder. Its count minus 2 is shown as received, with 2
            // or fewer shown as "0 photos"; for example, 52 entries show "50 photos". The second
            // pass on Sent shows its raw count, for example 7 entries as "7 photos".
            if(!Sent_Photos_Calculated){
                // The Sent pass starts before the flag is set. Its onPostExecute can only run on
                // the main thread after this method returns, so it always sees the flag already
                // true.
                new AsyncTaskPhotos().execute(WHATSAPP_MEDIA_PHOTOS + "/Sent");
                Sent_Photos_Calculated = true;
                runOnUiThread(() -> {
                    String received_photos = count > 2 ? (count) - 2 + " photos" : "0 photos";
                    photos_received_count_TV.setText(received_photos);
                });

            }else {
                runOnUiThread(() -> {
                    String sent_photos = count + " photos";
                    sent_photos_count_TV.setText(sent_photos);
                    // Clearing the flag lets a later run, such as after a deletion, begin again
                    // with the received pass.
                    Sent_Photos_Calculated = false;
                });
            }

        }
    }

    //calculate video count of sent and received folder in background thread
    private class AsyncTaskVideos extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(() -> {
                sent_videos_count_TV.setText("Calculating");
                videos_received_count_TV.setText("Calculating");
            });

        }

        @Override
        protected Long doInBackground(String... strings) {

            File file = new File(strings[0]);
            long videos_count = 0;
            try{
                videos_count = getFolderCount(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

            return videos_count;
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);

            // Same two-pass scheme as photos: the Videos folder count minus 2 (floor 0) is shown
            // as received, then the Sent count is shown as is.
            if (!Sent_Videos_Calculated) {
                System.out.println("Started to fetch Sent Videos Count");
                new AsyncTaskVideos().execute(WHATSAPP_MEDIA_VIDEOS + "/Sent");
                Sent_Videos_Calculated = true;
                runOnUiThread(() -> {
                    String received_videos = count > 2 ? (count) - 2 + " videos" : "0 videos";
                    videos_received_count_TV.setText(received_videos);
                });
            } else {
                runOnUiThread(() -> {
                    String sent_videos = count + " videos";
                    sent_videos_count_TV.setText(sent_videos);
                    Sent_Videos_Calculated = false;
                });
            }

        }
    }

    //calculate gif count of sent and received folder in background thread
    private class AsyncTaskGIF extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(() -> {
                sent_gif_count_TV.setText("Calculating");
                gif_received_count_TV.setText("Calculating");
            });

        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            long gif_count = 0;
            try{
                gif_count = getFolderCount(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

            return gif_count;
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);

            // Same two-pass scheme, with the received GIF count shown as entries minus 2, and "0
            // Gifs" when there are 2 or fewer.
            if(!Sent_GIF_Calculated){

                new AsyncTaskGIF().execute(WHATSAPP_MEDIA_GIF + "/Sent");
                Sent_GIF_Calculated = true;
                runOnUiThread(() -> {
                    String received_gif = (count) > 2 ? (count) - 2 + " Gifs" : "0 Gifs";
                    gif_received_count_TV.setText(received_gif);
                });

            }else {
                runOnUiThread(() -> {
                    String sent_gif = (count) + " Gifs";
                    sent_gif_count_TV.setText(sent_gif);
                    Sent_GIF_Calculated = false;
                });
            }

        }
    }

    //calculate documents count of sent and received folder in background thread
    private class AsyncTaskDocuments extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(() -> {
                sent_documents_count_TV.setText("Calculating");
                documents_received_count_TV.setText("Calculating");
            });
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            // Unlike the photos and videos tasks, there is no local catch here. An exception
            // escapes the background thread and reaches the default handler set in onCreate.
            return getFolderCount(file);
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);

            // Same two-pass scheme: Documents folder entries minus 2 (floor 0), then the Sent
            // entries unchanged.
            if(!Sent_Documents_Calculated){
                new AsyncTaskDocuments().execute(WHATSAPP_MEDIA_DOCUMENTS+"/Sent");

                Sent_Documents_Calculated = true;
                runOnUiThread(() -> {
                    String received_documents = count > 2 ? (count) - 2 + " documents" : "0 documents";
                    documents_received_count_TV.setText(received_documents);
                });

            }else {
                runOnUiThread(() -> {
                    String sent_documents = count + " documents";
                    sent_documents_count_TV.setText(sent_documents);
                    Sent_Documents_Calculated = false;
                });

            }

        }
    }

    //calculate audios count of sent and received folder in background thread
    private class AsyncTaskAudio extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(() -> {
                sent_audio_count_TV.setText("Calculating");
                audio_received_count_TV.setText("Calculating");
            });
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            // No local catch, as in the documents task, so an exception reaches the default
            // handler.
            return getFolderCount(file);
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);

            // Same two-pass scheme: Audio folder entries minus 2 (floor 0) as received, then the
            // Sent entries as sent.
            if(!Sent_Audio_Calculated){
                new AsyncTaskAudio().execute(WHATSAPP_MEDIA_AUDIO+"/Sent");

                Sent_Audio_Calculated = true;
                runOnUiThread(() -> {
                    String received_audios = count > 2 ? (count) - 2 + " audios" : "0 audios";
                    audio_received_count_TV.setText(received_audios);
                });


            }else{
                runOnUiThread(() -> {
                    String sent_audios = count +" audios";
                    sent_audio_count_TV.setText(sent_audios);
                    Sent_Audio_Calculated = false;
                });

            }
        }
    }

    //calculate stickers size in background thread
    private class AsyncTaskStickers extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }

        /**
         * Single-pass size task for stickers. Its onPostExecute runs on the main thread, so it
         * sets the text directly.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            long stickers_size = getFolderSize(file);
            return stickers_size;
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            sticker_total_memory_TV.setText(convertToStringRepresentation(size));
        }
    }

    //calculate voiceNotes size in background thread
    private class AsyncTaskVoice extends AsyncTask<String,String,Long>{
        { startedTasks.add(this); }

        /**
         * Single-pass size task for voice notes. It includes nested folders because getFolderSize
         * recurses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            long voice_size = getFolderSize(file);
            return voice_size;
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            voice_total_memory.setText(convertToStringRepresentation(size));
        }
    }

    //calculate memory of media sub folders in background thread
    private class AsyncTask_WhatsappMediaFoldersMemory extends AsyncTask<String, String, Long> {
        { startedTasks.add(this); }

        /**
         * One step of the size chain, which is started by getWhatsappMediaFoldersMemory on the
         * photos folder. For each category in the order photos, videos, GIF, documents, audio, it
         * takes the whole-folder size and then the Sent size. Each step starts the next from
         * onPostExecute, so only one step is running at a time, which lets them share temp_memory.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("AsyncTask_WhatsappMediaFoldersMemory process Started");
        }

        @Override
        protected Long doInBackground(String... strings) {
            // Returns null when measuring throws. Unboxing that null in onPostExecute then throws
            // inside its try, which reports the error and starts no further step, so the chain
            // stops there.
            Long folder_size = null;

            try{
                File file = new File(strings[0]);
                folder_size = getFolderSize(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                System.out.println("ERROR IN AsyncTask_WhatsappMediaFoldersMemory Process");
            }

            return folder_size;
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            try {
                // The flags decide which category and which pass this result belongs to. In each
                // category, the first pass stores the whole size and starts the Sent pass. The
                // second pass shows sent and received, then hands over to the next category's
                // flag.
                if (!Photos_Calculated) {
                    // Second photos pass: size is the Sent folder alone, and received is the
                    // stored whole size minus it.
                    if (Photos_Calculated_for_received) {
                        System.out.println("Calculating sent photos size");
                        runOnUiThread(() -> sent_photos_size_TV.setText(convertToStringRepresentation(size)));
                        Photos_Calculated = true;
                        // Videos_Calculated becomes true here, so the next result falls into the
                        // videos branch. Photos_Calculated also becomes true, which keeps the
                        // photos branch from being picked again.
                        Videos_Calculated = true;
                        runOnUiThread(() -> {
                            // For example, temp_memory of 524,288,000 and a Sent size of
                            // 125,829,120 give 398,458,880 bytes, shown as "380 MB".
                            received_photos_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                            scroll_view.setBackgroundResource(android.R.color.transparent);
                        });
                        // The stickers and voice notes sizes start here, once photos are done, and
                        // run beside the rest of the chain.
                        getStickersCount();
                        getVoiceCount();
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_VIDEOS);
                    } else {
                        // First photos pass: size covers the Images folder and everything under
                        // it, Sent included.
                        System.out.println("Calculating received photos size");
                        Photos_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> photos_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_PHOTOS + "/Sent");
                    }
                } else if (Videos_Calculated) {
                    if (Videos_Calculated_for_received) {
                        System.out.println("Calculating sent videos size");
                        Videos_Calculated = false;
                        GIF_Calculated = true;
                        runOnUiThread(() -> {
                            sent_videos_size_TV.setText(convertToStringRepresentation(size));
                            received_videos_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_GIF);
                    } else {
                        System.out.println("Calculating received videos size");
                        Videos_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> videos_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_VIDEOS + "/Sent");
                    }
                } else if (GIF_Calculated) {
                    if (GIF_Calculated_for_received) {
                        System.out.println("Calculating sent gifs size");
                        GIF_Calculated = false;
                        Documents_Calculated = true;
                        runOnUiThread(() -> {
                            sent_gif_size_TV.setText(convertToStringRepresentation(size));
                            received_gif_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_DOCUMENTS);
                    } else {
                        System.out.println("Calculating received gifs size");
                        GIF_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> gif_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_GIF + "/Sent");
                    }
                } else if (Documents_Calculated) {
                    if (Documents_Calculated_for_received) {
                        System.out.println("Calculating sent documents size");
                        Documents_Calculated = false;
                        Audio_Calculated = true;
                        runOnUiThread(() -> {
                            sent_documents_size_TV.setText(convertToStringRepresentation(size));
                            received_documents_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_AUDIO);
                    } else {
                        System.out.println("Calculating received documents size");
                        Documents_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> documents_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_DOCUMENTS + "/Sent");
                    }
                } else if (Audio_Calculated) {
                    // The audio Sent pass ends the chain. It hides the overlay and shows every
                    // card and the voice/sticker row, and starts no further task.
                    // Photos_Calculated stays true, so another run needs
                    // initializeVariablesForAsyncTask first.
                    if (Audio_Calculated_for_received) {
                        System.out.println("Calculating sent audios size");
                        Audio_Calculated = false;
                        runOnUiThread(() -> {
                            sent_audio_size_TV.setText(convertToStringRepresentation(size));
                            received_audio_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                            progressBarLayout.setVisibility(View.GONE);
                            photo_card_RL.setVisibility(View.VISIBLE);
                            video_card_RL.setVisibility(View.VISIBLE);
                            documents_card_RL.setVisibility(View.VISIBLE);
                            gif_card_RL.setVisibility(View.VISIBLE);
                            audio_card_RL.setVisibility(View.VISIBLE);
                            voice_sticker_LL.setVisibility(View.VISIBLE);
                        });
                        System.out.println("Updating size of all media folder process is ended successfully");
                    } else {
                        System.out.println("Calculating received audios size");
                        Audio_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> audios_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_AUDIO + "/Sent");
                    }
                }
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

        }
    }

    //|---------------------------------- MEMORY_CALCULATION_ENDED ----------------------------------|

    //delete all files of requested directory - path in background thread
    private class AsyncTask_DeleteFiles extends AsyncTask<String, String, Boolean> {

        /**
         * Runs deleteFilesInFolder off the main thread. It has no startedTasks entry, so
         * stopAllTasks does not cancel it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String path = strings[0];
            Boolean FileDeletedSuccessfully = deleteFilesInFolder(path);
            return FileDeletedSuccessfully;
        }

        @Override
        protected void onPostExecute(Boolean FileDeleteStatus) {
            super.onPostExecute(FileDeleteStatus);
            System.out.println("Delete post execute result: " + FileDeleteStatus);
            // On success the view is refreshed. On a false result, only the scroll view is shown
            // again below, and no snackbar or update runs.
            if (FileDeleteStatus) {
                try{
                    runOnUiThread(() -> {
                        scroll_view.setVisibility(View.VISIBLE);
                        new SnackBar_Shower(root_layout).show("Deleted!");
                    });



                    System.out.println("\n\nPOST FILE DELETION PROCESS\n\n");
                    // The flags must return to their start state before the update tasks start,
                    // because those tasks choose their branches from the flags.
                    initializeVariablesForAsyncTask();
                    System.out.println("Initialization of variable completed");
                    // Size and count updates both start from the photos folder. The size update
                    // uses the *_Calculated flags; the count update uses the is_* and Sent_*
                    // flags.
                    new AsyncTask_Update_deleted_Directory().execute(WHATSAPP_MEDIA_PHOTOS);
                    System.out.println("Started to update deleted directory size");
                    new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_PHOTOS);
                    System.out.println("Started to update deleted directory count");
                    // These two update tasks write the storage and media figures directly, without
                    // the count-up timer.
                    new AsyncTask_Update_InternalStorage().execute(Environment.getExternalStorageDirectory().toString());
                    System.out.println("Started to update internal storage");
                    new AsyncTask_Update_WhatsappMediaStorage().execute(WHATSAPP_MEDIA);
                    System.out.println("Started to update whatsapp media");

                }catch (Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                    System.out.println("\n\nERROR IN POST FILE DELETION PROCESS\n\n");
                }

            }
            // Runs whatever the result was, so the scroll view is visible after every deletion
            // attempt.
            runOnUiThread(() -> { scroll_view.setVisibility(View.VISIBLE);});

        }
    }

    /**
     * Returns every flag used by the size and count chains to false and zeroes temp_memory and
     * temp_total_memory. This is the start state both chains expect for a fresh run.
     */
    public void initializeVariablesForAsyncTask() {
        Sent_Photos_Calculated = false;
        Sent_Videos_Calculated = false;
        Sent_GIF_Calculated = false;
        Sent_Audio_Calculated = false;
        Sent_Documents_Calculated = false;
        Photos_Calculated = false;
        Videos_Calculated = false;
        GIF_Calculated = false;
        Audio_Calculated = false;
        Documents_Calculated = false;
        Photos_Calculated_for_received = false;
        Videos_Calculated_for_received = false;
        GIF_Calculated_for_received = false;
        Audio_Calculated_for_received = false;
        Documents_Calculated_for_received = false;
        temp_memory = 0;
        temp_total_memory = 0;
        is_Photos_Counted = false;
        is_Videos_Counted = false;
        is_GIF_Counted = false;
        is_Documents_Counted = false;
        is_Audio_Counted = false;
        is_Stickers_Counted = false;
        is_Voice_Counted= false;
    }

    //func to handle back button press
    @Override
    public void onBackPressed() {
        // Runs the superclass back handling, then cancels every registered task so none of them
        // updates a view or starts its next step.
        super.onBackPressed();
        stopAllTasks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode other than RESULT_OK for this request counts as a failure, including a
        // dismissed confirmation, and leaves the files untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHONE_AUTHENTICATION) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Confirmed and authenticated", Toast.LENGTH_SHORT).show();
                deleteRequestedFiles();
            } else {
                Toast.makeText(this, "Authentication failed", Toast.LENGTH_SHORT).show();
                notAgreed_AuthenticationFailed();
            }
        }
    }

    //func to handle File deletion when authentication is passed
    public void deleteRequestedFiles() {
        // Deletes the path stored by the last delete button, in the background. The snackbar shows
        // before the work starts.
        System.out.println("############# AGREED  AND  AUTHENTICATED  ##################");
        System.out.println("REQUESTED_FILES_TO_BE_DELETED: " + REQUESTED_FILES_TO_BE_DELETED);
        new SnackBar_Shower(root_layout).show("Deletion in progress...");
        new AsyncTask_DeleteFiles().execute(REQUESTED_FILES_TO_BE_DELETED);
    }

    @Override
    protected void onDestroy() {
        // Only logs. Tasks are cancelled on the back paths, not here.
        super.onDestroy();
        System.out.println("MEMORY MANAGER DESTROYED: ");
    }

    //func to handle cancellation of file deletion when authentication is failed
    public void notAgreed_AuthenticationFailed() {
        // Shows the scroll view again and reports the failure. REQUESTED_FILES_TO_BE_DELETED keeps
        // its value until the next delete button press.
        System.out.println("!!!!!!!!!!!!!!!!!! NOT AGREED  AND  AUTHENTICATION FAILED  !!!!!!!!!!!!!!!!!!!!!!");
        scroll_view.setVisibility(View.VISIBLE);
        new SnackBar_Shower(root_layout).show("Delete failed!");
    }

    //func to ask for confirmation to delete the media files
    private void askForConfirmationToDelete(){
        // Shows an AppNotice that can be dismissed and is centered, handing it this activity and
        // Constants.approachingClassForConfirmToDelete_MEMORY_MANAGER.
        AppNotice notice = new AppNotice(Memory_Manager.this);
        notice.setCancelable(true);
        notice.setGravityCenter();
        notice.askForConfirmationToDelete(Memory_Manager.this, Constants.approachingClassForConfirmToDelete_MEMORY_MANAGER);
    }

    //func to update size of given media's directory path in background thread
    private class AsyncTask_Update_deleted_Directory extends AsyncTask<String,String,Long>{
        /**
         * First step of the post-deletion size update, started on the photos folder. Its photos
         * branches mirror the size chain, but at the Sent pass it also restarts every count and
         * storage task and shows the photo card. Later categories continue in
         * AsyncTask_WhatsappMediaFoldersMemory.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Long doInBackground(String... strings) {
            // A null result from a failed measurement makes onPostExecute throw inside its try, so
            // the update stops after reporting.
            Long folder_size = null;
            try{
                File file = new File(strings[0]);
                folder_size = getFolderSize(file);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                System.out.println("ERROR IN AsyncTask_WhatsappMediaFoldersMemory Process");
            }

            return folder_size;
        }

        @Override
        protected void onPostExecute(Long size) {
            super.onPostExecute(size);
            try{
                if (!Photos_Calculated){
                    if (Photos_Calculated_for_received){
                        System.out.println("Calculating sent photos");
                        runOnUiThread(() -> sent_photos_size_TV.setText(convertToStringRepresentation(size)));
                        Photos_Calculated = true;
                        Videos_Calculated = true;
                        // These restarted count tasks use the same Sent_*_Calculated flags as the
                        // AsyncTask_Update_deleted_Directory_Count chain, which is started at the
                        // same time.
                        getPhotosCount();
                        getVideosCount();
                        getGIFCount();
                        getDocumentsCount();
                        getAudioCount();
                        getStickersCount();
                        getVoiceCount();
                        // Remeasures the storage volume and media folder through the initial
                        // tasks, whose finish runs the count-up animation again.
                        getTotalPhoneMemory();
                        getWhatsappMediaMemory();
                        runOnUiThread(() -> {
                            received_photos_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                            // The photo card becomes visible as soon as its sizes are updated. The
                            // other cards appear when their own steps finish.
                            photo_card_RL.setVisibility(View.VISIBLE);
                            scroll_view.setBackgroundResource(android.R.color.transparent);
                        });
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_VIDEOS);

                    }
                    else{
                        System.out.println("Calculating received photos");
                        Photos_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() ->photos_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_PHOTOS + "/Sent");

                    }
                }else if (Videos_Calculated){
                    if (Videos_Calculated_for_received){
                        System.out.println("Calculating sent videos");
                        // Sets the text directly, because onPostExecute already runs on the main
                        // thread.
                        sent_videos_size_TV.setText(convertToStringRepresentation(size));
                        Videos_Calculated = false;
                        GIF_Calculated = true;
                        runOnUiThread(() -> {
                            video_card_RL.setVisibility(View.VISIBLE);
                            received_videos_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });

                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_GIF);
                    }else{
                        System.out.println("Calculating received videos");
                        Videos_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> videos_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_VIDEOS + "/Sent");

                    }
                }else if (GIF_Calculated){
                    if (GIF_Calculated_for_received){
                        System.out.println("Calculating sent gifs");
                        GIF_Calculated = false;
                        Documents_Calculated = true;
                        runOnUiThread(() -> {
                            sent_gif_size_TV.setText(convertToStringRepresentation(size));
                            gif_card_RL.setVisibility(View.VISIBLE);
                            received_gif_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });

                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_DOCUMENTS);
                    }else{
                        System.out.println("Calculating received gifs");
                        GIF_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() ->gif_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_GIF + "/Sent");

                    }
                }else if (Documents_Calculated){
                    if (Documents_Calculated_for_received){
                        System.out.println("Calculating sent documents");
                        Documents_Calculated = false;
                        Audio_Calculated = true;
                        runOnUiThread(() -> {
                            sent_documents_size_TV.setText(convertToStringRepresentation(size));
                            documents_card_RL.setVisibility(View.VISIBLE);
                            received_documents_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                        });

                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_AUDIO);
                    }else{
                        System.out.println("Calculating received documents");
                        Documents_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> documents_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_DOCUMENTS + "/Sent");

                    }
                }else if (Audio_Calculated){
                    if (Audio_Calculated_for_received){
                        System.out.println("Calculating sent audios");
                        Audio_Calculated = false;
                        runOnUiThread(() -> {
                            sent_audio_size_TV.setText(convertToStringRepresentation(size));
                            received_audio_size_TV.setText(convertToStringRepresentation(temp_memory - size));
                            audio_card_RL.setVisibility(View.VISIBLE);
                        });
                        System.out.println("AsyncTask_WhatsappMediaFoldersMemory process Ended");
                    }else{
                        System.out.println("Calculating received audios");
                        Audio_Calculated_for_received = true;
                        temp_memory = size;
                        temp_total_memory = size;
                        runOnUiThread(() -> audios_total_memory_TV.setText(convertToStringRepresentation(temp_total_memory)));
                        new AsyncTask_WhatsappMediaFoldersMemory().execute(WHATSAPP_MEDIA_AUDIO+"/Sent");

                    }
                }
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

        }
    }

    //func to update count of given media's directory path in background thread
    private class AsyncTask_Update_deleted_Directory_Count extends AsyncTask<String,String ,Long>{
        /**
         * Recounts every category after a deletion, in the order photos, videos, GIF, documents,
         * audio. Each category gets a received pass and a Sent pass, and each pass starts the next
         * from onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            return getFolderCount(file);
        }

        @Override
        protected void onPostExecute(Long count) {
            super.onPostExecute(count);
            try{
                if (!is_Photos_Counted) {
                    if (!Sent_Photos_Calculated) {
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_PHOTOS + "/Sent");
                        Sent_Photos_Calculated = true;
                        // For example, 52 entries in Images give "50 photos". The text is set
                        // directly on the main thread.
                        String received_photos = (count) > 2 ? (count) - 2 + " photos" : "0 photos";
                        photos_received_count_TV.setText(received_photos);
                    } else {
                        String sent_photos = (count) + " photos";
                        sent_photos_count_TV.setText(sent_photos);
                        Sent_Photos_Calculated = false;
                        // Both flags are set at once: is_Photos_Counted stops the photos branch,
                        // and is_Videos_Counted selects videos for the next result.
                        is_Photos_Counted = true;
                        is_Videos_Counted = true;
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_VIDEOS);
                    }
                }else if (is_Videos_Counted) {
                    if (!Sent_Videos_Calculated) {
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_VIDEOS + "/Sent");
                        Sent_Videos_Calculated = true;
                        String received_videos = (count) > 2 ? (count) - 2 + " videos" : "0 videos";
                        videos_received_count_TV.setText(received_videos);
                    } else {
                        String sent_videos = (count) + " videos";
                        sent_videos_count_TV.setText(sent_videos);
                        Sent_Videos_Calculated = false;
                        is_GIF_Counted = true;
                        is_Videos_Counted = false;
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_GIF);
                    }
                }else if (is_GIF_Counted) {
                    if (!Sent_GIF_Calculated) {
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_GIF + "/Sent");
                        Sent_GIF_Calculated = true;
                        String received_gifs = (count) > 2 ? (count) - 2 + " Gifs" : "0 Gifs";
                        gif_received_count_TV.setText(received_gifs);
                    } else {
                        String sent_gifs = (count) + " Gifs";
                        sent_gif_count_TV.setText(sent_gifs);
                        Sent_GIF_Calculated = false;
                        is_GIF_Counted = false;
                        is_Documents_Counted = true;
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_DOCUMENTS);
                    }
                }else if (is_Documents_Counted) {
                    if (!Sent_Documents_Calculated) {
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_DOCUMENTS + "/Sent");
                        Sent_Documents_Calculated = true;
                        String received_documents = (count) > 2 ? (count) - 2 + " documents" : "0 documents";
                        documents_received_count_TV.setText(received_documents);

                    } else {
                        String sent_documents = (count) + " documents";
                        sent_documents_count_TV.setText(sent_documents);
                        Sent_Documents_Calculated = false;
                        is_Documents_Counted = false;
                        is_Audio_Counted = true;
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_AUDIO);
                    }
                }else if (is_Audio_Counted) {
                    if (!Sent_Audio_Calculated) {
                        new AsyncTask_Update_deleted_Directory_Count().execute(WHATSAPP_MEDIA_AUDIO + "/Sent");
                        Sent_Audio_Calculated = true;
                        String received_audios = (count) > 2 ? (count) - 2 + " audios" : "0 audios";
                        audio_received_count_TV.setText(received_audios);
                    } else {
                        String sent_audios = (count) + " audios";
                        sent_audio_count_TV.setText(sent_audios);
                        Sent_Audio_Calculated = false;
                        // Ends the count chain without starting another task. is_Audio_Counted
                        // stays true until the next reset.
                        System.out.println("FILES COUNT UPDATED AFTER DELETION");
                    }
                }
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

        }
    }

    //func to update size of internal storage in background thread
    private class AsyncTask_Update_InternalStorage extends AsyncTask<String, String, Long> {

        /**
         * Remeasures capacity with StatFs on Environment.getDataDirectory, while the initial task
         * measures the external storage root. The gauge end and text are replaced by this value.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long internal_memory_size;
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Both operands are long, so a large volume cannot overflow the product. For example,
            // 15,000,000 × 4,096 = 61,440,000,000 bytes.
            internal_memory_size = totalBlocks * blockSize;
            return internal_memory_size;
        }

        @Override
        protected void onPostExecute(Long internal_memory_size) {
            super.onPostExecute(internal_memory_size);
            try{
                memory_guage.setStartValue(0);
                int totalmem_mb = (int) bytesToMB(internal_memory_size);
                Total_Storage_Size_in_MB = totalmem_mb;
                memory_guage.setEndValue(totalmem_mb);
                TOTAL_STORAGE_SIZE = convertToStringRepresentation(internal_memory_size);
                total_memory_TV.setText(TOTAL_STORAGE_SIZE);
                if ((TOTAL_MEDIA_SIZE!=null)&&(TOTAL_STORAGE_SIZE!=null)){
                    String val=TOTAL_MEDIA_SIZE+" / "+TOTAL_STORAGE_SIZE;
                    total_Media_Size_Range_TV.setText(val);
                    // The percentage is shown directly. For example, 2,048 of 65,536 MB shows
                    // "3%".
                    total_Media_Size_TV.setText(String.valueOf(percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB))+"%");
                    Log.d("PER", "PER: " + percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB));
                }
                Log.d("TOTAL_STORAGE_SIZE", "Size: " + totalmem_mb);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

        }
    }

    //func to update size of whatsapp media folder in background thread
    private class AsyncTask_Update_WhatsappMediaStorage extends AsyncTask<String,String ,Long>{
        /**
         * Recursive remeasure of the media folder after a deletion. It updates the gauge value,
         * the text and the percentage without a count-up.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... strings) {
            File file = new File(strings[0]);
            return getFolderSize(file);
        }

        @Override
        protected void onPostExecute(Long media_size) {
            super.onPostExecute(media_size);
            try{
                Log.d("SIZE_RECEIVED IN KB","Size: "+media_size);
                int whatsappsize_mb = (int) bytesToMB(media_size);
                Log.d("SIZE_CONVERTED INTO MB","Size: "+whatsappsize_mb);
                // The new MB value feeds percent, whether this task or the storage update finishes
                // later.
                Total_Whatsapp_Size_in_MB = whatsappsize_mb;
                memory_guage.setValue(whatsappsize_mb);
                TOTAL_MEDIA_SIZE = convertToStringRepresentation(media_size);
                whatsapp_memory_TV.setText(TOTAL_MEDIA_SIZE);
                if ((TOTAL_MEDIA_SIZE!=null)&&(TOTAL_STORAGE_SIZE!=null)){
                    String val=TOTAL_MEDIA_SIZE+" / "+TOTAL_STORAGE_SIZE;
                    total_Media_Size_Range_TV.setText(val);
                    total_Media_Size_TV.setText(String.valueOf(percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB))+"%");
                    Log.d("PER", "PER: " + percent(Total_Whatsapp_Size_in_MB,Total_Storage_Size_in_MB));
                }
                Log.d("TOTAL_MEDIA_SIZE","Size: "+media_size);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

        }
    }

    /**
     * Every size and count task of this screen, added as it is made (on the main thread), so that
     * stopAllTasks reaches the ones running or queued.
     */
    private final ArrayList<AsyncTask<?, ?, ?>> startedTasks = new ArrayList<>();

    //method to stop all background thread when activity is closing
    void stopAllTasks(){
        // A cancelled task skips onPostExecute, so it updates no view and starts no next step.
        for (AsyncTask<?, ?, ?> task : startedTasks) {
            // cancel(true) also interrupts a background thread that is running. Cancelled tasks
            // stay in startedTasks, so the list grows with every run.
            task.cancel(true);
        }

    }

    //Scroll listener for the scroll view
    private void setScrollListener() {
        // The listener only prints one of two messages, chosen by whether scrollY is above zero;
        // it changes no view.
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 0) {
                    System.out.println("RecyclerView scrolled: scroll up!");
                } else {
                    System.out.println("RecyclerView scrolled: scroll down!");
                }
            }
        });
    }

}
