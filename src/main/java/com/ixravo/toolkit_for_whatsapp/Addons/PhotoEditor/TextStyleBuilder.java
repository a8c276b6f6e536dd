package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import androidx.annotation.ColorInt;

/**
 * Unfinished until "Photo editor" (PLAN item 12): no style is kept yet.
 */
public class TextStyleBuilder {

    public void withTextColor(@ColorInt int color) {
    }
}
