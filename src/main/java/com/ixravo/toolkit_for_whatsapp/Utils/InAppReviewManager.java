/*
 * Asks Google Play to show its in-app review sheet over the given activity. The constructor
 * creates a ReviewManager from the context. openInAppReviewScreen then requests a ReviewInfo and,
 * once that request succeeds, launches the review flow with it. The result is held in reviewInfo.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class InAppReviewManager {

    Activity activity;
    Context context;
    private ReviewInfo reviewInfo;
    private ReviewManager manager;

    public InAppReviewManager(Context context, Activity activity){
        this.context = context;
        this.activity = activity;

        manager = ReviewManagerFactory.create(context);

    }

    /**
     * Both steps run asynchronously. A failed request or a null ReviewInfo ends quietly with no
     * retry, and the launch result is not acted on.
     */
    public void openInAppReviewScreen(){

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(requestTask -> {
            if (requestTask.isSuccessful()) {
                // Getting the ReviewInfo object
                reviewInfo = requestTask.getResult();
                if(reviewInfo!=null){
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {

                        if(launchTask.isSuccessful()) {

                        }

                    });
                }
            }
        });



    }


}
