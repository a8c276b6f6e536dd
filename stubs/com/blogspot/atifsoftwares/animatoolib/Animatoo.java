// Stand-in for Animatoo (com.blogspot.atifsoftwares.animatoolib), which no registry serves: the activity transitions, from the framework's slide animations.
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public class Animatoo {

    public static void animateSlideRight(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
