/*
 * Tests the DP editor with native graphics on a 360x640 dp xhdpi screen. startWithPicture writes a
 * four-colour PNG and delivers it as the gallery pick's result, which opens the editor. The tests
 * then style, align and save it as a JPEG, and crop it after turning and mirroring it. The
 * output's pixels are checked with a tolerant colour match, since blurring, scaling and JPEG
 * encoding shift colours. A file that cannot be decoded must send the user back to the upload
 * prompt.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.ShadowMediaImages;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.otaliastudios.zoom.ZoomLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DP editor and its crop dialog, from the DP editor screen with a picked picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowMediaImages.class)
public class DpEditorTest {

    /**
     * Set by startWithPicture, or built directly by the test for an unreadable file.
     */
    private Dp_Editor editor;

    @Before
    public void setUp() throws Exception {
        // Storage is reset and access granted before any editor activity is built.
        Phone.resetStorage();
        Phone.grantStorage();
    }

    /** A 200x100 picture in four colours (red, blue / green, yellow), picked from the gallery. */
    private void startWithPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Quarter i starts at x = i % 2 * 100 and y = i / 2 * 50. So red covers
            // (0,0)-(100,50), blue (100,0)-(200,50), green (0,50)-(100,100) and yellow
            // (100,50)-(200,100).
            canvas.drawRect(i % 2 * 100, i / 2 * 50, i % 2 * 100 + 100, i / 2 * 50 + 50, paint);
        }
        File file = new File(Phone.STORAGE, "DCIM/picture.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = Robolectric.buildActivity(Dp_Editor.class).setup().get();
        // On this screen the uploadVideo button is the one that opens the gallery pick.
        editor.findViewById(R.id.uploadVideo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds back a gallery result carrying the file URI, which the editor decodes before
        // showing the editor panel.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor).getVisibility());
    }

    private View button(String text) {
        return Phone.viewWithText(editor.getWindow().getDecorView(), text);
    }

    /**
     * Sums the absolute differences of the red, green and blue channels, ignoring alpha. For
     * example, pure red against (230,20,10) gives 25 + 20 + 10 = 55, which counts as near since it
     * is below 90.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 90;
    }

    /** Sets the colour picker that the swatch opens to a full colour of the given hue, and takes it. */
    private void pickColour(int swatch, int hue) {
        // The picker's view lays out seek bars at child positions 3, 5 and 7. The first takes the
        // hue and the other two are set to 100, so hue 300 gives magenta and hue 180 gives cyan.
        editor.findViewById(swatch).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup bars = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) bars.getChildAt(3)).setProgress(hue);
        ((SeekBar) bars.getChildAt(5)).setProgress(100);
        ((SeekBar) bars.getChildAt(7)).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedPictureIsStyledAlignedAndSavedAsJpeg() throws Exception {
        // The home screen made the app's folders when it started
        new File(Constants.ROOT_DIRECTORY).mkdirs();
        startWithPicture();
        // The blurred background: the picture's red and blue halves run together
        ImageView blur = editor.findViewById(R.id.blurLayout);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // The top-right pixel lies in the blue quarter, so red above 60 there can only come from
        // the blur pulling in the red quarter.
        int corner = blurred.getPixel(blurred.getWidth() - 1, 0);
        assertTrue(Color.red(corner) > 60 && Color.blue(corner) > 60);
        editor.findViewById(R.id.style_blur).performClick();
        assertEquals(View.VISIBLE, blur.getVisibility());
        // The main looper clock is advanced one second before the zoom is read, and the zoom must
        // settle at 0.8 within 0.01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.8f, ((ZoomLayout) editor.findViewById(R.id.ZoomLayout)).getRealZoom(), 0.01f);
        editor.findViewById(R.id.style_solid_bg).performClick();
        assertEquals(View.GONE, blur.getVisibility());
        View overlay = editor.findViewById(R.id.overLay_Frame);
        // Each overlay style, including the scrub control, must show the overlay frame.
        for (int style : new int[]{R.id.style_love, R.id.scrub_love, R.id.style_birthday, R.id.style_fame,
                R.id.style_holy, R.id.style_black, R.id.style_dark, R.id.style_tint}) {
            editor.findViewById(style).performClick();
            assertEquals(View.VISIBLE, overlay.getVisibility());
        }
        // Pressed again, the style is taken off
        editor.findViewById(R.id.style_tint).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        ((SeekBar) editor.findViewById(R.id.seekbar_margin_size)).setProgress(100);
        // The bar's top progress of 100 reads as 10 in the label.
        assertEquals("10", ((TextView) editor.findViewById(R.id.marginSizeText)).getText().toString());
        pickColour(R.id.marginColor, 300);
        pickColour(R.id.backgroundColor, 180);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) editor.findViewById(R.id.imageView).getLayoutParams();
        String[] aligns = {"Left", "Right", "Up", "Down"};
        // The edges are paired left/right and top/bottom, so i ^ 1 gives the opposite edge: 0↔1
        // and 2↔3. Each alignment must set its own edge rule and clear the opposite one.
        int[] edges = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.ALIGN_PARENT_BOTTOM};
        for (int i = 0; i < 4; i++) {
            button(aligns[i]).performClick();
            assertTrue(place.getRules()[edges[i]] != 0 && place.getRules()[edges[i ^ 1]] == 0);
        }

        editor.findViewById(R.id.btn_save).performClick();
        // Saving opens the file grid on the DP editor folder, where exactly one file must have
        // been written.
        Intent files = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewFiles_GridView.class.getName(), files.getComponent().getClassName());
        assertEquals(Constants.DP_EDITOR_FILES_PATH, files.getStringExtra("path"));
        File[] saved = new File(Constants.DP_EDITOR_FILES_PATH).listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // Magenta margin around the cyan background, and the picture on it
        assertTrue(near(Color.MAGENTA, jpeg.getPixel(2, 2)));
        assertTrue(near(Color.CYAN, jpeg.getPixel(110, 110)));
        // Every second pixel in both directions is scanned for any near-red one, which proves the
        // picture is drawn without fixing where alignment put it.
        boolean red = false;
        for (int x = 0; x < jpeg.getWidth(); x += 2) {
            for (int y = 0; y < jpeg.getHeight(); y += 2) red |= near(Color.RED, jpeg.getPixel(x, y));
        }
        assertTrue(red);
    }

    @Test
    public void unreadablePictureBringsTheUploadPromptBack() throws Exception {
        File file = new File(Phone.STORAGE, "DCIM/broken.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are text under a .png name, so decoding the picked file fails.
            out.write("not a picture".getBytes());
        }
        editor = Robolectric.buildActivity(Dp_Editor.class).setup().get();
        editor.findViewById(R.id.uploadVideo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.uploadVideo).getVisibility());
        assertFalse(editor.findViewById(R.id.editor).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cropDialogTurnsMirrorsAndCropsThePicture() throws Exception {
        startWithPicture();
        button("Crop").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without changing the picture.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        button("Crop").performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rotate_image).performClick();
        dialog.findViewById(R.id.flip_horizontal).performClick();
        dialog.findViewById(R.id.flip_vertical).performClick();
        dialog.findViewById(R.id.btn_crop).performClick();
        assertFalse(dialog.isShowing());
        ImageView shown = editor.findViewById(R.id.imageView);
        // The frame keeps the middle 80% of the turned 100x200 picture
        assertTrue(Phone.waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicHeight() == 160, 5000));
        // The crop is written as one file under the cache's crop folder, and that file is decoded
        // to check its pixels.
        File[] written = new File(editor.getCacheDir(), "crop").listFiles();
        assertEquals(1, written.length);
        Bitmap cropped = BitmapFactory.decodeFile(written[0].getPath());
        assertEquals(80, cropped.getWidth());
        // Turned clockwise (green, red / yellow, blue), mirrored sideways, then upside down
        assertTrue(near(Color.BLUE, cropped.getPixel(5, 5)));
        assertTrue(near(Color.YELLOW, cropped.getPixel(74, 5)));
        assertTrue(near(Color.RED, cropped.getPixel(5, 154)));
        assertTrue(near(Color.GREEN, cropped.getPixel(74, 154)));
        // The static crop flag is cleared once the crop has finished.
        assertFalse(Dp_Editor.isCropingForDpEditor);
    }
}
