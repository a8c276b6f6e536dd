// Stand-in for SwipeButton (com.ebanx.swipebtn), which no registry serves: a track with a text (android:text or setText)
// and a thumb; dragging the thumb to the end calls onStateChange(true), letting go earlier slides it back.
package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SwipeButton extends FrameLayout {

    private final TextView text;
    private final TextView thumb;
    private OnStateChangeListener listener;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size);

        GradientDrawable track = new GradientDrawable();
        track.setColor(Color.DKGRAY);
        track.setCornerRadius(size / 2f);
        setBackground(track);

        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text.setText(a.getText(0));
        a.recycle();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.CENTER_VERTICAL));

        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(Color.WHITE);
        thumb = new TextView(context);
        thumb.setText(">>");
        thumb.setTextColor(Color.DKGRAY);
        thumb.setGravity(Gravity.CENTER);
        thumb.setBackground(knob);
        addView(thumb, new LayoutParams(size, size, Gravity.CENTER_VERTICAL));
        thumb.setOnTouchListener(new OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float end = getWidth() - thumb.getWidth();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX() - thumb.getTranslationX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        thumb.setTranslationX(Math.max(0, Math.min(end, event.getRawX() - downX)));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        boolean reached = event.getActionMasked() == MotionEvent.ACTION_UP
                                && thumb.getTranslationX() >= end * 0.9f;
                        // This stub always slides the thumb back and never reports false. The
                        // library's button can stay in an active state and report when it is
                        // swiped back.
                        thumb.animate().translationX(0).start();
                        if (reached && listener != null) {
                            listener.onStateChange(true);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }
}
