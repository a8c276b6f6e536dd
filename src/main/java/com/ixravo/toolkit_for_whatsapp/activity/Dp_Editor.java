/*
 * Runs a profile-picture editor screen. The user picks a gallery image, places it inside an
 * editing area and styles it. Styling covers margin size and colors, position, blur or overlay
 * frames, and cropping. The result is a captured JPEG of that area, after which a file grid screen
 * opens. pick() works in two phases keyed on isUploaded: the first call launches the system
 * picker, onActivityResult loads the bitmap and its blurred copy and sets the flag, and the next
 * call saves. The style methods share isStyleApplied and currentlyAppliedStyle, so tapping the
 * active style again resets it. Cropping runs in a dialog whose result comes back through a
 * receiver registered in onCreate and unregistered in onDestroy.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.CropIwaView;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image.CropIwaResultReceiver;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.config.CropViewConfigurator;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.BrowserHelper;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.otaliastudios.zoom.ZoomLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.mp.MaterialPreferenceScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import me.grantland.widget.AutofitTextView;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Besides being an activity, it receives asynchronous crop results as the CropIwaResultReceiver
 * listener, through onCropSuccess and onCropFailed.
 */
public class Dp_Editor extends AppCompatActivity implements CropIwaResultReceiver.Listener  {

