/*
 * Stops a view from firing twice in quick succession by switching it off when it is tapped and
 * switching it back on two seconds later.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.view.View;

public class DoubleClickPreventer {

    private static final long MIN_CLICK_INTERVAL = 600;
    private static long mLastClickTime;

    public static void preventTwoClick(View view) {

        view.setSelected(true);
        view.setEnabled(false);
        view.setClickable(false);
        view.setActivated(false);

            // postDelayed runs the task on the view's UI thread after 2000 ms. Every call posts
            // its own task, so the view is re-enabled 2 s after each call.
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.setSelected(true);
                    view.setEnabled(true);
                    view.setClickable(true);
                    view.setActivated(true);

                }
            }, 2000);



    }

}
