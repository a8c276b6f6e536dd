// Stand-in for SignInButton (com.google.android.gms.common): part of the plain sign-in stand-in; a Button with the sign-in label.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int size) {
        // An icon-only size still shows text here; the library's button then shows only its logo.
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        setBackgroundColor(colorScheme == COLOR_DARK ? Color.rgb(0x42, 0x85, 0xF4) : Color.WHITE);
        setTextColor(colorScheme == COLOR_DARK ? Color.WHITE : Color.DKGRAY);
    }
}
