// Stand-in for WeekdaysPicker (com.dpro.widgets), which no registry serves: seven toggling day buttons, Sunday first;
// day numbers follow java.util.Calendar (1 = Sunday ... 7 = Saturday).
package com.dpro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {

    private static final String[] LETTERS = {"S", "M", "T", "W", "T", "F", "S"};

    private final TextView[] days = new TextView[7];
    private final boolean[] selected = new boolean[7];
    private OnWeekdaysChangeListener listener;

    public WeekdaysPicker(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read in this stub, so colours and the Sunday-first order are
     * fixed. The library's picker takes these from its attributes.
     */
    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 7; i++) {
            final int day = i + 1;
            TextView view = new TextView(context);
            view.setText(LETTERS[i]);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected[day - 1] = !selected[day - 1];
                    refresh();
                    if (listener != null) {
                        listener.onChange(WeekdaysPicker.this, day, getSelectedDays());
                    }
                }
            });
            days[i] = view;
            LayoutParams params = new LayoutParams(0, size, 1);
            params.setMargins(size / 20, 0, size / 20, 0);
            addView(view, params);
        }
        refresh();
    }

    public void setSelectedDays(List<Integer> selectedDays) {
        for (int i = 0; i < 7; i++) {
            selected[i] = selectedDays.contains(i + 1);
        }
        refresh();
    }

    private List<Integer> getSelectedDays() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (selected[i]) {
                list.add(i + 1);
            }
        }
        return list;
    }

    public void setOnWeekdaysChangeListener(OnWeekdaysChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < 7; i++) {
            GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(days[i].getLayoutParams().height / 2f);
            pill.setColor(selected[i] ? Color.rgb(0x21, 0x96, 0xF3) : Color.LTGRAY);
            days[i].setBackground(pill);
            days[i].setTextColor(selected[i] ? Color.WHITE : Color.DKGRAY);
        }
    }
}
