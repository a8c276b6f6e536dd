/*
 * Runs a photo and sticker editing screen. onCreate picks sticker mode when the launching intent
 * carries a data URI; otherwise it picks photo mode, where the user first chooses a camera or
 * gallery image. onActivityResult loads that choice, and CompressAndSetImage resizes it off the UI
 * thread. Tool, filter, emoji, sticker and brush-property callbacks all forward edits to one
 * shared PhotoEditor instance, and several layouts and flags are exposed as public statics.
 * saveImage writes the composed canvas to a timestamped JPEG, then either shows a sticker preview
 * sheet or opens the saved-files grid. Crop results arrive asynchronously through a
 * CropIwaResultReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.Crop_Adjust_BOTTOM_FRAGMENT;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.CropIwaView;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image.CropIwaResultReceiver;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.config.CropViewConfigurator;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.base.BaseActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.filters.FilterListener;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.filters.FilterViewAdapter;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.tools.EditingToolsAdapter;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.tools.ToolType;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.OnPhotoEditorListener;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoEditor;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoEditorView;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoFilter;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.SaveSettings;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.TextStyleBuilder;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.ViewType;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPackDetailsActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.StickerPackListActivity;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.mp.MaterialPreferenceScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Implements every listener interface the editor's fragments, adapters, PhotoEditor and crop
 * receiver need, so this one instance can be handed to each of them as their callback target.
 */
