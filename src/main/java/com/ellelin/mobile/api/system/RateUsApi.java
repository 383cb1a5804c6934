/*
 * Runs the in-app review flow and reports whether the review UI was actually shown.
 * askRateApplication attaches a pause listener to the activity and asks the review manager for
 * review info. If that succeeds it launches the flow. In both the success and the failure branch
 * it reports through the listener and then calls cleanData, which clears the flag and detaches the
 * pause listener.
 */
package com.ellelin.mobile.api.system;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;

class RateUsApi {
    /**
     * Set by the pause listener and read when the flow completes. cleanData clears it so that each
     * request starts from false.
     */
    private boolean wasShown;

    // Pausing the activity means the review flow was actually displayed
    private final ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener() {
        @Override
        public void onPause() {
            wasShown = true;
        }
    };

    private void cleanData(BaseActivity activity) {
        wasShown = false;
        activity.removeListener(activityLifecycleListener);
    }

    void openReviewURL(String linkToReview) {
    }

    void askRateApplication(BaseActivity activity, RequestRatingListener listener) {
        activity.addListener(activityLifecycleListener);
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener((@NonNull Task<ReviewInfo> task) -> {
            if (task.isSuccessful()) {
                final ReviewInfo reviewInfo = task.getResult();
                final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener((@NonNull Task<Void> flowTask) -> {
                    // Completion of the flow does not by itself show whether anything appeared, so
                    // the pause flag supplies the answer.
                    listener.onShown(wasShown);
                    cleanData(activity);
                });
            } else {
                listener.onShown(false);
                cleanData(activity);
            }
        });
    }
}
