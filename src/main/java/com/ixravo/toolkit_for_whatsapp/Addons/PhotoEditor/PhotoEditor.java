/*
 * Wraps a PhotoEditorView created through Builder. Added views and brush strokes go into one
 * ordered undo list, addedViews, with redoViews as the redo stack, and every add empties
 * redoViews. Strokes are recorded by listening to BrushDrawingView, which keeps its own stroke
 * lists; undo and redo forward to it whenever the entry is the brush view itself. Saving renders
 * the parent view into a bitmap on the calling thread, then compresses and writes it on a new
 * thread. Text styling lives in static fields shared by every instance, so it applies to whichever
 * text is current.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixravo.toolkit_for_whatsapp.Addons.ImageCropper.BitmapTransform;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Edits the picture of a PhotoEditorView: brush and eraser strokes, texts, emojis and image
 * layers that can be moved (and pinched), filters, undo and redo, and saving. Each stroke and each
 * added view is one undo step. The statics style the current text: the one added or touched last.
 */
public class PhotoEditor implements BrushDrawingView.OnStrokeListener {

    /**
     * Set to false whenever a text is added or touched. While it is true, setCustomText and
     * setTextAllignment only store the style for the next text and leave the current one alone.
     */
    public static boolean isAddNewText = false;
    /**
     * Context used to load asset fonts in the static methods. Every constructed PhotoEditor
     * overwrites it, so the most recent one wins.
     */
    public static Context typeFaceContext;
    /**
     * The text that update, setCustomText and setTextAllignment act on. It is assigned by addText,
     * by a long press and by a touch; while it is null those methods change no text.
     */
    public static OutlineTextView textView;

