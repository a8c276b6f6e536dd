/*
 * Lets the user cut a free-hand shape out of the picture at the intent's data Uri. OutlineView
 * draws the decoded picture fitted to the screen and records the finger's track in view
 * coordinates. Lifting the finger closes that track and opens the Crop_Adjust_BOTTOM_FRAGMENT
 * sheet. getCroppedImageBitmap maps the track back onto picture pixels to build the cut, and
 * makeIntentToAdjust or makeIntentToEditor write the cut as a PNG and start the next screen with
 * the same identifier. source must be decoded before the view is created, because the view reads
 * it when it is sized and drawn.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.FreeHandCrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.BitmapTransform;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.Crop_Adjust_BOTTOM_FRAGMENT;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.sample.CropActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Free-hand crop of the sticker image (intent data): the user draws an outline round the part to
 * keep, and Crop_Adjust_BOTTOM_FRAGMENT previews the cut, transparent outside the outline. From
 * there the sheet redoes the outline, adjusts the cut in CropActivity, or continues to the photo
 * editor's sticker mode; "IDENTIFIER" goes along.
 */
public class FreeHandCropActivity extends AppCompatActivity {

    /**
     * The full-size decoded picture, read both for drawing and for cutting, so it is set before
     * the view exists.
     */
    Bitmap source;
    String identifier;
    OutlineView outlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; it is passed on unchanged to whichever screen follows.
        identifier = getIntent().getStringExtra("IDENTIFIER");
        // If opening or decoding throws, the error is logged and the screen closes before any view
        // reads source.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            finish();
            return;
        }
        outlineView = new OutlineView(this);
        setContentView(outlineView);
    }

    /** The picture inside the outline, transparent elsewhere, trimmed to what is kept. */
    public Bitmap getCroppedImageBitmap() {
        // A copy is taken so the outline shown on screen stays in view coordinates after the
        // transform below.
        Path outline = new Path(outlineView.path);
        Matrix toPicture = new Matrix();
        // toView maps picture pixels to view pixels, so its inverse brings the traced points back
        // onto the picture. For example, a 1000x500 picture fitted into a 500x500 view is scaled
        // by 0.5 and shifted down 125, so a touch at (250, 250) becomes picture pixel (500, 250).
        outlineView.toView.invert(toPicture);
        outline.transform(toPicture);
        Bitmap cut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The closed path is filled with opaque paint first, which gives a mask. SRC_IN then keeps
        // the picture's pixels only where the mask has alpha, so everything outside the outline
        // stays transparent and the anti-aliased edge comes out soft.
        canvas.drawPath(outline, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return BitmapTransform.trim(cut);
    }

    /**
     * Clears only the outline so the user can trace again; the picture is untouched.
     */
    public void resetView() {
        outlineView.path.reset();
        outlineView.invalidate();
    }

    /** The cut goes back to the rectangular crop, to be turned, mirrored or framed. */
    public void makeIntentToAdjust(Bitmap bitmap) {
        // save returns null when writing fails, after logging the error; this screen then stays
        // where it is.
        Uri cut = save(bitmap);
        if (cut != null) {
            startActivity(new Intent(this, CropActivity.class).putExtra("URI", cut).putExtra("IDENTIFIER", identifier));
            // This screen closes here because CropActivity opens a new FreeHandCropActivity with
            // the adjusted cut.
            finish();
        }
    }

    public void makeIntentToEditor(Bitmap bitmap) {
        Uri cut = save(bitmap);
        if (cut != null) {
            // Unlike the adjust path, this screen stays open underneath the editor.
            startActivity(new Intent(this, EditImageActivity.class).setData(cut).putExtra("IDENTIFIER", identifier));
        }
    }

    /** Writes the cut as a PNG into the free-hand crop's temp folder. */
    private Uri save(Bitmap bitmap) {
        File dir = new File(Constants.FREEHANDCROP_OUTPUT_TEMP);
        dir.mkdirs();
        // The millisecond time gives each saved cut its own file name.
        File file = new File(dir, System.currentTimeMillis() + "_cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the transparency outside the outline; the quality value has no effect on
            // this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            return null;
        }
    }

    /** Shows the picture fitted to the screen and the outline drawn over it. */
    class OutlineView extends View {
        /**
         * The outline as traced, in view coordinates; getCroppedImageBitmap and resetView use it
         * directly.
         */
        final Path path = new Path();
        /**
         * Maps picture pixels to view pixels. It is set on each size change, used as is for
         * drawing and inverted for cutting.
         */
        final Matrix toView = new Matrix();
        final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        OutlineView(Context context) {
            super(context);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(6);
            line.setColor(Color.WHITE);
            line.setShadowLayer(3, 0, 0, Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // CENTER scales by the smaller of the two ratios and centres the result, so the whole
            // picture is visible, with empty bands on one axis.
            toView.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(source, toView, null);
            canvas.drawPath(path, line);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each stroke starts a new outline: down resets it, each move adds a straight segment,
            // and up closes the shape and opens the preview sheet.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Closing joins the last point to the first, so even an open scribble encloses
                    // an area to cut.
                    path.close();
                    Crop_Adjust_BOTTOM_FRAGMENT preview = new Crop_Adjust_BOTTOM_FRAGMENT();
                    preview.show(getSupportFragmentManager(), preview.getTag());
                    break;
            }
            // Redraws after every event so the line follows the finger; returning true keeps the
            // rest of the gesture coming to this view.
            invalidate();
            return true;
        }
    }
}
