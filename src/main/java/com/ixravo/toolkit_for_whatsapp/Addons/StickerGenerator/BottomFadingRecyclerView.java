/*
 * Behaves as a plain RecyclerView except that its top fading edge is suppressed, so when fading
 * edges are enabled only the bottom edge fades.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero strength draws no fade here; the bottom strength still comes from RecyclerView's own
     * calculation.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0f; // no fading edge on top
    }
}
