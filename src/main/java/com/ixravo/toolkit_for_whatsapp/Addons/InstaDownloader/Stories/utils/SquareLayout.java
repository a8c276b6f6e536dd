/*
 * Lays out like a RelativeLayout whose height always equals its width; the three constructors only
 * pass their arguments to the superclass for use from code, XML and styles.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measures with the width spec for both dimensions to keep the layout square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A parent giving an exact 300px width gets a 300px-tall layout whatever height it asked
        // for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
