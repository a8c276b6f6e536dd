/*
 * Shows a picture from a Uri scaled and centred in the view, with a rectangular crop frame that
 * the user drags or resizes, and writes the framed part to a file on a background thread. The
 * frame is stored as fractions of the picture rather than screen pixels. That way drawing, touch
 * handling and crop share one rectangle at any scale: onDraw recomputes the shown area each time,
 * and touch handling converts finger movement through it. Turning or mirroring replaces the
 * bitmap. crop reports both success and failure only through CropIwaResultReceiver's broadcast.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.config.CropIwaSaveConfig;
import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.NormalCrop.image.CropIwaResultReceiver;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture at a Uri, fitted into the view, with a crop frame over it. The frame is
 * dragged by its inside and resized by its corners. The picture can be turned and mirrored, and
 * crop writes the part inside the frame, reporting the result through CropIwaResultReceiver.
 */
public class CropIwaView extends FrameLayout {

    /**
     * The longest side a decoded picture may have; larger images are decoded at a power-of-two
     * reduction.
     */
    private static final int MAX_SIDE = 2048;
    /**
     * The smallest frame side, as a fraction of the picture, that resizing by a corner can leave.
     */
    private static final float MIN_FRAME = 0.1f;

    /**
     * The current picture, replaced on each turn or mirror; null when none could be decoded.
     */
    private Bitmap bitmap;
    // The frame, as fractions of the picture's width and height.
    private final RectF frame = new RectF(0.1f, 0.1f, 0.9f, 0.9f);
    // Where the picture is drawn in the view.
    private final RectF shown = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch point, so each move shifts the frame by the change since the last event.
     */
    private float lastX, lastY;
    // What a touch moves: -1 nothing, 0 the whole frame, 1-4 a corner (left-top, right-top,
    // right-bottom, left-bottom).
    private int dragged = -1;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this makes the view draw the picture and the frame.
        setWillNotDraw(false);
    }

    public void setImageUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For example, a 5000x3000
            // picture gives 5000 and then 2500, both over 2048, so the size ends at 4 and the
            // picture is decoded at about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already read the first one.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure leaves no picture: drawing and touches then do nothing, and crop reports
            // a failure.
            bitmap = null;
        }
        invalidate();
    }

    public void crop(final CropIwaSaveConfig saveConfig) {
        final Context context = getContext().getApplicationContext();
        // The bitmap and a copy of the frame are captured here, so turns or drags made during the
        // background work do not change what is cut.
        final Bitmap source = bitmap;
        final RectF part = new RectF(frame);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null) throw new IllegalStateException("No picture to crop");
                    // The fractions become picture pixels. For example, a frame from 0.1 to 0.9 on
                    // a 1000x800 picture gives left 100, top 80, width 800 and height 640. At
                    // least one pixel is kept in each direction.
                    int left = Math.round(part.left * source.getWidth());
                    int top = Math.round(part.top * source.getHeight());
                    int width = Math.max(1, Math.round(part.right * source.getWidth()) - left);
                    int height = Math.max(1, Math.round(part.bottom * source.getHeight()) - top);
                    Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                    Uri destination = saveConfig.getDestination();
                    // A file Uri is written directly; any other scheme goes through the content
                    // resolver.
                    try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                            : context.getContentResolver().openOutputStream(destination)) {
                        cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
                    }
                    // Reporting by broadcast leaves the screen's listener to handle the result on
                    // its own main thread rather than on this worker.
                    CropIwaResultReceiver.onCropCompleted(context, saveConfig.getDestination());
                } catch (Exception e) {
                    // Every failure, including having no picture, is reported the same way.
                    CropIwaResultReceiver.onCropFailed(context, e);
                }
            }
        }).start();
    }

    /** Turns the picture by the given degrees, clockwise. */
    public void RotateBitmap(float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        transform(matrix);
    }

    public void flipHorizontalBitmap() {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors the picture left to right; the flip below does the same top
        // to bottom.
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    public void flipVerticalBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    private void transform(Matrix matrix) {
        if (bitmap == null) return;
        // Each call makes a new bitmap whose size follows the transform, so a 90-degree turn swaps
        // width and height. The frame's fractions stay as they were and so now cover a different
        // part of the picture.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until there is a picture and the view has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // The smaller ratio makes the whole picture fit. For example, a 1000x500 picture in a
        // 1080x1920 view is scaled by 1.08 and drawn at 1080x540, starting at y=690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        // shown is stored because touch handling needs it between draws.
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, null, shown, null);
        RectF f = frameOnScreen();
        // The picture outside the frame is dimmed.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands dim the area outside the frame: full-width bands above and below it, and side
        // bands that span only the frame's height, so no area is dimmed twice.
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, paint);
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, paint);
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawRect(f, paint);
    }

    private RectF frameOnScreen() {
        // Frame fractions times the shown size, offset by where the picture sits in the view.
        return new RectF(shown.left + frame.left * shown.width(), shown.top + frame.top * shown.height(),
                shown.left + frame.right * shown.width(), shown.top + frame.bottom * shown.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // shown stays empty until the first draw, so there is nothing to hit before then.
        if (bitmap == null || shown.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frameOnScreen();
                // A corner can be grabbed within 24 dp of it, inside or outside the frame.
                float reach = 24 * getResources().getDisplayMetrics().density;
                float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
                // A corner beats the inside, because the loop runs after the inside test and
                // overwrites it. When the reach areas of a small frame overlap, the later corner
                // in the order left-top, right-top, right-bottom, left-bottom wins.
                dragged = f.contains(x, y) ? 0 : -1;
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) dragged = i + 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger movement in pixels becomes a fraction of the shown picture. For example,
                // 54 px across a picture shown 1080 px wide moves the frame by 0.05. With nothing
                // grabbed, moveFrame changes nothing.
                moveFrame((x - lastX) / shown.width(), (y - lastY) / shown.height());
                invalidate();
                break;
            default:
                // Up, cancel or any other action ends the drag.
                dragged = -1;
        }
        lastX = x;
        lastY = y;
        // When a touch misses the frame, returning false means the rest of that gesture is not
        // delivered here.
        return dragged >= 0;
    }

    private void moveFrame(float dx, float dy) {
        if (dragged == 0) {
            // The whole frame moves, clamped so that no edge leaves the picture, and its size is
            // unchanged. For example, with its right edge at 0.95, a move of +0.1 is cut to +0.05.
            dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        // A corner moves its two edges; each edge stays within 0 to 1 and at least MIN_FRAME from
        // the opposite edge.
        if (dragged == 1 || dragged == 4) frame.left = Math.max(0, Math.min(frame.right - MIN_FRAME, frame.left + dx));
        if (dragged == 2 || dragged == 3) frame.right = Math.min(1, Math.max(frame.left + MIN_FRAME, frame.right + dx));
        if (dragged == 1 || dragged == 2) frame.top = Math.max(0, Math.min(frame.bottom - MIN_FRAME, frame.top + dy));
        if (dragged == 3 || dragged == 4) frame.bottom = Math.min(1, Math.max(frame.top + MIN_FRAME, frame.bottom + dy));
    }
}
