package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds the source image, the brush layer above it, and the text, emoji and image layers that
 * PhotoEditor adds on top.
 */
public class PhotoEditorView extends RelativeLayout {

    private FilterImageView mImgSource;
    BrushDrawingView mBrushDrawingView;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImgSource = new FilterImageView(context);
        addView(mImgSource, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBrushDrawingView = new BrushDrawingView(context);
        addView(mBrushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return mImgSource;
    }

    void setFilterEffect(PhotoFilter filter) {
        mImgSource.setFilter(filter);
    }

    /**
     * Keeps the picture it was given, so each filter starts again from it and NONE brings it back.
     */
    private static class FilterImageView extends ImageView {

        private Bitmap original;

        FilterImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            original = bm;
            super.setImageBitmap(bm);
        }

        void setFilter(PhotoFilter filter) {
            if (original != null) {
                super.setImageBitmap(filter.apply(original));
            }
        }
    }
}