    /**
     * Asset path of the font for new texts; null keeps the default typeface.
     */
    private static String fontPath;
    private static int textGravity = Gravity.CENTER;
    /**
     * A factor, not pixels; update turns it into a stroke width for the current text.
     */
    private static float outlineSize = 0;
    private static int outlineColor = Color.WHITE;

    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    private final boolean isTextPinchZoomable;
    /**
     * Undo history in edit order. Each added view appears once, and brushDrawingView appears once
     * per finished stroke, so it can be listed many times.
     */
    private final List<View> addedViews = new ArrayList<>();
    /**
     * Views that have been undone and not yet redone, with the last one undone on top.
     */
    private final Deque<View> redoViews = new ArrayDeque<>();
    private OnPhotoEditorListener mOnPhotoEditorListener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.photoEditorView;
        isTextPinchZoomable = builder.isTextPinchZoomable;
        brushDrawingView = parentView.mBrushDrawingView;
        // Makes each finished stroke an undo step here. strokeListener is a single field, so this
        // replaces any listener an earlier PhotoEditor set on the same view.
        brushDrawingView.strokeListener = this;
        typeFaceContext = context;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        mOnPhotoEditorListener = onPhotoEditorListener;
    }

    public void addImage(Bitmap desiredImage) {
        // A null image is ignored and adds no undo step.
        if (desiredImage == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(desiredImage);
        addViewToParent(imageView, ViewType.IMAGE);
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        final OutlineTextView textInputTv = new OutlineTextView(context);
        textInputTv.setText(text);
        textInputTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        styleBuilder.applyStyle(textInputTv);
        if (fontPath != null) {
            textInputTv.setTypeface(Typeface.createFromAsset(typeFaceContext.getAssets(), fontPath));
        }
        textInputTv.setGravity(textGravity);
        // The text is made current before update runs, so the stored outline size and colour go
        // onto this new text rather than the previous one.
        textView = textInputTv;
        isAddNewText = false;
        update();
        // A long press makes this text current and hands its view, text and colour to the
        // listener. Returning true consumes the press.
        textInputTv.setOnLongClickListener(v -> {
            textView = textInputTv;
            if (mOnPhotoEditorListener != null) {
                mOnPhotoEditorListener.onEditTextChangeListener(v, textInputTv.getText().toString(), textInputTv.getCurrentTextColor());
            }
            return true;
        });
        addViewToParent(textInputTv, ViewType.TEXT);
    }

    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
        // Only the text and style change; the view keeps its place, its undo entry and its
        // outline. The cast throws ClassCastException if the view is not a TextView.
        TextView inputTextView = (TextView) view;
        inputTextView.setText(inputText);
        styleBuilder.applyStyle(inputTextView);
    }

    public void addEmoji(String emojiName) {
        // A plain TextView, not an OutlineTextView, so touching an emoji never makes it the
        // current text.
        TextView emojiTextView = new TextView(context);
        emojiTextView.setText(emojiName);
        emojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        emojiTextView.setTextColor(Color.BLACK);
        addViewToParent(emojiTextView, ViewType.EMOJI);
    }

    /**
     * Every view is centred at its content size and tagged with its ViewType, which viewType and
     * the move callbacks read back later.
     */
    private void addViewToParent(View view, ViewType viewType) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setTag(viewType);
        view.setClickable(true);
        // Pinch scaling applies to every type except texts built with isTextPinchZoomable set to
        // false. For example, IMAGE always gets a scale detector, while TEXT with the flag off
        // gets none.
        view.setOnTouchListener(new MoveListener(view, viewType != ViewType.TEXT || isTextPinchZoomable));
        parentView.addView(view, params);
        addedViews.add(view);
        redoViews.clear();
        if (mOnPhotoEditorListener != null) {
            // The count includes strokes. For example, two strokes and one text report 3.
            mOnPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
        }
    }

    /**
     * Puts the brush layer above the added views, so new strokes are drawn over them.
     */
    public void addBrushView() {
        brushDrawingView.bringToFront();
    }

    public void disableDrawingMode() {
        setBrushDrawingMode(false);
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        // The eraser flag is always passed as false here, so switching drawing on or off also
        // leaves eraser mode.
        brushDrawingView.setDrawingMode(brushDrawingMode, false);
    }

    public void setBrushSize(float size) {
        brushDrawingView.brushSize = size;
        // Like setOpacity and setBrushColor, this switches drawing on and eraser off. The new
        // value applies from the next stroke, because the paint is built at touch down.
        setBrushDrawingMode(true);
    }

    /**
     * Opacity in percent, 0 to 100.
     */
    public void setOpacity(int opacity) {
        // Percent to alpha with integer division: 100 gives 255, 50 gives 12750 / 100 = 127, and 0
        // gives 0.
        brushDrawingView.opacity = opacity * 255 / 100;
        setBrushDrawingMode(true);
    }

    public void setBrushColor(int color) {
        brushDrawingView.brushColor = color;
        setBrushDrawingMode(true);
    }

    public void brushEraser() {
        // Eraser strokes are ordinary strokes here, so each one is also an undo step.
        brushDrawingView.setDrawingMode(true, true);
    }

    /**
     * BrushDrawingView calls this on finger lift, after the stroke is stored in its own list.
     */
    @Override
    public void onStrokeDone(BrushDrawingView view) {
        addedViews.add(view);
        redoViews.clear();
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
        }
    }

    public void setFilterEffect(PhotoFilter filterType) {
        parentView.setFilterEffect(filterType);
    }

    /**
     * Returns true when more steps remain to undo. For example, with a single text added, one undo
     * removes it and returns false.
     */
    public boolean undo() {
        if (addedViews.isEmpty()) {
            return false;
        }
        View view = addedViews.remove(addedViews.size() - 1);
        // A brush entry drops the brush view's latest stroke. This works because both histories
        // record strokes in the same order.
        if (view == brushDrawingView) {
            brushDrawingView.undo();
        } else {
            parentView.removeView(view);
        }
        redoViews.push(view);
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onRemoveViewListener(viewType(view), addedViews.size());
        }
        return !addedViews.isEmpty();
    }

    /**
     * Returns true when more steps remain to redo.
     */
    public boolean redo() {
        if (redoViews.isEmpty()) {
            return false;
        }
        View view = redoViews.pop();
        if (view == brushDrawingView) {
            brushDrawingView.redo();
        } else {
            parentView.addView(view);
        }
        addedViews.add(view);
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(viewType(view), addedViews.size());
        }
        return !redoViews.isEmpty();
    }

    private ViewType viewType(View view) {
        // Compared by identity because this class never gives the brush view a ViewType tag.
        return view == brushDrawingView ? ViewType.BRUSH_DRAWING : (ViewType) view.getTag();
    }

    public void clearAllViews() {
        // Views that exist only in redoViews are already detached from the parent, so only
        // addedViews needs removing.
        for (View view : addedViews) {
            if (view != brushDrawingView) {
                parentView.removeView(view);
            }
        }
        brushDrawingView.clear();
        addedViews.clear();
        redoViews.clear();
    }

    /**
     * True means there is nothing to undo or redo.
     */
    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    /**
     * A failure while drawing is reported synchronously on the caller's thread, while write
     * results arrive later on the UI thread.
     */
    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        try {
            writeFile(drawLayers(saveSettings), imagePath, saveSettings, onSaveListener);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
        }
    }

    /**
     * Saves the layers without the source picture (the editor's background), trimmed to what they
     * cover, with a coloured outline around them if asked.
     */
    public void saveAsFile_Sticker(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener,
                                   boolean addOutline, int outlineColor) {
        View source = parentView.getSource();
        int visibility = source.getVisibility();
        try {
            // The source is hidden only while the layers render. The finally block restores its
            // previous visibility even if rendering fails.
            source.setVisibility(View.INVISIBLE);
            Bitmap sticker = BitmapTransform.trim(drawLayers(saveSettings));
            if (addOutline) {
                sticker = BitmapTransform.addBorderCustom(sticker, 5, outlineColor);
            }
            writeFile(sticker, imagePath, saveSettings, onSaveListener);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
        } finally {
            source.setVisibility(visibility);
        }
    }

    private Bitmap drawLayers(SaveSettings saveSettings) {
        // The bitmap takes the view's current pixel size. A view not yet laid out has zero width
        // or height, which makes createBitmap throw IllegalArgumentException, reported through
        // onFailure.
        Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!saveSettings.transparencyEnabled) {
            // JPEG has no alpha, so without transparency the bitmap is filled white first, and
            // uncovered areas save as white instead of black.
            canvas.drawColor(Color.WHITE);
        }
        parentView.draw(canvas);
        if (saveSettings.clearViewsEnabled) {
            // Clearing happens after the draw, so the saved bitmap still holds the views, but the
            // undo and redo history is lost.
            clearAllViews();
        }
        return bitmap;
    }

    /**
     * Writes on a worker thread and reports on the UI thread.
     */
    private void writeFile(Bitmap bitmap, String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        // Bound to the main looper, so success and failure always reach the listener on the UI
        // thread, whatever thread called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                // PNG keeps the alpha channel and ignores the quality value; JPEG at quality 100
                // has no alpha, which is why drawLayers fills with white.
                bitmap.compress(saveSettings.transparencyEnabled ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                mainHandler.post(() -> onSaveListener.onSuccess(imagePath));
            } catch (Exception e) {
                mainHandler.post(() -> onSaveListener.onFailure(e));
            }
        }).start();
    }

    /**
     * Outline width of the current text, 0 to 1.6 (times 4 dp).
     */
    public static void outLineSize(float size) {
        // This only stores the value; it reaches a text on the next update call.
        outlineSize = size;
    }

    public static void outLineColor(int color) {
        outlineColor = color;
    }

    /**
     * Puts the outline size and colour on the current text.
     */
    public static void update() {
        if (textView != null) {
            // For example, a size of 1.6 at density 2.0 gives 1.6 x 4 x 2 = 12.8 px. The width is
            // set directly, and setStrokeColor's invalidate redraws it.
            textView.strokeWidth = outlineSize * 4 * textView.getResources().getDisplayMetrics().density;
            textView.setStrokeColor(outlineColor);
        }
    }

    /**
     * The font for new texts; an existing current text takes it at once.
     */
    public static void setCustomText(String assetFontPath) {
        // The font path is always stored for later texts. Each call also creates a new Typeface
        // from assets when it applies the font to the current text.
        fontPath = assetFontPath;
        if (!isAddNewText && textView != null) {
            textView.setTypeface(Typeface.createFromAsset(typeFaceContext.getAssets(), assetFontPath));
        }
    }

    public static void setTextAllignment(String allignment) {
        // "left" and "right" pick that side, vertically centred. Any other string, including null,
        // gives CENTER, because equals is called on the literal.
        textGravity = "left".equals(allignment) ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : "right".equals(allignment) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        if (!isAddNewText && textView != null) {
            textView.setGravity(textGravity);
        }
    }

    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    public static class Builder {

        private final Context context;
        private final PhotoEditorView photoEditorView;
        /**
         * Pinch scaling of texts is on unless turned off here.
         */
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.photoEditorView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            this.isTextPinchZoomable = isTextPinchZoomable;
            return this;
        }

        /**
         * Each build registers the new editor as the stroke listener and resets typeFaceContext.
         */
        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    /**
     * Drags the view; pinching scales it. A touched text becomes the current text.
     */
    private class MoveListener implements View.OnTouchListener {

        /**
         * Null when pinch scaling is off for this view.
         */
        private final ScaleGestureDetector scaleGestureDetector;
        /**
         * Raw screen coordinates are used, because view-relative ones would shift as the view
         * moves under the finger and distort each delta.
         */
        private float downX, downY, lastX, lastY;

        MoveListener(final View view, boolean pinchScalable) {
            scaleGestureDetector = !pinchScalable ? null : new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Each event multiplies the current scale. For example, factors of 1.1
                            // and then 1.1 take a scale of 1.0 to 1.21.
                            view.setScaleX(view.getScaleX() * detector.getScaleFactor());
                            view.setScaleY(view.getScaleY() * detector.getScaleFactor());
                            return true;
                        }
                    });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (scaleGestureDetector != null) {
                // Every event goes to the detector first, so a pinch is tracked alongside the
                // drag.
                scaleGestureDetector.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    if (view instanceof OutlineTextView) {
                        textView = (OutlineTextView) view;
                        isAddNewText = false;
                    }
                    if (mOnPhotoEditorListener != null) {
                        mOnPhotoEditorListener.onStartViewChangeListener((ViewType) view.getTag());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a one-finger move drags. last is still updated during a pinch, so
                    // lifting a finger does not make the view jump by a stale delta.
                    if (event.getPointerCount() == 1) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    // Once the finger has moved past the touch slop from where it went down, the
                    // pending long press is cancelled, so a drag does not open the text for
                    // editing.
                    if (Math.hypot(lastX - downX, lastY - downY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        view.cancelLongPress();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mOnPhotoEditorListener != null) {
                        mOnPhotoEditorListener.onStopViewChangeListener((ViewType) view.getTag());
                    }
                    break;
            }
            // Returns false so the view's own handling, including long click, still runs. The view
            // is clickable, so it keeps receiving the rest of the gesture.
            return false;
        }
    }

    /**
     * The text view of a text, drawn with an outline of its own colour and width.
     */
    public static class OutlineTextView extends TextView {

        private int strokeColor;
        /**
         * In pixels; update sets this directly.
         */
        private float strokeWidth;
        /**
         * True while onDraw swaps colours for the outline pass.
         */
        private boolean drawingOutline;

        public OutlineTextView(Context context) {
            super(context);
        }

        public void setStrokeColor(int color) {
            strokeColor = color;
            invalidate();
        }

        @Override
        public void invalidate() {
            // setTextColor calls invalidate, so without this check each draw would schedule
            // another draw and never stop.
            if (!drawingOutline) {
                super.invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A stroke pass in the outline colour is drawn first, then the normal fill on top, so
            // the outline shows around the letters. A width of 0 draws only the fill pass.
            if (strokeWidth > 0) {
                // The full colour list is saved so the fill pass restores every state colour, not
                // just the current one.
                ColorStateList fillColors = getTextColors();
                drawingOutline = true;
                setTextColor(strokeColor);
                getPaint().setStyle(Paint.Style.STROKE);
                getPaint().setStrokeJoin(Paint.Join.ROUND);
                getPaint().setStrokeWidth(strokeWidth);
                super.onDraw(canvas);
                // The style is reset to FILL before the second pass; otherwise the fill pass would
                // draw as a stroke too.
                getPaint().setStyle(Paint.Style.FILL);
                setTextColor(fillColors);
                drawingOutline = false;
            }
            super.onDraw(canvas);
        }
    }
}
