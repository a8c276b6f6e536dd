// Stand-in for ViewAnimator (com.github.florent37.viewanimator), which no registry serves: plays the animations built
// with AnimationBuilder together in an AnimatorSet and calls the Stop listener when they end.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    final List<Animator> animators = new ArrayList<>();
    long duration = 300;
    private AnimationListener.Stop stopListener;

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(new ViewAnimator(), views);
    }

    ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        set.start();
        return this;
    }
}
