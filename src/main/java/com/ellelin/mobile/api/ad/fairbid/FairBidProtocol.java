/*
 * Wraps the FairBid rewarded-ad SDK for one placement. init configures the SDK on a new thread,
 * stores the placement id and signals the InitializationListener, then registers the shared
 * RewardedAdListener and starts AppsFlyer ad revenue. request and show run on the UI thread and
 * check availability for the stored placement. Each either answers the caller at once or registers
 * it with rewardedListener, which the SDK later calls back. Every availability check uses
 * placementId, which stays null until the init thread assigns it; the privacy and consent setters
 * pass straight to UserInfo with the activity.
 */
package com.ellelin.mobile.api.ad.fairbid;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

public final class FairBidProtocol {
    private final BaseActivity activity;
    /**
     * Written by the init thread and read by hasAd, request and show.
     */
    private String placementId;
    /**
     * A single instance for this object's lifetime, collecting offer, video and revenue listeners
     * across calls.
     */
    private final RewardedAdListener rewardedListener;

    public FairBidProtocol(BaseActivity activity) {
        this.activity = activity;
        rewardedListener = new RewardedAdListener();
    }

    private void initAdRevenue() {
        AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(this.activity.getApplication());
        builder.adEventListener(new Consumer<AppsFlyerAdEvent>() {
            @Override
            public void accept(final AppsFlyerAdEvent event) {
                event.getAdNetworkEventType();
                event.getAdNetworkActionName();
                event.getAdNetworkPayload();
                event.getAdNetworkName();
            }
        });

        AppsFlyerAdRevenue appsFlyerAdRevenue = builder.build();
        AppsFlyerAdRevenue.initialize(appsFlyerAdRevenue);
    }

    private void uiThread(Runnable runnable) {
        this.activity.runOnUiThread(runnable);
    }

    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        rewardedListener.addAdRevenueListener(adRevenueListener);
    }

    public void clearCcpaIabUsString() {
        UserInfo.setIabUsPrivacyString(null, this.activity);
    }

    public boolean hasAd() {
        return Rewarded.isAvailable(placementId);
    }

    public void init(final AdvertisingConfig advertisingConfig, final InitializationListener listener) {
        // Setup runs off the calling thread, so init returns at once and the listener is called on
        // this new thread.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigned first, so work triggered from onInitialized already sees the configured
                // placement.
                placementId = advertisingConfig.getPlacementId();
                com.fyber.a_2 appRequest = com.fyber.a_2.d(advertisingConfig.getAppId());
                // The logging flag, and a disabled auto-request flag, each add one extra call on
                // appRequest before l is called with the activity.
                if (advertisingConfig.getLogging()) {
                    appRequest.g();
                }
                if (!advertisingConfig.getAdAutoRequesting()) {
                    appRequest.f();
                }
                appRequest.l(activity);
                UserInfo.setUserId(advertisingConfig.getUserId());

                listener.onInitialized();

                // Registered after onInitialized returns, so the initialization listener runs
                // before any rewarded callback is routed here.
                Rewarded.setRewardedListener(rewardedListener);

                initAdRevenue();
            }
        });
        initThread.start();
    }

    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        rewardedListener.removeAdRevenueListener(adRevenueListener);
    }

    /**
     * Runs on the UI thread. If an ad is already available, nothing is requested and the listener
     * is told at once.
     */
    public void request(final OfferListener listener) {
        uiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked when the runnable runs, not when request was called.
                // With no ad, the listener waits in rewardedListener until FairBid reports the
                // placement available or unavailable.
                if (!hasAd()) {
                    rewardedListener.addOfferListener(listener);
                    Rewarded.request(placementId);
                } else {
                    // Answers with the REWARD type here; a listener answered later by
                    // rewardedListener gets the no-argument onOffersAvailable instead.
                    listener.onOffersAvailable(AdvertisingTypes.REWARD);
                }
            }
        });
    }

    public void setCcpaIabUsString(String ccpaIabUsString) {
        UserInfo.setIabUsPrivacyString(ccpaIabUsString, this.activity);
    }

    public void setGdprConsent(boolean gdprConsent) {
        UserInfo.setGdprConsent(gdprConsent, this.activity);
    }

    /**
     * Runs on the UI thread. With no ad available, the listener gets a video error at once.
     */
    public void show(final VideoListener listener) {
        uiThread(new Runnable() {
            @Override
            public void run() {
                if (hasAd()) {
                    // Registered before Rewarded.show, so the callbacks from this show reach it.
                    rewardedListener.addVideoListener(listener);
                    Rewarded.show(placementId, activity);
                } else {
                    listener.onVideoError(AdvertisingError.NATIVE_REWARDED_VIDEO_FAILED_TO_SHOW,
                            "No rewarded ad available", AdvertisingTypes.REWARD);
                }
            }
        });
    }

    public void showTestSuite() {
        com.fyber.a_2.k(activity);
    }
}
