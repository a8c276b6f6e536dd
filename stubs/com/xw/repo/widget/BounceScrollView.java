// Stand-in for BounceScrollView (com.xw.repo.widget), which no registry serves: a NestedScrollView (the edge glow in place of the bounce).
package com.xw.repo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class BounceScrollView extends NestedScrollView {

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