public class EditImageActivity extends BaseActivity implements OnPhotoEditorListener,
        View.OnClickListener,
        PropertiesBSFragment.Properties,
        EmojiBSFragment.EmojiListener,
        StickerBSFragment.StickerListener, EditingToolsAdapter.OnItemSelected, FilterListener, CropIwaResultReceiver.Listener {


    /**
     * Hidden while the filter strip is open and shown again by onBackPressed or closeFilters, so
     * the undo and redo controls never overlap the filter list.
     */
    public LinearLayout undo_redo_tools_SUB_layout;
    private static final String TAG = EditImageActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 52;
    private static final int PICK_REQUEST = 53;
    /**
     * Created in onCreate only after every view is bound; every tool, filter, undo/redo and save
     * action goes through this instance.
     */
    PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    private PropertiesBSFragment mPropertiesBSFragment;

    private TextView mTxtCurrentTool;
    private EmojiBSFragment mEmojiBSFragment;
    private StickerBSFragment mStickerBSFragment;
    private RecyclerView mRvFilters;
    private RecyclerView mRvTools;
    private EditingToolsAdapter mEditingToolsAdapter;
    /**
     * Built at field initialisation with this activity as its FilterListener, so a tap on a filter
     * thumbnail lands in onFilterSelected.
     */
    private FilterViewAdapter mFilterViewAdapter = new FilterViewAdapter(this);
    private ConstraintLayout mRootView;
    /**
     * Reused by showFilter, which clones the root layout's current constraints into it on every
     * call before editing the filter strip's anchors.
     */
    private ConstraintSet mConstraintSet = new ConstraintSet();
    /**
     * Tracks whether the filter strip is slid in; onBackPressed and closeFilters read it to decide
     * whether to slide it out first.
     */
    private boolean mIsFilterVisible;

    /**
     * Authority handed to FileProvider.getUriForFile in buildFileProviderUri; that call throws
     * IllegalArgumentException when no provider with this exact authority is configured.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.example.photokit.Addons.PhotoEditor.MainCode.fileprovider";
    private Typeface mWonderFont, sans_bold, sans_light;
    /**
     * Static, assigned in onCreate, so it refers to the view of whichever instance of this screen
     * was created last.
     */
    public static LinearLayout textCustomizer;
    TextView allignment_TV;
    /**
     * Alignment cycle position used by applyAllignment: 1 means the next tap selects right, 2
     * center, 3 left.
     */
    int allignmentStyle = 1;
    TextView header_text, makeSkip, save_button;
    TextView header_text2;
    /**
     * imgUndo and imgRedo are layouts, not buttons; initViews attaches this activity as their
     * click listener, and onClick dispatches on their ids.
     */
    RelativeLayout add_photo_RL_layout, imgRedo, imgUndo, cropImageLayout;
    TextView addPhoto_head, addPhoto_desc;
    Button fromCamera_BTN, fromGallery_BTN;
    MaterialRippleLayout fromCamera_BTN_ripple, fromGallery_BTN_ripple;
    public TextView saveImage, pe_close_button, discard_button;
    /**
     * camera_avi and gallery_avi are hidden in onCreate and shown only after the add-photo buttons
     * finish sliding in.
     */
    AVLoadingIndicatorView avi, camera_avi, gallery_avi;
    RelativeLayout progressBarLayout;
    TextView progressText;
    /**
     * Container size cached by setPhotoEditorWidthDynamically; the two dimensions stay 0 until the
     * first global layout pass after an image is set.
     */
    private boolean isPhotoEditorDimensGot = false;
    private float photoEditorLayoutWidth = 0, photoEditorLayoutHeight = 0;
    public static LinearLayout outlineCustomizer;
    /**
     * compressedImageBitmap holds the latest resized or camera bitmap; compressedRootImageBitmap
     * is the base image the crop dialog starts from, and is set only when a new base image is
     * loaded.
     */
    Bitmap compressedImageBitmap , compressedRootImageBitmap;

    /**
     * previewForPhotoEditor is set true just before a sticker save; isCropingForPhotoEditor is
     * true from opening the crop dialog until a crop success, a crop failure or onDestroy.
     */
    public static boolean previewForPhotoEditor = false,
            isCropingForPhotoEditor = false;


    /**
     * Receives crop results broadcast back from the crop view and calls onCropSuccess or
     * onCropFailed on this activity.
     */
    private CropIwaResultReceiver cropResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pe_activity_edit_image);
        // Forces a black status bar.
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.black));
        // Replaces the process-wide default uncaught exception handler, so a crash on any thread
        // is routed to CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(EditImageActivity.this));
        // Must run before setImage and before the RecyclerViews are configured, because both use
        // the views bound here.
        initViews();
        mWonderFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        sans_bold = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        sans_light = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        header_text = findViewById(R.id.header_text);
        header_text2 = findViewById(R.id.header_text2);
        header_text.setTypeface(mWonderFont);
        header_text2.setTypeface(mWonderFont);
        makeSkip = findViewById(R.id.makeSkip);
        save_button = findViewById(R.id.save_button);
        save_button.setTypeface(sans_light);
        add_photo_RL_layout = findViewById(R.id.add_photo_RL_layout);
        addPhoto_head = findViewById(R.id.addPhoto_head);
        addPhoto_head.setTypeface(sans_bold);
        addPhoto_desc = findViewById(R.id.addPhoto_desc);
        addPhoto_desc.setTypeface(sans_light);
        fromCamera_BTN = findViewById(R.id.fromCamera_BTN);
        fromGallery_BTN = findViewById(R.id.fromGallery_BTN);
        fromCamera_BTN_ripple = findViewById(R.id.fromCamera_BTN_ripple);
        fromGallery_BTN_ripple = findViewById(R.id.fromGallery_BTN_ripple);
        saveImage = findViewById(R.id.save_button);
        pe_close_button = findViewById(R.id.pe_close_button);
        avi = findViewById(R.id.avi);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        progressText = findViewById(R.id.progress_text);
        progressText.setTypeface(sans_light);
        // A non-null data URI is the image to turn into a sticker; the IDENTIFIER extra, if
        // present, names a target sticker pack and is forwarded later by makeIntent and makeSkip.
        intent_uri = getIntent().getData();
        identifier_data  = getIntent().getStringExtra(IDENTIFIER);

        camera_avi = findViewById(R.id.camera_avi);
        gallery_avi = findViewById(R.id.gallery_avi);
        // The loading indicators stay hidden until showAddImageLayout's gallery animation ends.
        camera_avi.hide();
        gallery_avi.hide();

        cropImageLayout = findViewById(R.id.cropImageLayout);

        // Sticker mode: the save button becomes CREATE and setImage loads a placeholder base layer
        // plus the incoming image as bitmapCroppedImage, which is added as a layer further down.
        if (intent_uri != null) {
            isEditingForSticker = true;
            save_button.setText("CREATE");
            Log.d("ENABLING_FILTER_REMOVAL" ,"sdgsdgds");
            try {
                // setImage catches its own exceptions, so on a load failure bitmapCroppedImage
                // keeps its previous value and no exception reaches this catch.
                setImage();
            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                Log.d("PE_ERROR_E",e.toString());
            }
        } else {
            isEditingForSticker = false;
            makeSkip.setVisibility(View.GONE);
            showAddImageLayout();
        }
        // Each bottom sheet is created once per activity and gets this activity as its listener
        // before any tool can show it.
        mPropertiesBSFragment = new PropertiesBSFragment();
        mEmojiBSFragment = new EmojiBSFragment();
        mStickerBSFragment = new StickerBSFragment();
        mStickerBSFragment.setStickerListener(this);
        mEmojiBSFragment.setEmojiListener(this);
        mPropertiesBSFragment.setPropertiesChangeListener(this);

        allignment_TV = findViewById(R.id.allignment_TV);
        textCustomizer = findViewById(R.id.textCustomizer);
        sneek_outlineSize = findViewById(R.id.sneek_outlineSize);
        outlineCustomizer = findViewById(R.id.outlineCustomizer);
        outline_width_size_TV = findViewById(R.id.outline_width_size_TV);
        color_palette = findViewById(R.id.color_palette);
        pngBackground = findViewById(R.id.pngBackground);
        stickerColor_palette = findViewById(R.id.stickerColor_palette);
        stickerOutlineSwitch = findViewById(R.id.stickerOutlineSwitch);
        stickerOutlineCustomizer = findViewById(R.id.stickerOutlineCustomizer);

        undo_redo_tools_SUB_layout = findViewById(R.id.undo_redo_tools_SUB_layout);

        // Sticker mode shows the sticker outline controls and hides cropping; photo mode does the
        // reverse.
        if(isEditingForSticker){
            stickerOutlineCustomizer.setVisibility(View.VISIBLE);
            cropImageLayout.setVisibility(View.GONE);
        } else {
            stickerOutlineCustomizer.setVisibility(View.GONE);
            cropImageLayout.setVisibility(View.VISIBLE);
        }

        // Both helpers touch views found just above (the outline seek bar and the outline switch),
        // so they must run after those findViewById calls.
        seekBarListeners();
        switchListener();
        mEditingToolsAdapter = new EditingToolsAdapter(this);
        LinearLayoutManager llmTools = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvTools.setLayoutManager(llmTools);
        mRvTools.setAdapter(mEditingToolsAdapter);

        LinearLayoutManager llmFilters = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(llmFilters);
        mRvFilters.setAdapter(mFilterViewAdapter);

        // setPinchTextScalable(true) is passed to the builder before build, so the editor is
        // created with pinch text scaling enabled.
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build();
        mPhotoEditor.setOnPhotoEditorListener(this);
        // In sticker mode this adds the incoming image as a movable layer over the placeholder; in
        // photo mode bitmapCroppedImage has not been assigned and is still null.
        mPhotoEditor.addImage(bitmapCroppedImage);

        // Photo mode starts from an empty canvas; the base image is set later in onActivityResult.
        if(intent_uri== null)
            mPhotoEditor.clearAllViews();


        // Registered here and unregistered in onDestroy; enableCropDialog sets the listener again
        // each time the dialog opens.
        cropResultReceiver = new CropIwaResultReceiver();
        cropResultReceiver.setListener(this);
        cropResultReceiver.register(this);

    }

    /**
     * The checked state is stored in addStickerOutline, which saveImage passes to
     * saveAsFile_Sticker; turning it on only shows a hint, since the outline is applied at save
     * time.
     */
    private void switchListener() {
        stickerOutlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getApplicationContext(), "Outline added!\nClick create to preview ", Toast.LENGTH_SHORT).show();
                }
                addStickerOutline = isChecked;
            }
        });
    }

    /**
     * Slides both source buttons up from 800 pixels below their final position; the gallery button
     * takes 500 ms against the camera's 300 ms, so they arrive staggered.
     */
    private void showAddImageLayout() {
        add_photo_RL_layout.setVisibility(View.VISIBLE);

        //camera
        TranslateAnimation animate = new TranslateAnimation(0, 0, 800, 0);
        animate.setDuration(300);
        fromCamera_BTN_ripple.setAnimation(animate);

        //gallery
        TranslateAnimation animate2 = new TranslateAnimation(0, 0, 800, 0);
        animate2.setDuration(500);
        fromGallery_BTN_ripple.setAnimation(animate2);
        // The listener sits on the longer gallery animation, so both loading indicators appear
        // only after both buttons have landed.
        animate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            camera_avi.show();
            gallery_avi.show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Deletes the temporary free-hand crop output tree, if it exists, through deleteDirectory.
     */
    private void deleteTempDataOfFreeHandCrop() {
        File file = new File(Constants.FREEHANDCROP_OUTPUT_TEMP);
        if (file.exists()) {
            deleteDirectory(file);
        }
    }

    /**
     * Deletes depth first: each child directory is emptied by the recursive call, files are
     * deleted directly, and then path itself is removed. A path that is a plain file or does not
     * exist is left untouched.
     */
    public static void deleteDirectory(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                File childFile = new File(path, children[i]);
                if (childFile.isDirectory()) {
                    deleteDirectory(childFile);

                    childFile.delete();
                } else
                    childFile.delete();
            }
            path.delete();
        }
    }

    TextView outline_width_size_TV;
    TextView color_palette, stickerColor_palette;
    ImageView pngBackground;
    SeekBar sneek_outlineSize;
    Switch stickerOutlineSwitch;
    LinearLayout stickerOutlineCustomizer;

    /**
     * The seek bar runs from 0 to 16; getConvertedValue maps each step to a tenth, so the outline
     * size ranges from 0.0 to 1.6.
     */
    private void seekBarListeners() {
        sneek_outlineSize.setMin(0);
        sneek_outlineSize.setMax(16);

        sneek_outlineSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is converted once into both PhotoEditor's static outline size and
                // selectedTextOutlineSize, so the two stay equal.
                PhotoEditor.outLineSize((float) getConvertedValue(progress));
                selectedTextOutlineSize = (float) getConvertedValue(progress);
                // The label shows the size times ten with no decimals, so progress 7 gives 0.7 and
                // the label reads 7.
                outline_width_size_TV.setText(String.valueOf(new DecimalFormat("#").format((getConvertedValue(progress) * 10))));

                // Only progress 0 turns into the string 0.0; at 0 the stroke takes the text's own
                // color so the outline blends in, and any other value restores the color chosen in
                // the text outline palette.
                if(!String.valueOf(getConvertedValue(progress)).equals("0.0")) {
                        PhotoEditor.textView.setStrokeColor(selectedTextOutlineColorFromColorPalette);
                } else {
                        PhotoEditor.textView.setStrokeColor(PhotoEditor.textView.getCurrentTextColor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // PhotoEditor.update is called only when the finger lifts, not on every progress
                // step.
                PhotoEditor.update();
            }

        });
    }
    /**
     * Rounds to one decimal to remove float error: for 3, 0.1f*3 is about 0.30000001, times 10
     * rounds to 3, and 3/10.0 returns exactly 0.3.
     */
    public double getConvertedValue(int intVal) {
        float floatVal = .1f * intVal;
        return (Math.round(floatVal * 10))/10.0;
    }

    /**
     * intent_uri and identifier_data are read from the launching intent in onCreate; IDENTIFIER is
     * the extra key used both when reading and when forwarding the pack identifier.
     */
    Uri intent_uri;
    String  identifier_data;
    String IDENTIFIER = "IDENTIFIER";

    /**
     * Loads two bitmaps: a bundled placeholder drawable becomes the editor's source image, and the
     * intent's URI becomes bitmapCroppedImage, which callers then add as a layer. Any exception is
     * logged to the crash report and swallowed.
     */
    private void setImage() throws IOException {
        header_text.setText("STICKER EDITOR");
        try {
            ///////SETTING up base layer///////////////////////////////
            final Uri bgImage = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.dummy_png) + '/' + getResources().getResourceTypeName(R.drawable.dummy_png) + '/' + getResources().getResourceEntryName(R.drawable.dummy_png));
            Bitmap dummyPngBtmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), bgImage);
            mPhotoEditorView.getSource().setImageBitmap(dummyPngBtmp);
            bitmapCroppedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent_uri);
            Log.d("SETTING_SUCCESSFULL", " " + this.intent_uri.getPath());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            Log.d("PE_ERROR",e.toString());
        }

    }
    Bitmap bitmapCroppedImage;

    /**
     * Reads an extra_uri parcelable from the launching intent and only logs; the source view
     * passed in is not touched.
     */
    private void handleIntentImage(ImageView source) {
        Intent intent = getIntent();
        Log.d("EditImageActivity", "Success");
        if (intent != null) {
                Uri imageUri = intent.getParcelableExtra("extra_uri");
                if (imageUri != null) {
                    Log.d("EditImageActivity", "Success");
                }
        }
    }

    /**
     * Binds the editor view, the two RecyclerViews and the root layout, and attaches this activity
     * as the undo and redo click handler.
     */
    private void initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);

        mRvTools = findViewById(R.id.rvConstraintTools);
        mRvFilters = findViewById(R.id.rvFilterView);
        mRootView = findViewById(R.id.rootView);

        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);

        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);
    }


    @Override
    public void onEditTextChangeListener(final View rootView, String text,  int colorCode) {
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this,text.trim(), colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onDone(String inputText, int colorCode) {
                final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                // Pads the text with two spaces on each side, so "Hi" is stored as "  Hi  " and
                // the trim at the top of this method turns it back into "Hi" on the next edit.
                String paddedText = "  "+inputText+"  ";
                mPhotoEditor.editText(rootView, paddedText, styleBuilder);
            }

        });
    }


    /**
     * These four view-lifecycle callbacks only write debug logs.
     */
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    /**
     * Only the undo and redo layouts are registered to this listener in initViews, so those are
     * the only ids handled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgUndo:
                ClickEffectBouncer.animate(getApplicationContext(), view);
                mPhotoEditor.undo();
                break;

            case R.id.imgRedo:
                ClickEffectBouncer.animate(getApplicationContext(), view);
                mPhotoEditor.redo();
                break;
        }
    }


    /**
     * Opens a full-screen crop dialog on the root image. Rotate and flip act on the crop view
     * directly, and Crop starts an asynchronous crop whose result comes back through
     * cropResultReceiver to onCropSuccess or onCropFailed.
     */
    public void enableCropDialog(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        isCropingForPhotoEditor = true;
        cropResultReceiver.setListener(this);
        System.out.println("Crop Clicked");
        final Dialog dialog = new Dialog(this , android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps are ignored and only the Crop or Cancel
        // button closes the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pe_crop_custom_dialog);
        final CropIwaView cropView = dialog.findViewById(R.id.crop_view);
        System.out.println("bitmpa:"+compressedImageBitmap);
        final MaterialPreferenceScreen cropOptionsToolbar = dialog.findViewById(R.id.crop_options);
        CropViewConfigurator cropViewConfigurator = new CropViewConfigurator(cropView, cropOptionsToolbar);
        cropOptionsToolbar.setStorageModule(cropViewConfigurator);
        // The crop view takes a URI, so the root bitmap is first inserted into MediaStore through
        // getImageUri each time the dialog opens.
        cropView.setImageUri(getImageUri(getApplicationContext(),compressedRootImageBitmap));

        final TextView cropBtn = dialog.findViewById(R.id.btn_crop);
        final TextView cancelBtn = dialog.findViewById(R.id.btn_cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                dialog.dismiss();
            }
        });

        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                    // The dialog is dismissed right after the crop starts; the cropped image
                    // reaches onCropSuccess later rather than in this handler.
                    cropView.crop(cropViewConfigurator.getSelectedSaveConfig());
                dialog.dismiss();
            }
        });
        final TextView rotate_image = dialog.findViewById(R.id.rotate_image);
        final TextView flip_horizontal = dialog.findViewById(R.id.flip_horizontal);
        final TextView flip_vertical = dialog.findViewById(R.id.flip_vertical);
        rotate_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                // Each tap rotates by another 90 degrees, so four taps bring the image back to its
                // starting orientation.
                cropView.RotateBitmap(90);
            }
        });
        flip_horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                cropView.flipHorizontalBitmap();
            }
        });
        flip_vertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                cropView.flipVerticalBitmap();
            }
        });
        dialog.show();
    }

    /**
     * MediaStore.Images.Media.insertImage writes the bitmap as a new media entry titled Title and
     * returns the content URI string of that entry, which is parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Sharing requires an earlier save; the saved file URI is turned into a content URI through
     * FileProvider before being placed in the ACTION_SEND chooser.
     */
    private void shareImage() {
        if (mSaveImageUri == null) {
            showSnackbar(getString(R.string.msg_save_image_to_share));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, buildFileProviderUri(mSaveImageUri));
        startActivity(Intent.createChooser(intent, getString(R.string.msg_share_image)));

    }

    /**
     * uri.getPath on the file URI built from Uri.fromFile yields the absolute file path that
     * FileProvider maps to a content URI.
     */
    private Uri buildFileProviderUri(@NonNull Uri uri) {
        return FileProvider.getUriForFile(this,
                FILE_PROVIDER_AUTHORITY,
                new File(uri.getPath()));
    }


    /**
     * Saves the edited image in one of two ways: sticker mode writes to the sticker temp folder
     * and shows a preview sheet, photo mode writes to the editor folder and opens the saved-files
     * grid. Both report failure with a snackbar.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        // When requestPermission returns false nothing is saved here; isPermissionGranted calls
        // saveImage again once a grant is reported.
        if (requestPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            File file;
            // File.mkdir creates only the last directory level, so the parent of each target
            // folder must already exist.
            if (intent_uri != null){
                File dirPath = new File(Constants.PHOTOEDITOR_STICKERS_TEMP_STORAGE);
                if (!dirPath.exists()) {
                    dirPath.mkdir();
                }
                // Files are named by the current epoch milliseconds plus .jpg, so saves made in
                // different milliseconds get different names.
                file = new File(Constants.PHOTOEDITOR_STICKERS_TEMP_STORAGE + File.separator + "" + System.currentTimeMillis() + ".jpg");
                showProgressDiolog();
                messageProgressDiolog("Creating sticker...");
            }

            else {
                File dirPath = new File(Constants.PHOTOEDITOR_FILES_STORAGE_PATH);
                if (!dirPath.exists()) {
                    dirPath.mkdir();
                }
                file = new File(Constants.PHOTOEDITOR_FILES_STORAGE_PATH + File.separator + "" + System.currentTimeMillis() + ".jpg");
                showProgressDiolog();
                messageProgressDiolog("Saving...");
            }

            try {
                // A failure to create the file lands in the IOException catch at the end, which
                // hides the progress overlay and shows the exception message.
                file.createNewFile();

                // The same settings object is passed to both save paths: clear-views disabled and
                // transparency enabled.
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(false)
                        .setTransparencyEnabled(true)
                        .build();

                if(intent_uri != null) {
                   // Set before the sticker save starts.
                   previewForPhotoEditor = true;

                // The sticker variant also receives the outline switch state and the chosen
                // outline color, passed as the last two arguments.
                mPhotoEditor.saveAsFile_Sticker(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {

                        try {
                            // A failure to refresh the gallery's recent list is only logged; the
                            // rest of the success path still runs.
                            RecentGalleryRefresher galleryRecents = new RecentGalleryRefresher();
                            galleryRecents.addToRecents(getApplicationContext(), new File(imagePath));
                        } catch (Exception e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                            e.printStackTrace();
                        }
                        // stickerUri is the value makeIntent later hands to the sticker pack
                        // screens.
                        mSaveImageUri = Uri.fromFile(new File(imagePath));
                        stickerUri = mSaveImageUri;
                        dismissProgressDiolog();
                        try {
                            // The saved file is read back into the public stickerBitmap before the
                            // preview sheet is shown.
                            stickerBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mSaveImageUri);
                            Crop_Adjust_BOTTOM_FRAGMENT preview = new Crop_Adjust_BOTTOM_FRAGMENT();
                            preview.show(getSupportFragmentManager(), preview.getTag());
                        } catch (Exception e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        dismissProgressDiolog();
                        // A failed save is reported; the user can press save again.
                        showSnackbar("Something went wrong! Try again later");
                    }
                },addStickerOutline,selectedStickerOutlineColorFromColorPalette);
            } else {
                    // Photo mode: after a successful save the saved-files grid opens on the editor
                    // storage folder with title EDITED and the go_back flag set.
                    mPhotoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                        @Override
                        public void onSuccess(@NonNull String imagePath) {

                            try {
                                RecentGalleryRefresher galleryRecents = new RecentGalleryRefresher();
                                galleryRecents.addToRecents(getApplicationContext(), new File(imagePath));
                            } catch (Exception e) {
                                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                                e.printStackTrace();
                            }
                            mSaveImageUri = Uri.fromFile(new File(imagePath));
                            
                            stickerUri = mSaveImageUri;
                            dismissProgressDiolog();
                            final Intent viewFilesActivity = new Intent(EditImageActivity.this, ViewFiles_GridView.class);
                            viewFilesActivity.putExtra("title", "EDITED");
                            viewFilesActivity.putExtra("go_back", true);
                            viewFilesActivity.putExtra("path", Constants.PHOTOEDITOR_FILES_STORAGE_PATH);
                            startActivity(viewFilesActivity);

                        }

                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            dismissProgressDiolog();
                            showSnackbar("Something went wrong! Try again later");
                        }
                    });

                }

            } catch (IOException e) {
                // Reached when the target file cannot be created; the progress overlay shown above
                // is hidden again here.
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                dismissProgressDiolog();
                showSnackbar(e.getMessage());
            }
        }
    }

    /**
     * Static, so it keeps the mode of the most recently created instance of this screen.
     */
    public static boolean isEditingForSticker = false;
    /**
     * True only between addImageLayer and the end of the resize task, so a gallery result is added
     * as a layer instead of replacing the base image.
     */
    Boolean addingImageLayer = false;

     /**
      * Set by the outline switch and passed to saveAsFile_Sticker.
      */
     boolean addStickerOutline = false;
    int StickerOutline_r = 0,StickerOutline_g = 0,StickerOutline_b = 0,StickerOutline_a = 0;
    /**
     * Both palette selections start as white; the text outline color is also the stroke color
     * restored by the seek bar when the size is above 0.
     */
    int selectedStickerOutlineColorFromColorPalette = Color.WHITE;
    int selectedTextOutlineColorFromColorPalette = Color.WHITE;
    Uri mSaveImageUri;
    public Uri stickerUri;
    public Bitmap stickerBitmap;

    /**
     * Forwards the saved sticker: with no pack identifier it opens the pack list, otherwise the
     * pack details screen with the identifier passed through. Any exception is caught and shown as
     * a snackbar.
     */
    public void makeIntent() {
        try {
            if (identifier_data == null) {
                Intent i = new Intent(EditImageActivity.this, StickerPackListActivity.class);
                Log.d("SENDING", " " + stickerUri.getPath());
                i.setData(stickerUri);
                startActivity(i);
            } else {
                Intent i = new Intent(EditImageActivity.this, StickerPackDetailsActivity.class);
                i.setData(stickerUri);
                i.putExtra(IDENTIFIER, identifier_data);
                startActivity(i);
            }
        } catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            showSnackbar("Something went wroung! Try again later");
        }

    }


    /**
     * Inserts the bitmap into MediaStore under the title title, using this activity's content
     * resolver, and returns the URI of the new entry.
     */
    public Uri getImageUri(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        return Uri.parse(path);
    }

    /**
     * Only RESULT_OK results are processed; anything else restores the source buttons that
     * addPhotoViaCamera and addPhotoViaGallery hid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CALLED","result code "+requestCode);
        if(resultCode ==RESULT_OK){
            Log.d("IMAGE_PICK_SUCCESS","result");
            switch (requestCode){
                case CAMERA_REQUEST:
                    add_photo_RL_layout.setVisibility(View.GONE);
                    mPhotoEditor.clearAllViews();
                         // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in
                         // the data extra; it is shown directly and also becomes the crop root,
                         // without going through CompressAndSetImage.
                         compressedImageBitmap = (Bitmap)data.getExtras().get("data");
                         setPhotoEditorWidthDynamically(compressedImageBitmap);
                         mPhotoEditorView.getSource().setImageBitmap(compressedImageBitmap);
                         compressedRootImageBitmap = compressedImageBitmap;
                    break;

                case PICK_REQUEST:
                    try {
                        // A layer pick keeps the current canvas and base image; the resize task
                        // adds the result on top and clears the flag.
                        if(addingImageLayer){
                            Uri imageUri = data.getData();
                            Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                            // A null bitmap is turned into an IOException so it follows the same
                            // recovery path as a read error: a toast, the add-photo layout shown
                            // again and both source buttons made visible.
                            if (bm == null) throw new IOException("Unreadable picture: " + imageUri);
                            new CompressAndSetImage().execute(bm);

                            Log.d("LAYER_IMAGE_SET_SUCCESS","success");

                        } else {
                            add_photo_RL_layout.setVisibility(View.GONE);
                            // A new base image clears all existing layers before the resize task
                            // replaces the source.
                            mPhotoEditor.clearAllViews();
                            Uri imageUri = data.getData();
                            Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                            if (bm == null) throw new IOException("Unreadable picture: " + imageUri);
                            showProgressDiolog();
                            messageProgressDiolog("Processing...");
                            new CompressAndSetImage().execute(bm);


                            Log.d("IMAGE_SET_SUCCESS", "success");
                        }
                    } catch (IOException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        Log.d("ERROR_IN_SETTING_IMAGE", "onActivityResult: " + e);
                        e.printStackTrace();
                        Toast.makeText(this.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        showAddImageLayout();
                        fromGallery_BTN.setVisibility(View.VISIBLE);
                        fromCamera_BTN.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        } else {
            // Covers cancelled and failed picks, so the user can choose a source again.
            Log.d("IMAGE_PICK_FAILURE","result");
               fromGallery_BTN.setVisibility(View.VISIBLE);
               fromCamera_BTN.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The three brush property callbacks from the properties sheet forward color, opacity and size
     * straight to the editor.
     */
    @Override
    public void onColorChanged(int colorCode) {
        mPhotoEditor.setBrushColor(colorCode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mPhotoEditor.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mPhotoEditor.setBrushSize(brushSize);
    }

    /**
     * Emoji and sticker picks are each added as new layers on the canvas.
     */
    @Override
    public void onEmojiClick(String emojiUnicode) {
        mPhotoEditor.addEmoji(emojiUnicode);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
    }

    /**
     * Grant callback for the storage permission; only a granted result retries saveImage.
     */
    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
        if (isGranted) {
            saveImage();
        }
    }


    /**
     * Save, undo and redo are made unclickable while the picker is open and made clickable again
     * only in onColorPicked.
     */
    public void openStickerOutlineColorPalette(View view) {

        save_button.setClickable(false);
        imgUndo.setClickable(false);
        imgRedo.setClickable(false);


        new ColorPickerPopup.Builder(this)
                .initialColor(selectedStickerOutlineColorFromColorPalette) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("SELECT")
                .cancelTitle("CANCEL")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(mRootView, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {

                        save_button.setClickable(true);
                        imgUndo.setClickable(true);
                        imgRedo.setClickable(true);

                        try {
                            // Rebuilding the color from its shifted bytes yields the same ARGB
                            // value; for example 0x80FF0000 gives alpha 0x80, red 0xFF, green 0
                            // and blue 0.
                            stickerColor_palette.setBackgroundColor(Color.argb(0xff & (color >> 24),0xff & (color >> 16),0xff & (color >> 8),0xff & (color )));
                        } catch (Exception e){
                            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                            stickerColor_palette.setBackgroundColor(Color.parseColor("#636161"));
                            e.printStackTrace();
                        }
                        // The picked color is stored even when the swatch fell back to grey, so
                        // the next save uses it.
                        selectedStickerOutlineColorFromColorPalette = color;
                    }

                });

    }

    /**
     * Applies the picked color to the editor's text outline and updates the swatch; the color is
     * also stored so the outline seek bar can reapply it.
     */
    public void openTextOutlineColorPalette(View view) {

        new ColorPickerPopup.Builder(this)
                .initialColor(selectedTextOutlineColorFromColorPalette) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(true) // Enable alpha slider or not
                .okTitle("SELECT")
                .cancelTitle("CANCEL")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(mRootView, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        try {
                            PhotoEditor.outLineColor(color);
                            color_palette.setBackgroundColor(Color.argb(0xff & (color >> 24),0xff & (color >> 16),0xff & (color >> 8),0xff & (color )));
                            PhotoEditor.update();
                        } catch (Exception e){
                            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                            color_palette.setBackgroundColor(Color.parseColor("#636161"));
                            e.printStackTrace();
                        }
                        selectedTextOutlineColorFromColorPalette = color;
                    }

                });
    }

    /**
     * Mirrors the outline size last set by the seek bar, from 0.0 to 1.6.
     */
    float selectedTextOutlineSize = 0;

    /**
     * Opens the editor's info page through BrowserHelper, using the URL kept in Constants.
     */
    public void openPhotoEditorInfo(View view) {
        BrowserHelper browserHelper = new BrowserHelper(EditImageActivity.this);

        browserHelper.openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_PHOTOEDITOR);
    }

    /**
     * Re-encodes as JPEG until the encoded size is at most 400 KB by integer division, then
     * decodes the bytes back into a bitmap. The first loop pass re-encodes at 90 again, and each
     * later pass is 10 quality points lower (80, 70, ...). Dimensions stay the same; only JPEG
     * quality changes.
     */
    private Bitmap compressImage(Bitmap bitmap) {
        Bitmap scaledBitmap;
        System.out.println("ORIGINAL SIZE: " + byteSizeOf(bitmap));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);


        // Integer division means anything up to 400*1024+1023 bytes counts as 400 and ends the
        // loop.
        while (bytes.toByteArray().length / 1024 > 400) {
            System.out.println("Compressing Image: baos.toByteArray().length :----------------" + bytes.toByteArray().length);

            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        }

        scaledBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()), null, null);

        System.out.println("COMPRESSED SIZE: " + byteSizeOf(scaledBitmap));
        return scaledBitmap;
    }
    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio, and also upscales.
     * With maxSize 1000, 4000x3000 becomes 1000x750, 3000x4000 becomes 750x1000, 500x400 becomes
     * 1000x800, and a square takes the else branch and becomes 1000x1000.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Uses the most accurate size call each API level offers: rows times height before
     * HONEYCOMB_MR1, getByteCount before KITKAT, and getAllocationByteCount from KITKAT on.
     */
    public int byteSizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return data.getByteCount();
        }
        return data.getAllocationByteCount();

    }

    /**
     * Picks the largest unit whose divider fits: 1536 gives 1.5 KB, 2048 gives 2 KB, and 1500000
     * gives 1.4 MB. Values below 1 return Empty.
     */
    public String convertToStringRepresentation(final long value){
        final long[] dividers = new long[] { 1099511627776L,1073741824L,1048576L,1024L,1L };
        final String[] units = new String[] { "TB","GB","MB","KB","B" };
        if(value < 1)
            return "Empty";
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        if (result == null) {
            System.out.println("Error in convertToStringRepresentation");
            result = "Empty";
        }
        return result;
    }

    /**
     * DecimalFormat defaults to HALF_EVEN rounding, and the pattern shows at most one decimal and
     * drops a trailing .0.
     */
    private String format(final long value,final long divider,final String unit){
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) +" "+ unit;
    }



    /**
     * Shown by onBackPressed when the editor has unsaved changes: Save runs the normal save,
     * Cancel stays on screen, and Discard finishes the activity without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Save your work before leaving!");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveImage();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Applies the tapped filter to the whole image through the editor.
     */
    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        mPhotoEditor.setFilterEffect(photoFilter);
    }

    /**
     * Every tool except BRUSH and ERASER first turns off drawing mode, so a brush stroke is not
     * drawn while another tool is in use.
     */
    @Override
    public void onToolSelected(ToolType toolType) {
        switch (toolType) {
            case BRUSH:
                // Brush mode turns on drawing and adds a brush view before the properties sheet
                // opens, so size, color and opacity changes apply to that brush.
                mPhotoEditor.setBrushDrawingMode(true);
                mPhotoEditor.addBrushView();
                mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
                break;
            case TEXT:
                mPhotoEditor.disableDrawingMode();
                // The static flag set here before the text dialog opens marks the upcoming text as
                // new, not as an edit of existing text.
                PhotoEditor.isAddNewText = true;
                TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this);
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(String inputText, int colorCode) {
                        final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);

                        String paddedText = "  "+inputText+"  ";
                        mPhotoEditor.addText(paddedText, styleBuilder);

                    }
                });
                break;
            case ERASER:
                mPhotoEditor.brushEraser();
                break;
            // Swaps the save button for the close button and hides undo/redo while the strip is
            // open; onBackPressed and closeFilters undo all three changes.
            case FILTER:
                mPhotoEditor.disableDrawingMode();
                showFilter(true);
                saveImage.setVisibility(View.GONE);
                pe_close_button.setVisibility(View.VISIBLE);
                undo_redo_tools_SUB_layout.setVisibility(View.GONE);
                break;
            case EMOJI:
                mPhotoEditor.disableDrawingMode();
                mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
                break;
            case STICKER:
                mPhotoEditor.disableDrawingMode();
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
                break;
            default:
                break;
        }
    }


    /**
     * Slides the filter strip in or out by re-anchoring it in a fresh copy of the root's
     * constraints and animating the change over 350 ms.
     */
    void showFilter(boolean isVisible) {
        mIsFilterVisible = isVisible;
        mConstraintSet.clone(mRootView);

        if (isVisible) {
            // Shown: anchoring both ends to the parent stretches the strip across the full width.
            mConstraintSet.clear(mRvFilters.getId(), ConstraintSet.START);
            mConstraintSet.connect(mRvFilters.getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            mConstraintSet.connect(mRvFilters.getId(), ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            // Hidden: the strip's start is pinned to the parent's end with no end constraint, so
            // it sits just past the right edge, off screen.
            mConstraintSet.connect(mRvFilters.getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
            mConstraintSet.clear(mRvFilters.getId(), ConstraintSet.END);
        }

        final ChangeBounds transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // beginDelayedTransition must come before applyTo so the constraint change is animated
        // instead of jumping.
        TransitionManager.beginDelayedTransition(mRootView, transition);
        mConstraintSet.applyTo(mRootView);
    }


    /**
     * Back is handled in priority order: first close an open filter strip, then offer to save when
     * the editor's cache is not empty, and only otherwise leave.
     */
    @Override
    public void onBackPressed() {
        if (mIsFilterVisible) {
            showFilter(false);
            saveImage.setVisibility(View.VISIBLE);
            pe_close_button.setVisibility(View.GONE);
            undo_redo_tools_SUB_layout.setVisibility(View.VISIBLE);
        } else if (!mPhotoEditor.isCacheEmpty()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each of these handlers passes an asset path to PhotoEditor.setCustomText, so the named font
     * file must exist under assets/fonts.
     */
    public void applyCustomText_bebas(View view) {
        PhotoEditor.setCustomText("fonts/Bebas-Regular.ttf");
    }

    public void applyCustomText_sans_pro(View view) {
        PhotoEditor.setCustomText("fonts/SourceSansPro-Regular.otf");
    }

    public void applyCustomText_ChunkFive(View view) {
        PhotoEditor.setCustomText("fonts/ChunkFive-Regular.otf");
    }

    public void applyCustomText_great_vibes(View view) {
        PhotoEditor.setCustomText("fonts/GreatVibes_Regular.otf");
    }

    public void applyCustomText_kaushan(View view) {
        PhotoEditor.setCustomText("fonts/KaushanScript-Regular.otf");
    }

    public void applyCustomText_edo(View view) {
        PhotoEditor.setCustomText("fonts/edo.ttf");
    }

    public void applyCustomText_gothic(View view) {
        PhotoEditor.setCustomText("fonts/LeagueGothic-Regular.otf");
    }

    public void applyCustomText_sea_side(View view) {
        PhotoEditor.setCustomText("fonts/SEASRN.ttf");
    }

    public void applyCustomText_exo(View view) {
        PhotoEditor.setCustomText("fonts/Exo2-Medium.ttf");
    }

    public void applyCustomText_euphoria(View view) {
        PhotoEditor.setCustomText("fonts/EuphoriaScript-Regular.otf");
    }

    public void apply_TV_Allignment(View view) {
        applyAllignment();
    }
    /**
     * Cycles 1 to right, 2 to center, 3 to left and back to 1, updating the editor's text
     * alignment and the button icon together; starting from 1, the first tap selects right.
     */
    private void applyAllignment() {

            if (allignmentStyle == 1) {
                allignmentStyle += 1;
                PhotoEditor.setTextAllignment("right");
                allignment_TV.setBackgroundResource(R.drawable.right_align);
            } else if (allignmentStyle == 2) {
                allignmentStyle += 1;
                PhotoEditor.setTextAllignment("center");
                allignment_TV.setBackgroundResource(R.drawable.center_align);
            } else if (allignmentStyle == 3) {
                allignmentStyle = 1;
                PhotoEditor.setTextAllignment("left");
                allignment_TV.setBackgroundResource(R.drawable.left_align);
            }
    }

    /**
     * Static, and acts on the static outlineCustomizer, so it only works after onCreate has
     * assigned that view.
     */
    public static void hideTextStyle() {
        outlineCustomizer.setVisibility(View.GONE);
    }

    public static void unHideTextStyle() {
        outlineCustomizer.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Skips editing and forwards the original incoming image to the pack list or pack details
     * screen, the same way makeIntent forwards a saved sticker.
     */
    public void makeSkip(View view) {
        // The view is disabled and hidden before starting the next screen, so a second tap cannot
        // launch it twice.
        view.setClickable(false);
        view.setEnabled(false);
        view.setVisibility(View.GONE);
            try {
                if (identifier_data == null) {
                    Intent i = new Intent(EditImageActivity.this, StickerPackListActivity.class);
                    i.setData(intent_uri);
                    startActivity(i);
                } else {
                    Intent i = new Intent(EditImageActivity.this, StickerPackDetailsActivity.class);
                    i.setData(intent_uri);
                    i.putExtra(IDENTIFIER, identifier_data);
                    startActivity(i);
                }
            } catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    showSnackbar("Something went wrong! Try again later");
            }
    }

    public void discard(View view) {
        onBackPressed();
    }

    public void saveImage(View view) {
        saveImage();
    }

    /**
     * Sticker mode resets silently by clearing all layers and reloading both the placeholder and
     * the incoming image; photo mode asks for confirmation first.
     */
    public void clearAll(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        if(intent_uri != null) {
            mPhotoEditor.clearAllViews();
            try {
                // setImage reloads bitmapCroppedImage, which is then added back as the only layer.
                setImage();
                mPhotoEditor.addImage(bitmapCroppedImage);
            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                Log.d("PE_ERROR_E",e.toString());
            }

        } else {
            alertAndClearAllViews();
        }
    }

    /**
     * Confirms before clearing every layer in photo mode; the base image set as the source is not
     * touched here.
     */
    private void alertAndClearAllViews() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(EditImageActivity.this);
        dialog.setTitle("Revert changes")
                .setMessage("Are you sure, you want to undo all changes?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onClick(DialogInterface dialogInterface, int id) {
                        mPhotoEditor.clearAllViews();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.create().show();
    }

    /**
     * The button stays invisible while the camera runs; onActivityResult shows it again on a
     * non-OK result or on an error.
     */
    public void addPhotoViaCamera(View view) {
        fromCamera_BTN.setVisibility(View.INVISIBLE);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    /**
     * ACTION_GET_CONTENT inside a chooser lets any app that offers images supply the base picture.
     */
    public void addPhotoViaGallery(View view) {
        fromGallery_BTN.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST);
    }

    /**
     * Sets addingImageLayer before the picker opens, so the PICK_REQUEST result is treated as a
     * new layer rather than a new base image.
     */
    public void addImageLayer(View view) {
        ClickEffectBouncer.animate(getApplicationContext(), view);
        addingImageLayer = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_REQUEST);
    }

    /**
     * Unlike onBackPressed, this restores the save button, the close button and undo/redo even
     * when the strip is already hidden.
     */
    public void closeFilters(View view) {
        if (mIsFilterVisible) {
            showFilter(false);
        }
        saveImage.setVisibility(View.VISIBLE);
        pe_close_button.setVisibility(View.GONE);
        undo_redo_tools_SUB_layout.setVisibility(View.VISIBLE);
    }

    /**
     * These progress helpers only toggle the in-layout overlay and its text; no dialog window is
     * involved.
     */
    public void showProgressDiolog(){
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void dismissProgressDiolog(){
        progressBarLayout.setVisibility(View.GONE);

    }

    public void messageProgressDiolog(String message){
        progressText.setText(message);
    }


    public void clickHere(){
    }


    /**
     * Loads the cropped image and makes it the editor's source with a matching width.
     * compressedRootImageBitmap is not replaced, so the next crop dialog opens on the uncropped
     * root image.
     */
    @Override
    public void onCropSuccess(Uri croppedUri) {
        isCropingForPhotoEditor = false;
        if(croppedUri == null)
            System.out.println("Received null URI");
        else
            System.out.println("Received not null URI");

        Bitmap bitmap = null;
        try {
            // A null URI from the receiver surfaces here as an exception and is handled as a crop
            // failure.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedUri);
        } catch (IOException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            e.printStackTrace();
            // Returns right after reporting, so the current source image is left as it was.
            onCropFailed(e);
            return;
        }
        // The width is set before the bitmap so the view is sized for the new image's aspect
        // ratio.
        setPhotoEditorWidthDynamically(bitmap);
        mPhotoEditorView.getSource().setImageBitmap(bitmap);
        System.out.println("Crop Success!!!!!!!!!!!!!!!!!!!");

    }

    /**
     * Clears the crop flag and shows a toast; the editor's image stays unchanged.
     */
    @Override
    public void onCropFailed(Throwable e) {
        isCropingForPhotoEditor = false;
        System.out.println("Crop Failed!!!!!!!!!!!!!!!!!!!");

        Toast.makeText(this, "Crop failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregisters the crop receiver that onCreate registered, and clears the static crop flag so
     * it does not carry over to the next instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCropingForPhotoEditor = false;
        cropResultReceiver.unregister(this);
    }

    /**
     * Narrows the editor width to match the image's aspect ratio inside the root container; only
     * the width changes. The first call measures the container once through a one-shot layout
     * listener, and later calls reuse the cached size right away.
     */
    private void setPhotoEditorWidthDynamically(Bitmap bitmap) {


        // The container size is only known after the first layout pass, so it is measured once and cached
        if(isPhotoEditorDimensGot == false) {

            // The R.id.root layout is the reference container whose measured size sets the
            // editor's maximum width and height.
            RelativeLayout mRelativeLayout = findViewById(R.id.root);

            mRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // gets called after layout has been done but before display.
                            // we can get width of any view now.
                            mRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            float imgWidth = bitmap.getWidth();
                            float imgHeight = bitmap.getHeight();
                            photoEditorLayoutWidth = mRelativeLayout.getMeasuredWidth();
                            photoEditorLayoutHeight = mRelativeLayout.getMeasuredHeight();
                            // The image is relatively taller than the container, so height is the
                            // limit: with a 1080x1500 container, a 1000x2000 image has ratio 2
                            // against 1.389, giving a width of 1500*1000/2000 = 750.
                            if((imgHeight/imgWidth)>(photoEditorLayoutHeight/photoEditorLayoutWidth)){
                                float resultLayoutWidth = ((photoEditorLayoutHeight*imgWidth)/imgHeight);
                                System.out.println("imgWidth:"+imgWidth);
                                System.out.println("imgHeight:"+imgHeight);
                                System.out.println("resultLayoutWidth:"+resultLayoutWidth);
                                mPhotoEditorView.getLayoutParams().width = (int)resultLayoutWidth;
                            } else {
                                // The image is relatively wider or equal, so it takes the full
                                // container width; for example, a 1000x750 image in a 1080x1500
                                // container gets 1080.
                                mPhotoEditorView.getLayoutParams().width = (int)photoEditorLayoutWidth;
                            }

                        }
                    });

            // Set right after registering the listener, not when it fires, so the cached
            // dimensions are reused on every later call.
            isPhotoEditorDimensGot = true;
        } else {
            // Same fit rule as in the layout listener, applied at once using the cached container
            // size.
            float imgWidth = bitmap.getWidth();
            float imgHeight = bitmap.getHeight();
            if((imgHeight/imgWidth)>(photoEditorLayoutHeight/photoEditorLayoutWidth)){
                float resultLayoutWidth = ((photoEditorLayoutHeight*imgWidth)/imgHeight);
                System.out.println("imgWidth:"+imgWidth);
                System.out.println("imgHeight:"+imgHeight);
                System.out.println("resultLayoutWidth:"+resultLayoutWidth);
                mPhotoEditorView.getLayoutParams().width = (int)resultLayoutWidth;
            } else {
                mPhotoEditorView.getLayoutParams().width = (int)photoEditorLayoutWidth;
            }
        }
    }

    /**
     * Resizes a picked image on a background thread so that its longer side is 1000 pixels, then,
     * back on the UI thread, either adds it as a layer or makes it the new base image.
     */
    private class CompressAndSetImage extends AsyncTask<Bitmap, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so this posts the overlay update to run
            // there.
            EditImageActivity.this.runOnUiThread(() -> {
                showProgressDiolog();
                messageProgressDiolog("Processing...");
            });

        }

        @Override
        protected Bitmap doInBackground(Bitmap... bmp) {
            Bitmap originalImageBitmap = bmp[0];
            System.out.println("ORIGINAL SIZE: " + convertToStringRepresentation((byteSizeOf(originalImageBitmap)/1024L)));
            // Also writes the shared compressedImageBitmap field, which onPostExecute copies into
            // the crop root for base images.
            compressedImageBitmap = getResizedBitmap(originalImageBitmap, 1000);
            System.out.println("COMPRESSED SIZE: " + convertToStringRepresentation((byteSizeOf(compressedImageBitmap)/1024L)));
            return compressedImageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap resized) {
            super.onPostExecute(resized);
            // Layer mode adds the resized bitmap on top and resets the flag; base mode resizes the
            // editor, sets the source and records the new crop root.
            if(addingImageLayer){
                mPhotoEditor.addImage(resized);
                addingImageLayer = false;
            } else {
                setPhotoEditorWidthDynamically(resized);
                mPhotoEditorView.getSource().setImageBitmap(resized);
                // Only a new base image replaces the crop root; added layers never change what the
                // crop dialog starts from.
                compressedRootImageBitmap = compressedImageBitmap;
            }
            EditImageActivity.this.runOnUiThread(() -> dismissProgressDiolog());
        }
    }
}
