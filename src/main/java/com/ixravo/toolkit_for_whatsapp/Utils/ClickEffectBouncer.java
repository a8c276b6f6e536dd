/*
 * Supplies a damped-cosine interpolator and a static helper that loads the click_bounce animation,
 * gives it this interpolator with amplitude 0.1 and frequency 5, and starts it on a non-null view;
 * a missing animation resource goes to the crash report instead of being thrown.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

public class ClickEffectBouncer implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public ClickEffectBouncer(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 − e^(−t/amplitude)·cos(frequency·t): t=0 gives 0, and the swing then decays
        // toward 1; with amplitude 0.1 the envelope at t=1 is e^−10 ≈ 0.00005, so the view ends at
        // its final value.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }

    public static void animate(Context ctx, final View objectView) {
        if (objectView != null) {
            try {
                final Animation myAnim = AnimationUtils.loadAnimation(ctx, R.anim.click_bounce);

                // Use bounce interpolator with amplitude 0.1 and frequency 5
                ClickEffectBouncer interpolator = new ClickEffectBouncer(0.1, 5);
                myAnim.setInterpolator(interpolator);
                objectView.startAnimation(myAnim);
            }
            catch (Resources.NotFoundException ex) {
                CrashReport.convertAndWriteExceptionToCrashReport(ex, App.getAppContext());
                ex.printStackTrace();
            }


        }

    }
}
