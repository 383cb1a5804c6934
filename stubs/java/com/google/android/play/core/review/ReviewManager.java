/*
 * Stand-in for Play Core's ReviewManager: the review flow completes without showing a review card
 * (as Play does once the user's quota is used up): requestReviewFlow succeeds with a ReviewInfo and
 * launchReviewFlow succeeds. Tasks are complete when returned.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
