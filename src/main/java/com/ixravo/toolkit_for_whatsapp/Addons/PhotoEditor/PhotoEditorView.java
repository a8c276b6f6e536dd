package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds the source image. Unfinished until "Photo editor" (PLAN item 12): the brush and filter
 * layers over the source are not there yet.
 */
public class PhotoEditorView extends RelativeLayout {

    private ImageView mImgSource;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImgSource = new ImageView(context);
        addView(mImgSource, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return mImgSource;
    }
}
