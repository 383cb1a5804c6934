package com.ellelin.mobile.api.advertising.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

/**
 * Interstitial callbacks. Unlike the rewarded listener, this caches no availability. A listener
 * added after a ready or failed event waits for the next load result.
 */
final class InterAdListener extends BaseAdListener implements LevelPlayInterstitialListener {

    /**
     * Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
     *
     * @param adInfo - {@link AdInfo} object that includes information about the opened ad.
     */
    @Override
    public void onAdOpened(AdInfo adInfo) {

    }

    /**
     * Invoked when the interstitial ad closed and the user goes back to the application screen.
     *
     * @param adInfo - {@link AdInfo} object that includes information about the closed ad.
     */
    @Override
    public void onAdClosed(AdInfo adInfo) {
        // Closing always counts as finished. Interstitials have no aborted outcome.
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                videoListener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
            }
            showVideoSet.clear();
        });
    }

    /**
     * Invoked when InterstitialAd is ready to be shown after load function was called.
     *
     * @param adInfo - meta data about the ad that has been loaded successfully
     */
    @Override
    public void onAdReady(AdInfo adInfo) {
        // Answers every offer listener waiting for this load, then clears them so they are not
        // answered again.
        runOnRenderingThread(() -> {
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
            }
            askOffersSet.clear();
        });
    }

    /**
     * Invoked when there is no Interstitial Ad Available after calling load function.
     *
     * @param ironSourceError - An object which represents the reason of Load Fail.
     */
    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {
        // Load failure is only reported as no offers. The error detail is not passed on.
        runOnRenderingThread(() -> {
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
            }
            askOffersSet.clear();
        });
    }

    /**
     * Invoked when the ad fails to show.
     *
     * @param ironSourceError - An object which represents the reason of showInterstitial failure.
     * @param adInfo          - An object contains information about the current ad
     */
    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        IronSourceSdk.LOG.debug("onInterstitialAdShowFailed: " + ironSourceError.toString());
        // Show listeners get the SDK error text and are then cleared, so onAdClosed will not
        // notify them again.
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                videoListener.onVideoError(
                        AdvertisingError.NATIVE_INTERSTITIAL_FAILED_TO_SHOW,
                        ironSourceError.toString(),
                        AdvertisingTypes.INTERSTITIAL
                );
            }
            showVideoSet.clear();
        });
    }

    /**
     * Invoked when the interstitial ad is being shown.
     *
     * @param adInfo - meta data about the ad that has been shown successfully
     */
    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {

    }

    /**
     * Invoked when the end user clicked on the interstitial ad.
     *
     * @param adInfo - meta data about the ad that has been clicked on
     */
    @Override
    public void onAdClicked(AdInfo adInfo) {

    }
}
