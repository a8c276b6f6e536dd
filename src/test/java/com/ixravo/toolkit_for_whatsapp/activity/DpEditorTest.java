package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 DP editor, J22 crop dialog: from the DP editor screen with a picked picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DpEditorTest {

    private Dp_Editor editor;

    @Before
    public void setUp() throws Exception {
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
            canvas.drawRect(i % 2 * 100, i / 2 * 50, i % 2 * 100 + 100, i / 2 * 50 + 50, paint);
        }
        File file = new File(Phone.STORAGE, "DCIM/picture.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = Robolectric.buildActivity(Dp_Editor.class).setup().get();
        editor.findViewById(R.id.uploadVideo).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor).getVisibility());
    }

    private View button(String text) {
        return Phone.viewWithText(editor.getWindow().getDecorView(), text);
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 90;
    }

    @Test
    public void cropDialogTurnsMirrorsAndCropsThePicture() throws Exception {
        startWithPicture();
        button("Crop").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        File[] written = new File(editor.getCacheDir(), "crop").listFiles();
        assertEquals(1, written.length);
        Bitmap cropped = BitmapFactory.decodeFile(written[0].getPath());
        assertEquals(80, cropped.getWidth());
        // Turned clockwise (green, red / yellow, blue), mirrored sideways, then upside down
        assertTrue(near(Color.BLUE, cropped.getPixel(5, 5)));
        assertTrue(near(Color.YELLOW, cropped.getPixel(74, 5)));
        assertTrue(near(Color.RED, cropped.getPixel(5, 154)));
        assertTrue(near(Color.GREEN, cropped.getPixel(74, 154)));
        assertFalse(Dp_Editor.isCropingForDpEditor);
    }
}
