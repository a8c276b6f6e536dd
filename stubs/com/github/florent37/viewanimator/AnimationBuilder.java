// Stand-in for AnimationBuilder (com.github.florent37.viewanimator), which no registry serves: adds ObjectAnimators for its views to a ViewAnimator.
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private boolean dp;

    AnimationBuilder(ViewAnimator viewAnimator, View[] views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    // The translation values that follow are in dp
    public AnimationBuilder dp() {
        dp = true;
        return this;
    }

    public AnimationBuilder translationY(float... y) {
        for (View view : views) {
            float[] values = y.clone();
            if (dp) {
                for (int i = 0; i < values.length; i++) {
                    values[i] *= view.getResources().getDisplayMetrics().density;
                }
            }
            viewAnimator.animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values));
        }
        return this;
    }

    public AnimationBuilder fadeIn() {
        for (View view : views) {
            viewAnimator.animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1));
        }
        return this;
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration = duration;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        return viewAnimator.onStop(stopListener);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }
}
