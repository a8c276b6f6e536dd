/*
 * Drives the photo editor screen end to end under Robolectric with native graphics. Each test gets
 * a fresh EditImageActivity from setUp, loads a picture through the camera or gallery result path,
 * and then works the tools through clicks, touch drags and the bottom-sheet fragments. The helpers
 * share the editor and photo fields. After each step they idle the main looper so that posted work
 * has run before anything is checked. top() depends on each new layer being appended as the last
 * child of PhotoEditorView. The saved picture is decoded and judged by approximate colour counts,
 * because compression shifts exact pixel values.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoEditorView;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor and its text editor sheet, from the photo editor screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = com.ixravo.toolkit_for_whatsapp.ShadowMediaImages.class)
public class PhotoEditorTest {

    /**
     * The activity under test, rebuilt for every test in setUp, so no editor state carries from
     * one test to the next.
     */
    private EditImageActivity editor;
    /**
     * The canvas view. The tests treat two children as the empty canvas, as checked after
     * clearAll, so a count of three means exactly one layer has been added.
     */
    private PhotoEditorView photo;

    @Before
    public void setUp() {
        // Storage is reset and granted, and the root directory is created, before the activity is
        // built, so each run starts from an empty folder tree.
        Phone.resetStorage();
        Phone.grantStorage();
        new File(Constants.ROOT_DIRECTORY).mkdirs();
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be looked up straight away.
        editor = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        photo = editor.findViewById(R.id.photoEditorView);
    }

    private static Bitmap picture(int color, int width, int height) {
        // ARGB_8888 keeps an alpha channel, which count() needs later to require fully opaque
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void takePhoto(Bitmap bitmap) {
        // The camera button must start ACTION_IMAGE_CAPTURE for result; the assertion fails fast
        // if another intent comes first.
        editor.findViewById(R.id.fromCamera_BTN).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bitmap is handed back in the "data" extra, the form a camera thumbnail result takes,
        // and delivered as if the camera returned RESULT_OK.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        // Idling lets the result handling finish before callers check the canvas.
        ShadowLooper.idleMainLooper();
    }

    private void click(View root, String text) {
        // The looper is idled first so that a sheet or list shown by the previous step is laid out
        // and can be searched by its text.
        ShadowLooper.idleMainLooper();
        View view = Phone.viewWithText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private View sheet(Class<? extends Fragment> type) {
        // The first fragment of the requested type wins, and its root view is returned. The
        // AssertionError names the missing sheet so the failure is readable.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // All four events share the down time t and are spaced 10 ms apart. For example, drag(v,
        // 5, 5, -30, 0) goes down at (5,5), moves to (-10,5) and then (-25,5), and lifts at
        // (-25,5), in v's own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    private View top() {
        // The most recently added layer is the last child, so this returns whatever the previous
        // tool placed.
        return photo.getChildAt(photo.getChildCount() - 1);
    }

    private void pickFromGrid(Class<? extends Fragment> sheetType, int position) {
        // The sheet's root view is itself the GridView. The position is passed both as the index
        // and as the item id.
        GridView grid = (GridView) sheet(sheetType);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Types the text, picks the colour swatch and taps Done in the text sheet. */
    private View text(String text, int swatch) {
        // The sheet is returned so that callers can inspect it after Done.
        View sheet = sheet(TextEditorDialogFragment.class);
        ((EditText) sheet.findViewById(R.id.add_text_edit_text)).setText(text);
        ((ViewGroup) sheet.findViewById(R.id.add_text_color_picker_recycler_view)).getChildAt(swatch).performClick();
        sheet.findViewById(R.id.add_text_done_tv).performClick();
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    /** Opaque pixels near the colour (the photo went through JPEG on its way through the crop). */
    private static int count(Bitmap bitmap, int color) {
        // A pixel counts when the summed absolute red, green and blue differences stay under 30
        // and its alpha is 255. For example, against CYAN (0,255,255) the pixel (10,250,245) gives
        // 10+5+10=25 and counts, while a translucent pixel never does.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(color)) + Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(color))
                        + Math.abs(Color.blue(bitmap.getPixel(x, y)) - Color.blue(color)) < 30 && Color.alpha(bitmap.getPixel(x, y)) == 255) n++;
        return n;
    }

    @Test
    public void photoFromCameraEditedWithEveryToolAndSaved() throws Exception {
        takePhoto(picture(Color.RED, 200, 150));
        // Once a photo is loaded, the add-photo overlay is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.add_photo_RL_layout).getVisibility());

        // The crop dialog (its picture goes through the gallery) gives the framed middle back.
        Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream inserted = new ByteArrayOutputStream();
        // The crop's MediaStore insert gets id 1, so it lands on the media Uri registered below.
        shadowOf(editor.getContentResolver()).setNextDatabaseIdForInserts(1);
        // Bytes the crop writes to the media Uri are captured in memory.
        shadowOf(editor.getContentResolver()).registerOutputStream(media, inserted);
        // Each read gets a new stream over the bytes written so far, so the crop can load back
        // what it just stored.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(media, () -> new ByteArrayInputStream(inserted.toByteArray()));
        editor.findViewById(R.id.cropImageLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crop).performClick();
        // Cropping runs asynchronously, so the test polls for up to 5 s until the shown bitmap is
        // 160 pixels wide instead of the original 200.
        assertTrue(Phone.waitFor(() -> ((BitmapDrawable) photo.getSource().getDrawable()).getBitmap().getWidth() == 160, 5000));
        View tools = editor.findViewById(R.id.rvConstraintTools);
        // The size is read after the crop, and every drag below is scaled to it.
        int w = photo.getWidth(), h = photo.getHeight();

        // An image layer from the gallery: a thin green strip, moved to the left.
        File layer = new File(Phone.STORAGE, "layer.png");
        try (FileOutputStream out = new FileOutputStream(layer)) {
            // A 20x100 green PNG is written where the gallery pick can read it.
            picture(Color.GREEN, 20, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.addImageLayer(editor.findViewById(R.id.imgUndo));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(layer)));
        // Three children means the base two plus the picked layer; loading is asynchronous, hence
        // the wait.
        assertTrue(Phone.waitFor(() -> photo.getChildCount() == 3, 5000));
        // The drag starts 5 px inside the layer and moves it left by a third of the canvas width.
        drag(top(), 5, 5, -w / 3f, 0);

        // Brush in yellow, a stroke across the top; the eraser takes its right half away.
        click(tools, "Brush");
        ((ViewGroup) ((ViewGroup) sheet(PropertiesBSFragment.class)).getChildAt(0)).getChildAt(4).performClick();
        // The stroke runs from 10% to 90% of the width at 15% of the height.
        drag(photo, w * 0.1f, h * 0.15f, w * 0.8f, 0);
        click(tools, "Eraser");
        // The eraser covers 50% to 95% at the same height, so only the stroke's part from 10% to
        // 50% stays yellow.
        drag(photo, w * 0.5f, h * 0.15f, w * 0.45f, 0);

        // A black text with a white outline, moved to the bottom right.
        click(tools, "Text");
        // Swatch 0 yields black text, as textSheetSetsFontAlignmentAndColourAndEditsTheText also
        // checks.
        text("Hi", 0);
        View hi = top();
        // The text is moved a quarter of the width right and a quarter of the height down, away
        // from the other layers.
        drag(hi, 5, 5, w / 4f, h / 4f);
        ((SeekBar) editor.findViewById(R.id.sneek_outlineSize)).setProgress(10);
        editor.findViewById(R.id.color_palette).performClick();
        // Accepting the palette dialog with its positive button sets the outline colour; the saved
        // picture is later expected to contain white.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(tools, "Emoji");
        pickFromGrid(EmojiBSFragment.class, 0);
        // The first emoji in the grid becomes the top layer's text.
        assertEquals("\uD83D\uDE00", ((TextView) top()).getText().toString());
        ((RecyclerView) tools).scrollToPosition(5);
        // The tool list is scrolled first so that the Sticker item is bound and can be found by
        // its text.
        click(tools, "Sticker");
        pickFromGrid(StickerBSFragment.class, 0);
        // The sticker is moved left and down so it does not sit under the text.
        drag(top(), 5, 5, -w / 4f, h / 4f);

        click(tools, "Filter");
        // While the filter panel is open, the save button is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.save_button).getVisibility());
        click(editor.findViewById(R.id.rvFilterView), "NEGATIVE");
        click(editor.getWindow().getDecorView(), "Close");
        // Closing the filter panel brings the save button back.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.save_button).getVisibility());

        // Undo takes the sticker away, redo brings it back.
        View sticker = top();
        // Undo detaches the sticker view from the canvas rather than changing it.
        editor.findViewById(R.id.imgUndo).performClick();
        assertTrue(sticker.getParent() == null);
        // Redo reattaches the same view object, which the identity check on photo shows.
        editor.findViewById(R.id.imgRedo).performClick();
        assertTrue(sticker.getParent() == photo);

        // The camera and gallery intents are still in the started list (only the for-result list was read).
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.save_button).performClick();
        // Saving is asynchronous, so the test waits up to 5 s for it to start the next screen.
        assertTrue(Phone.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 5000));
        Intent files = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewFiles_GridView.class.getName(), files.getComponent().getClassName());
        // The files screen opens on the photo editor's storage folder.
        assertEquals(Constants.PHOTOEDITOR_FILES_STORAGE_PATH, files.getStringExtra("path"));
        File[] saved = new File(Constants.PHOTOEDITOR_FILES_STORAGE_PATH).listFiles();
        // Exactly one picture is written per save.
        assertEquals(1, saved.length);
        Bitmap out = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(saved[0])));
        // The red photo comes out cyan after the NEGATIVE filter, since red (255,0,0) inverts to
        // (0,255,255).
        assertTrue(count(out, Color.CYAN) > 1000);          // the red photo, negative
        assertTrue(count(out, Color.YELLOW) > 500);         // the stroke's left half
        // The pixel at 5% of the width lies left of where the stroke began (10%), so it is
        // background. The pixel at 80% lies in the erased span (50% to 95%). Equality shows the
        // eraser removed the stroke there.
        assertEquals(out.getPixel((int) (w * 0.05f), (int) (h * 0.15f)), out.getPixel((int) (w * 0.8f), (int) (h * 0.15f))); // erased
        assertTrue(count(out, Color.BLACK) > 20);           // the text
        assertTrue(count(out, Color.WHITE) > 20);           // its outline
        assertTrue(count(out, Color.GREEN) > 500);          // the layer
        assertTrue(count(out, 0xFFE53935) > 500);           // the sticker

        // Back with edits asks first; after clearing all, back leaves.
        editor.onBackPressed();
        // With edits on the canvas, back shows a dialog instead of leaving; its neutral button
        // reads Discard.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Discard", ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button dismisses the dialog and keeps the activity open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // clearAll also asks for confirmation, which the positive button gives.
        editor.clearAll(editor.findViewById(R.id.imgUndo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After clearing, only the two base children remain.
        assertEquals(2, photo.getChildCount());
        editor.onBackPressed();
        // With nothing to lose, back finishes the activity without asking.
        assertTrue(editor.isFinishing());
    }

    /** A save that cannot be written is reported, not started again; unreadable pictures are reported. */
    @Test
    public void failedSaveAndUnreadablePicturesAreReported() throws Exception {
        // A file with a .png name but text content, which no bitmap decoder accepts.
        File broken = new File(Phone.STORAGE, "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        editor.findViewById(R.id.fromGallery_BTN).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // The unreadable pick is reported with a toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // The add-photo overlay stays, because no picture was loaded.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.add_photo_RL_layout).getVisibility());

        takePhoto(picture(Color.RED, 200, 150));
        File folder = new File(Constants.PHOTOEDITOR_FILES_STORAGE_PATH);
        // Folders sit where the pictures named for the next two seconds would be written
        for (long now = System.currentTimeMillis(), t = now; t < now + 2000; t++) new File(folder, t + ".jpg").mkdirs();
        // The loop above made directories at every "<millis>.jpg" name for the next 2000 ms, so
        // writing the picture fails.
        editor.findViewById(R.id.save_button).performClick();
        // The failure is reported with a message view; the test waits up to 5 s for it to appear.
        assertTrue(Phone.waitFor(() -> Phone.viewWithText(editor.getWindow().getDecorView(), "Something went wrong! Try again later") != null, 5000));
        // No regular file was written into the folder, so nothing partial was kept and no other
        // name was tried.
        assertEquals(0, folder.listFiles(File::isFile).length);

        Bitmap photoShown = ((BitmapDrawable) photo.getSource().getDrawable()).getBitmap();
        // A crop result pointing at a file that does not exist.
        editor.onCropSuccess(Uri.fromFile(new File(Phone.STORAGE, "missing.jpg")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
        // The shown bitmap is the same object as before, so a failed crop leaves the photo
        // untouched.
        assertTrue(photoShown == ((BitmapDrawable) photo.getSource().getDrawable()).getBitmap());
    }

    @Test
    public void textSheetSetsFontAlignmentAndColourAndEditsTheText() {
        // A plain 100x100 grey photo, because only the text matters here.
        takePhoto(picture(Color.GRAY, 100, 100));
        click(editor.findViewById(R.id.rvConstraintTools), "Text");
        View sheet = sheet(TextEditorDialogFragment.class);
        // The bebas button sets a typeface, which is checked below by measuring text width.
        sheet.findViewById(R.id.bebas).performClick();
        sheet.findViewById(R.id.allignment_TV).performClick();
        // A single tap on the alignment control switches the edit field to right alignment, still
        // centred vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((EditText) sheet.findViewById(R.id.add_text_edit_text)).getGravity());
        // Swatch 2 gives red.
        text("Hello\nworld", 2);
        TextView added = (TextView) top();
        // The added text gets two spaces on each side, while the line break inside it is kept.
        assertEquals("  Hello\nworld  ", added.getText().toString());
        assertEquals(Color.RED, added.getCurrentTextColor());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, added.getGravity());
        Paint plain = new Paint();
        plain.setTextSize(added.getTextSize());
        // A default Paint of the same size measures "Hello" differently by more than 1 px, so the
        // chosen typeface reached the canvas view.
        assertNotEquals(plain.measureText("Hello"), added.getPaint().measureText("Hello"), 1f);

        // A long press opens the sheet on the text; Done changes it in place.
        assertTrue(added.performLongClick());
        // Long-pressing reopens the text sheet on the existing view.
        ShadowLooper.idleMainLooper();
        // The sheet shows the text without the padding spaces.
        assertEquals("Hello\nworld", ((EditText) sheet(TextEditorDialogFragment.class).findViewById(R.id.add_text_edit_text)).getText().toString());
        // The child count is recorded to prove that Done updates the view instead of adding
        // another one.
        int views = photo.getChildCount();
        text("Bye", 0);
        assertEquals("  Bye  ", added.getText().toString());
        // Swatch 0 changes the colour to black on the same view.
        assertEquals(Color.BLACK, added.getCurrentTextColor());
        assertEquals(views, photo.getChildCount());
    }
}
