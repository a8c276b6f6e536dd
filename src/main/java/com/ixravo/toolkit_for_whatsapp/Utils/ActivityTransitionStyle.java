/*
 * Opens another activity with a slide-right animation. If starting it or animating throws, the
 * exception goes to a crash report and the activity is started again without animation.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

public class ActivityTransitionStyle {

    public void animateAndMakeTransition(Context currentActivityContext, Class desiredActivity){
        try{
            Intent intent = new Intent(currentActivityContext,desiredActivity);
            currentActivityContext.startActivity(intent);
            Animatoo.animateSlideRight(currentActivityContext);
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, currentActivityContext);
            e.printStackTrace();
            // This retry sits outside the try block, so if it fails too, the exception reaches the
            // caller.
            currentActivityContext.startActivity(new Intent(currentActivityContext, desiredActivity));
        }
    }
}
