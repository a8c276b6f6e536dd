package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Unfinished until "Photo editor" (PLAN item 12): every member exists for its callers, and every
 * body does nothing yet.
 */
public class PhotoEditor {

    public static boolean isAddNewText = false;
    public static Context typeFaceContext;
    public static OutlineTextView textView;

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
    }

    public void addImage(Bitmap desiredImage) {
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
    }

    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
    }

    public void addEmoji(String emojiName) {
    }

    public void addBrushView() {
    }

    public void disableDrawingMode() {
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
    }

    public void setBrushSize(float size) {
    }

    public void setOpacity(int opacity) {
    }

    public void setBrushColor(int color) {
    }

    public void brushEraser() {
    }

    public void setFilterEffect(PhotoFilter filterType) {
    }

    public boolean undo() {
        return false;
    }

    public boolean redo() {
        return false;
    }

    public void clearAllViews() {
    }

    /**
     * True means there is nothing to undo.
     */
    public boolean isCacheEmpty() {
        return true;
    }

    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
    }

    public void saveAsFile_Sticker(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener,
                                   boolean addOutline, int outlineColor) {
    }

    public static void outLineSize(float size) {
    }

    public static void outLineColor(int color) {
    }

    public static void update() {
    }

    public static void setCustomText(String assetFontPath) {
    }

    public static void setTextAllignment(String allignment) {
    }

    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    public static class Builder {

        public Builder(Context context, PhotoEditorView photoEditorView) {
        }

        public Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor();
        }
    }

    /**
     * The text view of the current text, with an outline colour.
     */
    public static class OutlineTextView extends TextView {

        public OutlineTextView(Context context) {
            super(context);
        }

        public void setStrokeColor(int color) {
        }
    }
}
