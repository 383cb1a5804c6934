/*
 * Turns the SDK's manual rewarded-video callbacks into OfferListener and VideoListener calls. Load
 * results answer every queued offer listener and then clear that queue; show failures and closes
 * do the same for the queued video listeners. A completion flag is reset when an ad opens and set
 * when it rewards, and at close it decides whether the listeners get a finished or an aborted
 * result.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

final class ManualRewardedAdListener extends BaseAdListener implements LevelPlayRewardedVideoManualListener {

    /**
     * Written on the SDK callback's thread and read inside the task that onAdClosed posts to the
     * rendering thread, hence volatile.
     */
    private volatile boolean isRewardedVideoCompleted = false;

    @Override
    public void onAdReady(AdInfo ad) {
        // Queued listeners are cleared after notifying so that a later load does not answer them
        // twice.
        runOnRenderingThread(() -> {
            for (OfferListener listener : askOffersSet) {
                listener.onOffersAvailable(AdvertisingTypes.REWARD);
            }
            askOffersSet.clear();
        });
    }

    @Override
    public void onAdLoadFailed(IronSourceError reason) {
        // Each queued listener gets the same outcome for the one error code, and then the queue is
        // cleared.
        runOnRenderingThread(() -> {
            for (OfferListener listener : askOffersSet) {
                final int errCode = reason.getErrorCode();
                // 509: no ads available to show
                if (errCode == 509) {
                    listener.onOffersNotAvailable(AdvertisingTypes.REWARD);
                } else {
                    listener.onOffersError(
                            AdvertisingError.REWARDED_VIDEO_LOAD_FAILED, "RewardedVideoAd load failed", AdvertisingTypes.REWARD);
                }
            }
            askOffersSet.clear();
        });
    }

    @Override
    public void onAdOpened(AdInfo ad) {
        isRewardedVideoCompleted = false;
    }

    @Override
    public void onAdShowFailed(IronSourceError reason, AdInfo ad) {
        IronSourceSdk.LOG.debug("onRewardedVideoAdShowFailed: " + reason.toString());
        runOnRenderingThread(() -> {
            for (VideoListener listener : showVideoSet) {
                listener.onVideoError(
                        AdvertisingError.NATIVE_REWARDED_VIDEO_FAILED_TO_SHOW,
                        reason.toString(),
                        AdvertisingTypes.REWARD);
            }
            showVideoSet.clear();
        });
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
    }

    @Override
    public void onAdClosed(AdInfo ad) {
        // The flag is read when the posted task runs. Opened, then rewarded, then closed gives
        // onVideoFinished; opened then closed with no reward gives onVideoAborted.
        runOnRenderingThread(() -> {
            for (VideoListener listener : showVideoSet) {
                if (isRewardedVideoCompleted) {
                    listener.onVideoFinished(AdvertisingTypes.REWARD);
                } else {
                    listener.onVideoAborted(AdvertisingTypes.REWARD);
                }
            }
            showVideoSet.clear();
        });
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        isRewardedVideoCompleted = true;
    }
}
