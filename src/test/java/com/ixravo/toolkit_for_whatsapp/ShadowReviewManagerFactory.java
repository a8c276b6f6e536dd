/*
 * Under Robolectric every ReviewManagerFactory.create call returns a FakeReviewManager subclass,
 * and each launchReviewFlow on it adds the activity to a static list before the fake runs, so a
 * test can check whether, and from which screen, a review flow started.
 */
package com.ixravo.toolkit_for_whatsapp;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The Play store is not here: the review client's own test double answers, and records each review flow launched. */
@Implements(value = ReviewManagerFactory.class, isInAndroidSdk = false)
public class ShadowReviewManagerFactory {

    /**
     * Nothing in this class clears the list, so a test that reads it should clear it first or
     * expect entries from earlier tests.
     */
    public static final List<Activity> launched = new ArrayList<>();

    @Implementation
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched.add(activity);
                return super.launchReviewFlow(activity, reviewInfo);
            }
        };
    }
}
