// Stand-in for OnWeekdaysChangeListener (com.dpro.widgets), which no registry serves. Days follow java.util.Calendar: 1 = Sunday ... 7 = Saturday.
package com.dpro.widgets;

import android.view.View;

import java.util.List;

public interface OnWeekdaysChangeListener {

    void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays);
}
