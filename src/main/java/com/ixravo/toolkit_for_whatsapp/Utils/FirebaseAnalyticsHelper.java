/*
 * Sends feature-usage events to Firebase Analytics. The constructor gets the FirebaseAnalytics
 * instance for the given context, and each logEvent call packs an id, a description and a content
 * type into the standard SELECT_CONTENT event. The same context is used to report any logging
 * failure to CrashReport.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.os.Bundle;

import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {

    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    private String logName = "functionality_usage";

    public FirebaseAnalyticsHelper(Context context){
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * logId is stored as text. For example, logEvent(7, "Sticker maker", "tool") sends ITEM_ID
     * "7", ITEM_NAME "Sticker maker" and CONTENT_TYPE "tool". Exceptions are reported and printed,
     * never thrown to the caller.
     */
    public void logEvent(int logId,String logDescription, String contentType){
        try {


            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(logId));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, logDescription);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e,context);
            e.printStackTrace();
        }
    }
}
