package com.ellelin.mobile.api.advertising.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

/**
 * Rewarded video callbacks. Caches the latest availability and whether the reward was earned.
 * Offer and show listeners are answered once on the rendering thread and then dropped.
 */
final class AutoRewardedAdListener extends BaseAdListener implements LevelPlayRewardedVideoListener {

    private volatile boolean isRewardedVideoCompleted = false;
    /**
     * Null means no availability event has arrived yet. Until then, offer listeners are queued.
     */
    private volatile Boolean isRewardedVideoAvailable = null;

    private void onRewardedVideoAvailabilityChanged(boolean available) {
        IronSourceSdk.LOG.debug("onRewardedVideoAvailabilityChanged = " + available);
        isRewardedVideoAvailable = available;
        runOnRenderingThread(() -> {
            for (OfferListener offerListener : askOffersSet) {
                // Reads the field when the runnable runs, not the value passed in. A later change
                // that arrives before then decides what queued listeners hear.
                if (isRewardedVideoAvailable) {
                    offerListener.onOffersAvailable(AdvertisingTypes.REWARD);
                } else {
                    offerListener.onOffersNotAvailable(AdvertisingTypes.REWARD);
                }
            }
            askOffersSet.clear();
        });
    }

    @Override
    void addOfferListener(final OfferListener offerListener) {
        // Once any availability is known, the answer is given at once on the caller's thread
        // without queuing.
        if (isRewardedVideoAvailable == null) {
            askOffersSet.add(offerListener);
        } else {
            if (isRewardedVideoAvailable) {
                offerListener.onOffersAvailable(AdvertisingTypes.REWARD);
            } else {
                offerListener.onOffersNotAvailable(AdvertisingTypes.REWARD);
            }
        }
    }

    /**
     * Invoked when a rewarded video becomes available.
     */

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        onRewardedVideoAvailabilityChanged(true);
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {

    }

    /**
     * Invoked when the RewardedVideo ad view is about to be closed.
     * Your activity will now regain its focus.
     */
    @Override
    public void onAdClosed(AdInfo adInfo) {
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                // The show counts as finished only if onAdRewarded fired after the last
                // onAdOpened. Otherwise it counts as aborted.
                if (isRewardedVideoCompleted) {
                    videoListener.onVideoFinished(AdvertisingTypes.REWARD);
                } else {
                    videoListener.onVideoAborted(AdvertisingTypes.REWARD);
                }
            }
            showVideoSet.clear();
        });
    }

    /**
     * Invoked when the RewardedVideo ad view has opened.
     *
     * @param adInfo - {@link AdInfo} object that includes information about the opened ad.
     */
    @Override
    public void onAdOpened(AdInfo adInfo) {
        // Reset for each show so a reward from an earlier video does not carry over.
        isRewardedVideoCompleted = false;
    }

    @Override
    public void onAdUnavailable() {
        onRewardedVideoAvailabilityChanged(false);
    }

    /**
     * Invoked when the user should be rewarded for watching a video.
     *
     * @param placement   - {@link Placement} object which contains the reward data
     * @param adInfo - {@link AdInfo} object that includes information about the rewarded ad.
     */
    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        isRewardedVideoCompleted = true;
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        IronSourceSdk.LOG.debug("onRewardedVideoAdShowFailed: " + error.toString());
        // Show listeners are one-shot: they get an error here and are cleared, the same as after a
        // close.
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                videoListener.onVideoError(
                        AdvertisingError.NATIVE_REWARDED_VIDEO_FAILED_TO_SHOW,
                        error.toString(),
                        AdvertisingTypes.REWARD
                );
            }
            showVideoSet.clear();
        });
    }
}