    /**
     * Request code passed to startActivityForResult in pick() and matched in onActivityResult;
     * other request codes are ignored there.
     */
    private static final int REQ_CODE_PICK_IMAGE =2;
    /**
     * File name used by getTempFile, placed directly in the external storage root.
     */
    private static final String TEMP_PHOTO_FILE = "rado.jpg";
    ImageView imageView;
    /**
     * Layout params of imageView, fetched once in onCreate; the align methods edit this same
     * object and reapply it, so rules persist between calls.
     */
    RelativeLayout.LayoutParams lp;
    TextView header_text,margin_TV,margin_color_TV,background_color_TV;
    SeekBar seekBarFont, seekbar_background_color, seekbar_margin_color;
    AVLoadingIndicatorView avi;
    TextView uploadVideo;
    MaterialRippleLayout uploadVideoRipple;
    float initialX, initialY, initialZoom;
    RelativeLayout btn_save, margin_layout;
    ImageView bg_image, blurLayout;
    ImageView overLay_Frame;
    TextView styles_TV, save_TV,infoIcon;
    RelativeLayout editor,editArea;
    TextView style_blur, style_solid_bg, style_love, style_scrub, style_birthday, style_fame, style_holy, style_black, style_dark, style_tint, info_bg;
    TextView circle_indication,dp_editor_info_tv,marginSizeText;
    SeekBar seekbar_margin_size;
    ZoomLayout zoomLayout;
    private final int RESULT_CROP = 400;
    /**
     * Holds ten style names; onCreate fills it and copies its length into number_Of_Styles.
     */
    String[] styles;
    int number_Of_Styles = 0, applied_style = 0;
    /**
     * URI returned by the picker, kept so the blur style and the crop dialog can reload the
     * original image.
     */
    Uri Image_uri=null;
    /**
     * Filesystem path resolved by getFullPath; it stays null when the URI cannot be mapped to a
     * path.
     */
    String Image_path=null;
    Typeface customFont;
    Typeface customFont_M;
    Typeface customFont_B;
    Typeface customFont_R;
    AutofitTextView info_head;
    /**
     * False until a picture loads; then pick() saves instead of opening the picker again.
     */
    Boolean isUploaded = false;
    /**
     * Together with currentlyAppliedStyle, drives toggling: a style is reset only when this is
     * true and its label text matches the stored one.
     */
    boolean isStyleApplied = false;
    String currentlyAppliedStyle = "";
    /**
     * Seeds the margin color picker; each pick overwrites it, so the popup reopens on the last
     * chosen color.
     */
    int initialMarginColor = 15394791;
    int initialBackgroundColor = 15394791;
    /**
     * Static and public, so it is shared by every instance and readable from other classes; true
     * only while a crop started here is outstanding, cleared on crop success, failure or destroy.
     */
    public static boolean isCropingForDpEditor = false;
    private CropIwaResultReceiver cropResultReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_dp_editor);
        // Asks for dark status bar icons over a light status bar background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Replaces the default uncaught exception handler with a CrashReportListener, so any
        // thread without its own handler reports crashes through it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        marginSizeText=findViewById(R.id.marginSizeText);
        imageView = findViewById(R.id.imageView);
        lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        avi = findViewById(R.id.avi);
        avi.show();
        uploadVideo = findViewById(R.id.uploadVideo);
        uploadVideoRipple = findViewById(R.id.uploadVideoRipple);
        editArea = findViewById(R.id.editArea);
        circle_indication = findViewById(R.id.circle_indication);
        seekbar_margin_size = findViewById(R.id.seekbar_margin_size);
        margin_layout = findViewById(R.id.margin_layout);
        blurLayout = findViewById(R.id.blurLayout);
        bg_image = findViewById(R.id.bg_image);
        zoomLayout = findViewById(R.id.ZoomLayout);
        overLay_Frame = findViewById(R.id.overLay_Frame);
        background_color_TV =findViewById(R.id.background_color_TV);
        margin_color_TV=findViewById(R.id.margin_color_TV);
        margin_TV=findViewById(R.id.margin_TV);
        editor = findViewById(R.id.editor);
        header_text=findViewById(R.id.header_text);
        info_bg=findViewById(R.id.info_bg);
        customFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        customFont_B = Typeface.createFromAsset(getAssets(), "fonts/googlesans_bold.ttf");
        customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");
        uploadVideo.setTypeface(customFont_M);
        background_color_TV.setTypeface(customFont_R);
        margin_TV.setTypeface(customFont_R);
        margin_color_TV.setTypeface(customFont_R);
        header_text.setTypeface(customFont);
        save_TV = findViewById(R.id.save_TV);
        save_TV.setTypeface(customFont_R);
        btn_save = findViewById(R.id.btn_save);
        // The save button stays hidden until onActivityResult has loaded a picture.
        btn_save.setVisibility(View.GONE);
        infoIcon=findViewById(R.id.infoIcon);
        infoIcon.setVisibility(View.VISIBLE);
        dp_editor_info_tv=findViewById(R.id.dp_editor_info_tv);
        dp_editor_info_tv.setTypeface(customFont_R);
        styles_TV = findViewById(R.id.styles_TV);
        styles_TV.setTypeface(customFont_R);
        style_blur = findViewById(R.id.style_blur);
        style_blur.setTypeface(customFont_B);
        style_solid_bg = findViewById(R.id.style_solid_bg);
        style_solid_bg.setTypeface(customFont_B);
        info_head = findViewById(R.id.info_head);
        info_head.setTypeface(customFont_B);
        style_love = findViewById(R.id.style_love);
        style_love.setTypeface(customFont_B);
        style_scrub = findViewById(R.id.scrub_love);
        style_scrub.setTypeface(customFont_B);
        style_birthday = findViewById(R.id.style_birthday);
        style_birthday.setTypeface(customFont_B);
        style_birthday = findViewById(R.id.style_birthday);
        style_birthday.setTypeface(customFont_B);
        style_fame = findViewById(R.id.style_fame);
        style_fame.setTypeface(customFont_B);
        style_holy = findViewById(R.id.style_holy);
        style_holy.setTypeface(customFont_B);
        style_black = findViewById(R.id.style_black);
        style_black.setTypeface(customFont_B);
        style_dark = findViewById(R.id.style_dark);
        style_dark.setTypeface(customFont_B);
        style_tint = findViewById(R.id.style_tint);
        style_tint.setTypeface(customFont_B);
        // Describes a 300 ms slide from 800 pixels below up to the final position for the loading
        // indicator; the upload ripple gets an identical animation.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 800, 0);
        animate.setDuration(300);
        avi.setAnimation(animate);
        TranslateAnimation rippleAnimate = new TranslateAnimation(0, 0, 800, 0);
        rippleAnimate.setDuration(300);
        uploadVideoRipple.setAnimation(rippleAnimate);
        styles = new String[]{"BLUR", "SOLID_BG", "RADO", "OVAL", "RUGGED", "MY_LIFE", "ETHINIC", "HEART", "AAPNA", "FLOWER"};
        number_Of_Styles = styles.length;
        // Margin slider range is 0 to 200; each unit becomes one pixel of margin.
        seekbar_margin_size.setMin(0);
        seekbar_margin_size.setMax(200);
        seekbar_margin_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the same margin on all four sides of margin_layout, then shows a tenth
                // of it with integer division: progress 157 gives 157 px margins and the label
                // "15", and the full range labels 0 to 20.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) margin_layout.getLayoutParams();
                params.setMargins(progress, progress, progress, progress);
                margin_layout.setLayoutParams(params);
                marginSizeText.setText(String.valueOf(progress/10));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Register the crop result receiver.
        cropResultReceiver = new CropIwaResultReceiver();
        // The listener is set before registering so no result can arrive without a target;
        // onDestroy undoes the registration.
        cropResultReceiver.setListener(this);
        cropResultReceiver.register(this);

    }

    /**
     * Click handler taking the tapped view as the popup anchor; despite its name, the picked color
     * paints editArea, while the swatch marginColor shows it.
     */
    public void setMarginColor(View view){

        new ColorPickerPopup.Builder(this)
                .initialColor(initialMarginColor) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(false) // Enable alpha slider or not
                .okTitle("SELECT")
                .cancelTitle("CANCEL")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(view, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        try{
                            // Splitting the color into alpha, red, green and blue and rebuilding
                            // it with Color.argb gives back the same packed value; for example
                            // 0xFF336699 yields 255, 0x33, 0x66, 0x99.
                            editArea.setBackgroundColor(Color.argb(color >> 24 & 0xff, color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff));
                        } catch (Exception e) {
                            // If setting the color throws, the exception goes to CrashReport and
                            // editArea falls back to a fixed color string.
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                            editArea.setBackgroundColor(Color.parseColor("#636161"));
                            e.printStackTrace();
                        }//close catch
                        // The swatch gets the raw picked color, and the stored value seeds the
                        // next popup.
                        TextView marginColor=findViewById(R.id.marginColor);
                        marginColor.setBackgroundColor(color);
                        initialMarginColor=color;
                    }
                });
    }

    /**
     * Mirrors setMarginColor, but paints margin_layout and the backgroundColor swatch and
     * remembers initialBackgroundColor.
     */
    public void setBackgroundColor(View view){
        new ColorPickerPopup.Builder(this)
                .initialColor(initialBackgroundColor) // Set initial color
                .enableBrightness(true) // Enable brightness slider or not
                .enableAlpha(false) // Enable alpha slider or not
                .okTitle("SELECT")
                .cancelTitle("CANCEL")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(view, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        System.out.println("Selected bg color: "+color); //color is integer here
                        try {
                            margin_layout.setBackgroundColor(Color.argb(color >> 24 & 0xff, color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff));
                        } catch (Exception e) {
                            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                            margin_layout.setBackgroundColor(Color.parseColor("#636161"));
                            e.printStackTrace();
                        }//close catch
                        TextView backgroundColor=findViewById(R.id.backgroundColor);
                        backgroundColor.setBackgroundColor(color);
                        initialBackgroundColor=color;
                    }
                });
    }

    /**
     * First call opens the gallery picker; once isUploaded is true the same button saves the
     * edited picture and hides the editor controls.
     */
    public void pick(View view) throws IOException {


        if (isUploaded) {
            // saveDP handles its own exceptions internally, so the views below are hidden even
            // when saving fails.
            saveDP();
            uploadVideo.setVisibility(View.GONE);
            editor.setVisibility(View.GONE);
            avi.hide();
        } else {
            // INVISIBLE keeps the prompt's layout space; onActivityResult shows it again on cancel
            // or an unreadable image.
            uploadVideo.setVisibility(View.INVISIBLE);

            // Picks from the external images collection, with the result routed by
            // REQ_CODE_PICK_IMAGE.
            Intent photo_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photo_intent.setType("image/*");
            startActivityForResult(photo_intent, REQ_CODE_PICK_IMAGE);
        }
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Returns a File named TEMP_PHOTO_FILE in the external storage root, created empty if absent,
     * with a creation failure silently ignored. It returns null when external storage is not
     * mounted.
     */
    private File getTempFile() {
        if(isSDCARDMounted()){

            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                f.createNewFile();
            } catch (IOException e) {

            }
            return f;
        }else {
            return null;
        }
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so read-only or removed storage returns false.
     */
    private boolean isSDCARDMounted(){
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CALLED", "result code " + resultCode);
        if (requestCode == REQ_CODE_PICK_IMAGE) {
            // Proceeds only for RESULT_OK with a non-null URI; a cancelled pick falls to the else
            // branch, which brings back the upload prompt.
            if (resultCode == RESULT_OK && data.getData()!=null) {
                if (data != null) {
                    // Get the URI of the selected file
                    Image_uri = data.getData();
                    System.out.println("DATA"+Image_uri.getPath().toString());
                    Bitmap bitmap=null;
                    try {
                        // Decodes the full-size image; an IOException is reported and leaves
                        // bitmap null, which the following check handles.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Image_uri);
                    } catch (IOException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                    // A picture that cannot be read brings the upload prompt back.
                    if (bitmap == null) {
                        uploadVideo.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        // A URISyntaxException here is only reported; loading continues without a
                        // path.
                        Image_path=getFullPath(this,Image_uri);
                    } catch (URISyntaxException e) {
                        CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                        e.printStackTrace();
                    }
                    uploadVideo.setVisibility(View.GONE);
                    avi.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);

                    // Builds the blurred background at a tenth of the size with radius 15; a
                    // 3000x2000 photo becomes a 300x200 blurred bitmap that the ImageView scales
                    // back up.
                    Bitmap blurred =blur(getApplicationContext(),bitmap,0.1f,15);
                    blurLayout.setImageBitmap(blurred);

                    editor.setVisibility(View.VISIBLE);
                    btn_save.setVisibility(View.VISIBLE);
                    infoIcon.setVisibility(View.GONE);
                    // From here on pick() saves instead of picking.
                    isUploaded=true;
                    info_bg.setVisibility(View.GONE);
                    info_head.setVisibility(View.GONE);
                } else {
                    System.out.println("Empty Data ");

                }
            }
            else{
                uploadVideo.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Maps a picked URI to a filesystem path. Document URIs are first translated into a plain path
     * or a queryable content URI, then content URIs are queried for the DATA column and file URIs
     * return their path. Any other case returns null.
     */
    public static String getFullPath(final Context context, Uri uri) throws URISyntaxException {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // External storage document ids take the form volume:relative path; only the part
            // after the colon is used, so "primary:DCIM/a.jpg" becomes the external storage
            // directory plus "/DCIM/a.jpg".
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The document id is parsed as a number and appended to the public downloads URI,
                // which the content query below then resolves.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // Media document ids look like type:number; "image:42" switches to the images
                // collection with selection _id=? and argument "42". For an unlisted type the URI
                // is left unchanged but the selection still applies.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Any failure during the query or read, including a null cursor, is caught and reported,
        // and the method ends with null; an empty result also ends with null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The following checks compare only the URI authority against the system providers for
     * external storage, downloads and media.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Each align method first removes the rules that would conflict with its target, then adds its
     * own and reapplies lp. Leaving ALIGN_PARENT_RIGHT beside ALIGN_PARENT_LEFT, for example,
     * would pin both edges of the image.
     */
    public void alignLeft(View view) {

        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageView.setLayoutParams(lp);
    }

    /**
     * Vertically centered against the right edge of the parent.
     */
    public void alignRight(View view) {
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(lp);
    }

    /**
     * Horizontally centered against the bottom edge of the parent.
     */
    public void alignDown(View view) {
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(lp);
    }

    /**
     * Horizontally centered against the top edge of the parent.
     */
    public void alignUp(View view) {
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(lp);

    }

    /**
     * Captures editArea as it currently appears and writes it as a JPEG into
     * Constants.DP_EDITOR_FILES_PATH, then opens the file grid on that folder. Every exception
     * inside is reported and logged rather than thrown, so the throws clause never fires from this
     * body.
     */
    public void saveDP() throws IOException {
        try {
            // The circle indicator is hidden before the cache is built so it does not appear in
            // the saved image; it is not shown again afterwards.
            circle_indication.setVisibility(View.GONE);
            editArea.setDrawingCacheEnabled(true);
            editArea.buildDrawingCache();
            Bitmap screenBitmap = editArea.getDrawingCache();
            File folder = Environment.getExternalStorageDirectory();
            File mediaStorageDir = new File(Constants.DP_EDITOR_FILES_PATH);

            // mkdir creates only the last directory level, so the parent of the target folder must
            // already exist.
            if (!mediaStorageDir.exists())
                mediaStorageDir.mkdir();

            // The millisecond timestamp keeps successive saves from overwriting each other.
            File imageFile = new File(mediaStorageDir, "MyAwesomeDP_" + System.currentTimeMillis() + ".jpg");
            System.out.println("Saving DP");
            String strMyImagePath = imageFile.getAbsolutePath();


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses at full JPEG quality into memory first, then writes the whole byte array
            // in one call.
            screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(byteArray);


            fo.flush();
            fo.close();
            System.out.println("DP save successfull\n" + strMyImagePath);
            try {
                // Registering the file in recents is best effort; a failure is reported and does
                // not stop the grid screen from opening.
                RecentGalleryRefresher recentGalleryRefresher = new RecentGalleryRefresher();
                recentGalleryRefresher.addToRecents(this, imageFile);
            }catch (Exception e){
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }

            // The grid screen receives a title, a go_back flag and the folder path to list.
            Intent i = new Intent(this,ViewFiles_GridView.class);
            i.putExtra("title","DP Editor");
            i.putExtra("go_back", true);
            i.putExtra("path", Constants.DP_EDITOR_FILES_PATH);
            startActivity(i);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            Log.d("SCREEN", "ScreenShot: " + e);
        }

    }


    /**
     * Delegates straight to the base back handling, bypassing any override in this class.
     */
    public void goBack(View view){
        super.onBackPressed();
    }

    /**
     * Same steps as the saving branch of pick(), but without checking isUploaded first.
     */
    public void saveImage(View view){
        try {
            saveDP();
            uploadVideo.setVisibility(View.GONE);
            editor.setVisibility(View.GONE);
            avi.hide();
        } catch (IOException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
        }
    }



    /**
     * Toggles the blur style: if it is already active it resets, otherwise it zooms out to 0.8
     * with animation, hides the overlay frame, and shows the original image plus the blurred copy
     * behind the photo. Styles are matched by their button's label text, so the key changes if the
     * label does.
     */
    public void apply_blur_style(){
        if(isStyleApplied && currentlyAppliedStyle.equals(style_blur.getText().toString())){
                isStyleApplied=false;
                resetStyles();
            }else{
                isStyleApplied=true;
                try {
                // Zoom failures are only reported; the style is applied regardless.
                zoomLayout.zoomTo(Float.parseFloat("0.8"), true);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
                currentlyAppliedStyle=style_blur.getText().toString();
                overLay_Frame.setVisibility(View.GONE);
                bg_image.setVisibility(View.VISIBLE);
                bg_image.setImageURI(Image_uri);
                blurLayout.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Toggles the solid style, which zooms out to 0.8 and hides all three decoration layers so
     * only the views beneath them show.
     */
    public void apply_solid_bg_style(){
        if(isStyleApplied && currentlyAppliedStyle.equals(style_solid_bg.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            isStyleApplied=true;
            try {
                zoomLayout.zoomTo(Float.parseFloat("0.8"), true);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
                e.printStackTrace();
            }
            currentlyAppliedStyle=style_solid_bg.getText().toString();
            overLay_Frame.setVisibility(View.GONE);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns to an undecorated view at zoom 0.8 and hides all three decoration layers.
     * currentlyAppliedStyle keeps its old text, but with isStyleApplied false the next tap on any
     * style applies it.
     */
    private void resetStyles(){
        try {
            zoomLayout.zoomTo(Float.parseFloat("0.8"), true);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,getApplicationContext());
            e.printStackTrace();
        }
        overLay_Frame.setVisibility(View.GONE);
        bg_image.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
    }

    /**
     * Click handlers below play the bounce effect on the tapped view, then run the matching style
     * toggle.
     */
    public void applyBlurStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_blur_style();
    }

    public void applySolidBg(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_solid_bg_style();
    }

    public void applyFameStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_fame_style();
    }

    /**
     * Overlay styles share one pattern: tapping the active style resets, while any other style
     * replaces the current one directly. For example, Fame then Fame clears, but Fame then Love
     * just swaps the overlay drawable. Unlike blur and solid, overlay styles do not change the
     * zoom.
     */
    private void apply_fame_style(){
        if(isStyleApplied && currentlyAppliedStyle.equals(style_fame.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_fame.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_fame_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyBirthdayStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_birthday_style();
    }

    /**
     * Same toggle pattern with the birthday overlay drawable.
     */
    private void apply_birthday_style(){

        if(isStyleApplied && currentlyAppliedStyle.equals(style_birthday.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_birthday.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_birthday_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyLoveStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_love_style();
    }

    /**
     * Same toggle pattern with the love overlay drawable.
     */
    private void apply_love_style(){

        if(isStyleApplied && currentlyAppliedStyle.equals(style_love.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_love.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_love_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyScrubStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_scrub_style();
    }

    /**
     * Same toggle pattern with the scrub overlay drawable, keyed on the label of the view found by
     * id scrub_love.
     */
    private void apply_scrub_style(){

        if(isStyleApplied && currentlyAppliedStyle.equals(style_scrub.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_scrub.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_scrub_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyHolyStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_holy_style();
    }

    /**
     * Same toggle pattern with the holy overlay drawable.
     */
    private void apply_holy_style(){

        if(isStyleApplied && currentlyAppliedStyle.equals(style_holy.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_holy.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_holy_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyBlackStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_black_style();
    }

    /**
     * Same toggle pattern with the blacky overlay drawable.
     */
    private void apply_black_style(){
        if(isStyleApplied && currentlyAppliedStyle.equals(style_black.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_black.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_blacky_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyDarkStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_dark_style();
    }

    /**
     * Same toggle pattern with the dark overlay drawable.
     */
    private void apply_dark_style(){

        if(isStyleApplied && currentlyAppliedStyle.equals(style_dark.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_dark.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_dark_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public void applyTintStyle(View view){
        ClickEffectBouncer.animate(getApplicationContext(), view);
        apply_tint_style();
    }

    /**
     * Same toggle pattern with the tint overlay drawable.
     */
    private void apply_tint_style(){
        if(isStyleApplied && currentlyAppliedStyle.equals(style_tint.getText().toString())){
            isStyleApplied=false;
            resetStyles();
        }else{
            currentlyAppliedStyle=style_tint.getText().toString();
            isStyleApplied=true;
            overLay_Frame.setVisibility(View.VISIBLE);
            overLay_Frame.setImageResource(R.drawable.style_tint_overlay);
            bg_image.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Downscales the image by scale without filtering, then blurs it with RenderScript's intrinsic
     * Gaussian blur. The returned bitmap stays at the reduced size: 1080x1350 at 0.1 gives
     * 108x135. The intrinsic accepts radii above 0 up to 25.
     */
    public static Bitmap blur(Context context, Bitmap image, float scale, float radius) {
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), false);
        // A copy of the scaled input serves as the output buffer, so input and output allocations
        // share dimensions and pixel format.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 means four unsigned bytes per pixel, matching ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels back from the output allocation into outputBitmap.
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }

    /**
     * Opens the editor's help page through BrowserHelper.
     */
    public void openDpEditorInfo(View view){
        new BrowserHelper(this).openUrl(Constants.CRADO_WHATSAPPTOOLKIT_WEBSITE_DP_EDITOR);
    }

    /**
     * Opens a full-screen, non-cancelable crop dialog on the picked image, so only its buttons
     * close it. The crop itself finishes asynchronously, and its result arrives in onCropSuccess
     * or onCropFailed through the registered receiver.
     */
    public void openCropTools(View v){
        ClickEffectBouncer.animate(getApplicationContext(), v);
        // The flag is set before the dialog opens; Cancel only dismisses, so the flag then stays
        // set until a crop result or onDestroy.
        isCropingForDpEditor = true;
        cropResultReceiver.setListener(this);
        System.out.println("Crop Clicked");
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pe_crop_custom_dialog);
        final CropIwaView cropView = dialog.findViewById(R.id.crop_view);
        final MaterialPreferenceScreen cropOptions = dialog.findViewById(R.id.crop_options);
        // The configurator links the crop view to the options screen, which stores its settings
        // through it; the Crop button reads the chosen save configuration from it.
        final CropViewConfigurator cropViewConfigurator = new CropViewConfigurator(cropView, cropOptions);
        cropOptions.setStorageModule(cropViewConfigurator);
        cropView.setImageUri(Image_uri);
        TextView btn_crop = dialog.findViewById(R.id.btn_crop);
        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                dialog.dismiss();
            }
        });
        btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                // Starts the crop with the selected configuration and closes the dialog
                // immediately, without waiting for the result.
                cropView.crop(cropViewConfigurator.getSelectedSaveConfig());
                dialog.dismiss();
            }
        });

        TextView rotate_image = dialog.findViewById(R.id.rotate_image);
        TextView flip_horizontal = dialog.findViewById(R.id.flip_horizontal);
        TextView flip_vertical = dialog.findViewById(R.id.flip_vertical);
        rotate_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffectBouncer.animate(dialog.getContext(), view);
                // Each tap rotates the image in the crop view by another 90 degrees.
                cropView.RotateBitmap(90f);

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

    @Override
    public void onCropSuccess(Uri croppedUri) {
        isCropingForDpEditor = false;
        if(croppedUri!=null){
            imageView.setImageURI(croppedUri);
            System.out.println("Crop success!");
        }
    }

    @Override
    public void onCropFailed(Throwable e) {
        isCropingForDpEditor = false;
        System.out.println("Crop Failed!!!!!!!!!!!!!!!!!!!");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCropingForDpEditor = false;
        // Unregisters the receiver registered in onCreate, after clearing the shared static flag.
        cropResultReceiver.unregister(this);
    }
}
