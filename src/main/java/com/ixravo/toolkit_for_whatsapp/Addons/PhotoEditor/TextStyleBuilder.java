package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * Style of a text that PhotoEditor adds or edits.
 */
public class TextStyleBuilder {

    private Integer textColor;

    public void withTextColor(@ColorInt int color) {
        textColor = color;
    }

    void applyStyle(TextView textView) {
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }
}
