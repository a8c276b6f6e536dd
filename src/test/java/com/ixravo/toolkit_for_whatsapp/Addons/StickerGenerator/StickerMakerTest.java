/*
 * Drives the sticker maker flows: a pack created from the list's sheet through a gallery pick and
 * EditMode, stickers added from the details screen, the pack provider's queries and files, the
 * crop to free-hand crop to editor chain, and the BitmapTransform helpers. The static helpers
 * chain screens by reading each activity's next started intent, checking its target class and
 * building that class with the intent. setUp resets storage, creates the app folders and defers
 * async tasks, which the helpers then run with Phone.runDeferred once a screen is set up. setUp
 * also registers WhatsAppWhitelist, whose shared static set decides which packs report as added.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.BitmapTransform;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.Crop_Adjust_BOTTOM_FRAGMENT;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.FreeHandCrop.FreeHandCropActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.CropActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerGenerator_JSON;
import com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator.utils.StickerPacksManager;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker maker: the pack list and "add", a new pack through the crop route, a sticker added
 * through the details screen, the provider, the free-hand crop and its preview sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMakerTest {

    /** Stands in for WhatsApp's whitelist provider: the packs WhatsApp has added. */
    public static class WhatsAppWhitelist extends ContentProvider {
        /**
         * Shared by every provider instance and every test; setUp clears it before registering the
         * provider again.
         */
        static final Set<String> added = new HashSet<>();

        @Override public boolean onCreate() { return true; }
        /**
         * One row is returned with a "result" column. It holds 1 only when the authority query
         * parameter equals this app's StickerContentProvider.AUTHORITY and the identifier
         * parameter is in added; otherwise it holds 0. For example, identifier "3" with the right
         * authority gives 1 once added contains "3".
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean ours = StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority"));
            cursor.addRow(new Object[]{ours && added.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
            return cursor;
        }
        /**
         * The other provider operations do nothing and return null or 0; only query matters to the
         * tests.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Phone.resetStorage();
        Phone.grantStorage();
        // Folders are created first so that later screens can write packs and temporary files.
        new FileUtils().initializeAppFolders(); // as Splash does at start-up
        // Deferred tasks run only when a helper calls Phone.runDeferred, after the screen that
        // queued them is set up.
        Phone.deferAsyncTasks();
        WhatsAppWhitelist.added.clear();
        // The provider is registered under the whitelist-check authority after the set is emptied.
        Robolectric.buildContentProvider(WhatsAppWhitelist.class).create("com.whatsapp.provider.sticker_whitelist_check");
    }

    /** A picture of the given colour, as the gallery would hand it over. */
    static Uri picture(String name, int color) throws Exception {
        // The 300x200 picture stays transparent except for a disc of radius 90 centred at
        // (150,100), which spans x 60 to 240 and y 10 to 190. Trim, outline and free-hand tests
        // depend on these bounds.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(150, 100, 90, paint);
        // Files go under DCIM in the test storage, and parent folders are created as needed.
        File file = new File(Phone.STORAGE, "DCIM/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** EditMode with the picked picture: "add" starts the next screen, which is then run. */
    static <T extends Activity> ActivityController<T> addFromEditMode(Intent toEditMode, Class<T> next) {
        // EditMode is built with the intent that carries the picked picture; option_2 is its "add"
        // choice.
        EditMode editMode = Robolectric.buildActivity(EditMode.class, toEditMode).setup().get();
        editMode.findViewById(R.id.option_2).performClick();
        // "add" must start the expected screen; the assertion names the mismatch if it does not.
        Intent started = shadowOf(editMode).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        // The started intent is passed to the next screen unchanged, so its extras reach that
        // screen as the app sent them.
        ActivityController<T> controller = Robolectric.buildActivity(next, started).setup();
        // Work queued while the next screen started is run before the controller is returned.
        Phone.runDeferred();
        return controller;
    }

    /** Home's sticker maker: the sheet takes the names, the gallery a picture, EditMode "add". */
    static ActivityController<StickerPackListActivity> newPack(String name, Uri picture) {
        // Composes the list-sheet steps with EditMode "add", ending on the pack list.
        return addFromEditMode(namesAndPicture(name, picture), StickerPackListActivity.class);
    }

    /** The pack list's sheet takes the names and the gallery a picture: the intent to EditMode. */
    static Intent namesAndPicture(String name, Uri picture) {
        // A pack list screen is started only to reach its create sheet, and its deferred work is
        // run first.
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
        Phone.runDeferred();
        list.findViewById(R.id.create_pack_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is read from the activity's bottomSheetFragment field, and its inputs are
        // found in the sheet's dialog.
        DialogFragment sheet = list.bottomSheetFragment;
        ((EditText) sheet.getDialog().findViewById(R.id.pack_Name_ET)).setText(name);
        ((EditText) sheet.getDialog().findViewById(R.id.creator_Name_ET)).setText("by Tester");
        sheet.getDialog().findViewById(R.id.btn_create).performClick();
        // Create must open a gallery pick for result before anything else starts.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Handling the pick result starts EditMode, so that intent is read before the list is
        // cleared.
        Intent toEditMode = shadowOf(list).getNextStartedActivity();
        shadowOf(list).clearNextStartedActivities(); // the picker's
        return toEditMode;
    }

    /** Runs the screen the activity started. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The next started intent must target the expected class; the screen is then built and set
        // up with that exact intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** An outline drawn round the middle of the picture. */
    static void drawOutline(FreeHandCropActivity screen) {
        // The drawing view is taken as the first child of the window's content frame.
        View v = screen.getWindow().getDecorView().findViewById(android.R.id.content);
        v = ((ViewGroup) v).getChildAt(0);
        float w = v.getWidth(), h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        // The outline is a rectangle through 30% and 70% of the view's width and height. It starts
        // top left, passes top right and bottom right, and ends bottom left, so the cut covers the
        // middle of the picture. Every event uses the same time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * .3f, h * .3f, 0));
        for (float[] p : new float[][]{{.7f, .3f}, {.7f, .7f}, {.3f, .7f}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w * p[0], h * p[1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * .3f, h * .7f, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The preview sheet (Crop_Adjust_BOTTOM_FRAGMENT) the screen shows. */
    static View previewSheet(AppCompatActivity screen) {
        ShadowLooper.idleMainLooper();
        // If no preview sheet is attached, null is returned, which lets tests check that a
        // dismissed sheet is gone. If there are several, the last one wins.
        View sheet = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof Crop_Adjust_BOTTOM_FRAGMENT) sheet = f.getView();
        }
        return sheet;
    }

    /** The sticker editor saves the picture and shows its preview sheet. */
    static View saveInEditor(EditImageActivity editor) {
        editor.findViewById(R.id.save_button).performClick();
        // Saving is asynchronous, so the test polls up to 5 s for the preview sheet before
        // returning it.
        assertTrue(Phone.waitFor(() -> previewSheet(editor) != null, 5000));
        return previewSheet(editor);
    }

    static StickerPack onlyPack() throws Exception {
        // Packs are read from the app's store; the test fails unless there is exactly one.
        List<StickerPack> packs = StickerPacksManager.getStickerPacks(RuntimeEnvironment.getApplication());
        assertEquals(1, packs.size());
        return packs.get(0);
    }

    @Test
    public void newPackIsListedWithItsPreviewAndAddHandsItToWhatsApp() throws Exception {
        ActivityController<StickerPackListActivity> controller = newPack("Cats", picture("cat", Color.RED));
        StickerPackListActivity list = controller.get();
        StickerPack pack = onlyPack();
        // A pack's files live in a folder named by its identifier under the stickers directory.
        File dir = new File(Constants.STICKERS_DIRECTORY_PATH + pack.identifier);
        Bitmap tray = BitmapFactory.decodeFile(new File(dir, pack.trayImageFile).getPath());
        // The tray icon is 96 pixels wide and the sticker 512 pixels high, whatever size the
        // picked picture had.
        assertEquals(96, tray.getWidth());
        assertEquals(512, BitmapFactory.decodeFile(new File(dir, pack.stickers.get(0).imageFileName).getPath()).getHeight());
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        // The list is measured and laid out by hand so the first row's view holder is bound and
        // can be found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        StickerPackListItemViewHolder row = (StickerPackListItemViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals("Cats", row.titleView.getText().toString());
        // The row shows one preview image for the pack's single sticker.
        assertEquals(1, row.imageRowView.getChildCount());

        row.addButton.performClick();
        ShadowLooper.idleMainLooper();
        // Add opens an enable-pack intent for result that carries the pack's id, the provider
        // authority and the name.
        Intent enable = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals(pack.identifier, enable.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", enable.getStringExtra("sticker_pack_name"));
        // WhatsApp refuses a pack of one sticker and says why
        shadowOf(list).receiveResult(enable, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "Sticker pack must have at least 3 stickers"));
        ShadowLooper.idleMainLooper();
        // A refusal that carries validation_error is shown in a dialog fragment tagged "validation
        // error", which contains the message text.
        DialogFragment error = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("validation error");
        assertNotNull(Phone.viewWithText(error.getDialog().getWindow().getDecorView(), "Sticker pack must have at least 3 stickers"));

        // once WhatsApp has the pack, the list shows it as added after the next resume
        WhatsAppWhitelist.added.add(pack.identifier);
        // A pause and resume makes the list check again; deferred work then runs, and the layout
        // pass rebinds the row.
        controller.pause().resume();
        Phone.runDeferred();
        rows.layout(0, 0, 1000, 1000);
        row = (StickerPackListItemViewHolder) rows.findViewHolderForAdapterPosition(0);
        // A pack the whitelist provider reports as added shows ADDED on a disabled button.
        assertEquals("ADDED", row.addButton.getText().toString());
        assertFalse(row.addButton.isEnabled());
    }

    @Test
    public void twoStickersAddedThroughTheDetailsScreenMakeAPackOfThree() throws Exception {
        newPack("Dogs", picture("dog", Color.BLUE));
        StickerPack pack = onlyPack();
        // The details screen receives a picture and the pack's IDENTIFIER, and on creation adds
        // that picture to the pack.
        Intent toDetails = new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class)
                .setData(picture("dog2", Color.GREEN)).putExtra("IDENTIFIER", pack.identifier);
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, toDetails).setup().get();
        // The pack now has two stickers and its imageDataVersion is "2", one more than for a new
        // pack.
        assertEquals(2, onlyPack().stickers.size());
        assertEquals("2", onlyPack().imageDataVersion);

        // "add sticker": pick a picture, EditMode "add" brings it back to this pack
        details.findViewById(R.id.add_sticker_button).performClick();
        // Add sticker starts a gallery pick for result, and its result leads to EditMode.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("dog3", Color.BLACK)));
        // EditMode "add" returns to the details screen for the same pack.
        details = addFromEditMode(shadowOf(details).getNextStartedActivity(), StickerPackDetailsActivity.class).get();
        pack = onlyPack();
        assertEquals(3, pack.stickers.size());
        // The third sticker raises imageDataVersion to "3".
        assertEquals("3", pack.imageDataVersion);
        RecyclerView grid = details.findViewById(R.id.sticker_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Dogs", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        // the database stays encrypted, as the start-up backup expects
        String stored = new String(java.nio.file.Files.readAllBytes(new File(StickerGenerator_JSON.FILE_LOCATION
                + StickerGenerator_JSON.FILE_NAME).toPath()));
        // The JSON store file does not contain the pack name as plain text.
        assertFalse(stored.contains("Dogs"));
    }

    @Test
    public void providerServesThePacksTheirStickersAndFiles() throws Exception {
        newPack("Birds", picture("bird", Color.YELLOW));
        StickerPack pack = onlyPack();
        // Every query below goes through the app's content resolver to this provider authority.
        Uri base = Uri.parse("content://" + StickerContentProvider.AUTHORITY);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The metadata path lists the packs; the one row gives this pack's identifier, name, tray
        // file and imageDataVersion.
        try (Cursor metadata = resolver.query(Uri.withAppendedPath(base, "metadata"), null, null, null, null)) {
            assertTrue(metadata.moveToFirst());
            assertEquals(pack.identifier, metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Birds", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals(pack.trayImageFile, metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
            // A pack just created has image data version "1".
            assertEquals("1", metadata.getString(metadata.getColumnIndexOrThrow("image_data_version")));
        }
        // stickers/<identifier> lists the pack's sticker file names.
        try (Cursor stickers = resolver.query(Uri.withAppendedPath(base, "stickers/" + pack.identifier), null, null, null, null)) {
            assertTrue(stickers.moveToFirst());
            assertEquals(pack.stickers.get(0).imageFileName, stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
        Uri tray = Uri.withAppendedPath(base, "stickers_asset/" + pack.identifier + "/" + pack.trayImageFile);
        // The tray is served as image/png, and it opens to a 96-pixel-high picture.
        assertEquals("image/png", resolver.getType(tray));
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(tray, "r")) {
            assertEquals(96, BitmapFactory.decodeStream(file.createInputStream()).getHeight());
        }
        Uri sticker = Uri.withAppendedPath(base, "stickers_asset/" + pack.identifier + "/" + pack.stickers.get(0).imageFileName);
        // Sticker files are served as image/webp.
        assertEquals("image/webp", resolver.getType(sticker));
    }

    @Test
    public void newPackMadeThroughCropFreeHandCropAndTheStickerEditor() throws Exception {
        EditMode editMode = Robolectric.buildActivity(EditMode.class, namesAndPicture("Fish", picture("fish", Color.CYAN))).setup().get();
        // option_1 is EditMode's crop route, which opens CropActivity.
        editMode.findViewById(R.id.option_1).performClick();
        CropActivity crop = next(editMode, CropActivity.class);
        crop.findViewById(R.id.btn_crop).performClick();
        // Cropping finishes asynchronously, so the test waits up to 5 s for the next screen to
        // start.
        assertTrue(Phone.waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null, 5000));
        FreeHandCropActivity freeHand = next(crop, FreeHandCropActivity.class);
        drawOutline(freeHand);
        // Continue on the free-hand preview hands the cut picture to the editor.
        previewSheet(freeHand).findViewById(R.id.btn_continue).performClick();
        EditImageActivity editor = next(freeHand, EditImageActivity.class);
        // Saving in the editor shows the preview sheet; continue there goes on to the pack list.
        saveInEditor(editor).findViewById(R.id.btn_continue).performClick();
        // Deferred work from the pack list must run before the pack exists in the store.
        next(editor, StickerPackListActivity.class);
        Phone.runDeferred();
        StickerPack pack = onlyPack();
        assertEquals("Fish", pack.name);
        File dir = new File(Constants.STICKERS_DIRECTORY_PATH + pack.identifier);
        assertTrue(new File(dir, pack.trayImageFile).isFile());
        // The sticker made through this route is also 512 pixels wide.
        assertEquals(512, BitmapFactory.decodeFile(new File(dir, pack.stickers.get(0).imageFileName).getPath()).getWidth());
        // The free-hand crop's temporary output is gone once the pack is made.
        assertFalse(new File(Constants.FREEHANDCROP_OUTPUT_TEMP).exists());
    }

    @Test
    public void freeHandPreviewRedoesAdjustsAndKeepsOnlyTheOutlinedPart() throws Exception {
        Intent toFreeHand = new Intent(RuntimeEnvironment.getApplication(), FreeHandCropActivity.class)
                .setData(picture("cut", Color.RED)).putExtra("IDENTIFIER", "7");
        FreeHandCropActivity freeHand = Robolectric.buildActivity(FreeHandCropActivity.class, toFreeHand).setup().get();
        drawOutline(freeHand);
        // Swiped away, the sheet leaves the screen
        ((DialogFragment) freeHand.getSupportFragmentManager().getFragments().get(0)).getDialog().cancel();
        // Cancelling the sheet's dialog removes it, so no preview sheet is found.
        assertNull(previewSheet(freeHand));
        drawOutline(freeHand);
        // Redo throws the cut away.
        previewSheet(freeHand).findViewById(R.id.redo).performClick();
        // After redo, the centre of the disc (150,100) is transparent in the cut bitmap, so
        // nothing is kept.
        assertEquals(Color.TRANSPARENT, freeHand.getCroppedImageBitmap().getPixel(150, 100));
        drawOutline(freeHand);
        Bitmap cut = freeHand.getCroppedImageBitmap();
        // Only the outlined middle is kept, so the cut is narrower than half of the 300-pixel
        // picture.
        assertTrue(cut.getWidth() < 150);
        // Adjust starts CropActivity with the same IDENTIFIER and the cut file's URI in the "URI"
        // extra.
        previewSheet(freeHand).findViewById(R.id.adjust).performClick();
        Intent adjust = shadowOf(freeHand).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals("7", adjust.getStringExtra("IDENTIFIER"));
        Uri cutFile = adjust.getParcelableExtra("URI");
        // The file handed to the crop has the same width as the cut bitmap.
        assertEquals(cut.getWidth(), BitmapFactory.decodeFile(cutFile.getPath()).getWidth());
    }

    @Test
    public void editModeOptionsTakeATapAgainAfterBack() throws Exception {
        Intent toEditMode = new Intent(RuntimeEnvironment.getApplication(), EditMode.class).setData(picture("cow", Color.RED));
        ActivityController<EditMode> controller = Robolectric.buildActivity(EditMode.class, toEditMode).setup();
        // Each option is tapped in turn.
        for (int option : new int[]{R.id.option_1, R.id.option_2}) {
            View view = controller.get().findViewById(option);
            view.performClick();
            // The lifecycle calls follow the path of coming back to EditMode after the started
            // screen closes.
            controller.pause().stop().restart().start().resume();
            // After that return, the option can be tapped again.
            assertTrue(view.isClickable() && view.isEnabled());
        }
    }

    /** Trimming keeps the last row and column; the outline takes a decoded, immutable picture. */
    @Test
    public void stickerTrimAndOutline() throws Exception {
        Bitmap content = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        content.setPixel(2, 3, Color.RED);
        content.setPixel(5, 7, Color.RED);
        // The opaque pixels at (2,3) and (5,7) bound x 2 to 5 and y 3 to 7, so the trimmed picture
        // is 4 by 5. The pixel at (5,7) moves to (3,4).
        Bitmap trimmed = BitmapTransform.trim(content);
        assertEquals(4, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(3, 4));
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dot.setPixel(4, 4, Color.RED);
        // A single opaque pixel trims to a 1-pixel-high picture.
        assertEquals(1, BitmapTransform.trim(dot).getHeight());

        // A red disc of radius 90 at (150, 100) on 300x200: the outline is 4 pixels wide
        Bitmap outlined = BitmapTransform.addBorderCustom(BitmapFactory.decodeFile(picture("disc", Color.RED).getPath()), 5, Color.WHITE);
        // The 300-pixel-wide picture grows by 4 pixels on each side, giving 308.
        assertEquals(308, outlined.getWidth());
        // Output point (61,104) is (57,100) in the source, 3 pixels left of the disc's edge at x
        // 60, so it lies in the white outline.
        assertEquals(Color.WHITE, outlined.getPixel(61, 104));
        // Output point (154,104) is the disc's centre (150,100), which stays red.
        assertEquals(Color.RED, outlined.getPixel(154, 104));
    }

    /** Cancel on the editor's preview leaves EditImageActivity.previewForPhotoEditor set. */
    @Test
    public void freeHandPreviewAfterCancelInTheEditorIsTheFreeHandOne() throws Exception {
        Intent toEditor = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).setData(picture("a", Color.RED));
        // The editor is opened directly on a picture.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, toEditor).setup().get();
        // Redo on the editor's preview closes it without continuing.
        saveInEditor(editor).findViewById(R.id.redo).performClick();
        Intent toFreeHand = new Intent(RuntimeEnvironment.getApplication(), FreeHandCropActivity.class).setData(picture("b", Color.RED));
        FreeHandCropActivity freeHand = Robolectric.buildActivity(FreeHandCropActivity.class, toFreeHand).setup().get();
        // A separate free-hand crop screen is then run on a new picture.
        drawOutline(freeHand);
        View sheet = previewSheet(freeHand);
        // Its preview shows the adjust button, as the free-hand version of the sheet does.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.adjust).getVisibility());
        sheet.findViewById(R.id.btn_continue).performClick();
        // Continue from this sheet starts the editor.
        assertEquals(EditImageActivity.class.getName(), shadowOf(freeHand).getNextStartedActivity().getComponent().getClassName());
    }
}
