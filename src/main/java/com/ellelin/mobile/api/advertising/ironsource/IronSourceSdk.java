/*
 * Wraps the IronSource mediation SDK for one activity and exposes init, load, show, consent and
 * revenue-listener calls. The constructor ties SDK pause and resume to the activity lifecycle.
 * Init picks the rewarded listener kind from the config, registers both ad listeners and the
 * metadata, then posts the SDK init to the UI thread. Request methods answer at once when an ad is
 * ready; otherwise they queue the OfferListener on the matching ad listener and, for interstitials
 * and manual rewarded mode, start a load. Show methods queue the VideoListener before showing, and
 * init must run first because it creates the listeners these methods use.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.BuildConfig;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.ManualConsentNetworkType;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

public final class IronSourceSdk {
    /**
     * Package-visible so ad listeners in this package, such as ManualRewardedAdListener, log
     * through the same logger.
     */
    static final Log LOG = AndroidLog.forClass(IronSourceSdk.class);

    private final BaseActivity activity;

    /**
     * Null until init. It then holds an AutoRewardedAdListener or a ManualRewardedAdListener,
     * chosen by the config's auto-requesting flag, and requestRewardedAd branches on which one it
     * is.
     */
    private BaseAdListener rewardedListener;
    /**
     * Null until init, so requesting or showing an interstitial before init throws a
     * NullPointerException here.
     */
    private InterAdListener interstitialListener;

    private final AdRevenue adRevenue;

    /**
     * Both placement names are read from the config in init and passed unchanged to each show
     * call.
     */
    private String interstitialPlacementName;
    private String rewardedPlacementName;

    public IronSourceSdk(@NonNull BaseActivity activity) {
        this.activity = activity;
        // Create an instance of our AdRevenue class
        adRevenue = new AdRevenue();
        // Forwards the activity's pause and resume to the SDK for as long as the activity keeps
        // this listener.
        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onPause() {
                IronSource.onPause(activity);
            }

            @Override
            public void onResume() {
                IronSource.onResume(activity);
            }
        });
    }

    /**
     * Writes the same flag under each network's metadata key. Most keys get "true" or "false", but
     * the Pangle key gets "1" or "0", so true becomes "true" for the others and "1" for Pangle.
     */
    private void initChildDirected(boolean childDirected) {
        IronSource.setMetaData("is_deviceid_optout", String.valueOf(childDirected));
        IronSource.setMetaData("is_child_directed", String.valueOf(childDirected));
        IronSource.setMetaData("Google_Family_Self_Certified_SDKS", String.valueOf(childDirected));
        IronSource.setMetaData("AdColony_COPPA", String.valueOf(childDirected));
        IronSource.setMetaData("AdMob_TFCD", String.valueOf(childDirected));
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", String.valueOf(childDirected));
        IronSource.setMetaData("Chartboost_Coppa", String.valueOf(childDirected));
        IronSource.setMetaData("HyprMX_ageRestricted", String.valueOf(childDirected));
        IronSource.setMetaData("InMobi_AgeRestricted", String.valueOf(childDirected));
        IronSource.setMetaData("Mintegral_COPPA", String.valueOf(childDirected));
        IronSource.setMetaData("META_Mixed_Audience", String.valueOf(childDirected));
        IronSource.setMetaData("Pangle_COPPA", childDirected ? "1" : "0");
        IronSource.setMetaData("UnityAds_coppa", String.valueOf(childDirected));
        IronSource.setMetaData("Vungle_coppa", String.valueOf(childDirected));
        IronSource.setMetaData("DT_IsChild", String.valueOf(childDirected));
    }

    public void addAdRevenueListener(AdRevenueListener listener) {
        adRevenue.addAdRevenueListener(listener);
    }

    public String[] getSdkVersions() {
        return BuildConfig.IRON_SOURCE_VERSIONS;
    }

    public boolean hasInterstitialAd() {
        return IronSource.isInterstitialReady();
    }

    public boolean hasRewardedAd() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * The rewarded listener kind is picked first because the registration further down casts it to
     * a listener interface based on the same flag.
     */
    public void init(AdvertisingConfig config, InitializationListener listener) {
        if (config.getAdAutoRequesting()) {
            /*
             * With auto-requesting the SDK loads rewarded videos itself.
             */
            rewardedListener = new AutoRewardedAdListener();
        } else {
            rewardedListener = new ManualRewardedAdListener();
        }
        interstitialListener = new InterAdListener();
        /*
         * Get placement names based on settings
         */
        rewardedPlacementName = config.getRewardedPlacementName();
        interstitialPlacementName = config.getInterstitialPlacementName();
        // Test suite mode turns adapter debugging on as well, whatever the logging flag says.
        if (config.getLogging()) {
            IronSource.setAdaptersDebug(true);
        }
        if (config.getTestSuiteEnabled()) {
            IronSource.setAdaptersDebug(true);
            IronSource.setMetaData("is_test_suite", "enable");
        }

        // The impression listener, user id, segment, child flags and ad listeners are all set on
        // the calling thread before SDK init is queued, so they are in place when init runs.
        IronSource.addImpressionDataListener(adRevenue.getImpressionDataListener());

        IronSource.setUserId(config.getUserId());
        setSegment(config.getSegment());
        initChildDirected(config.isChildDirected());
        // This check must stay in step with the one at the top of init; if the flags disagreed,
        // the cast would throw a ClassCastException.
        if (config.getAdAutoRequesting()) {
            IronSource.setLevelPlayRewardedVideoListener((LevelPlayRewardedVideoListener) rewardedListener);
        } else {
            IronSource.setLevelPlayRewardedVideoManualListener((LevelPlayRewardedVideoManualListener) rewardedListener);
        }
        IronSource.setLevelPlayInterstitialListener(interstitialListener);
        // Init is posted to the UI thread, so it may run after this method returns. The
        // InitializationListener is then called back through the SDK's init listener.
        activity.runOnUiThread(() -> IronSource.init(
                activity,
                config.getAppId(),
                listener::onInitialized,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL
        ));

        // Runs right after SDK init is queued, not after init completes.
        adRevenue.initAdRevenue(activity);
    }

    public void removeAdRevenueListener(AdRevenueListener listener) {
        adRevenue.removeAdRevenueListener(listener);
    }

    /**
     * A ready ad is reported synchronously on the caller's thread. Otherwise the listener waits on
     * the interstitial listener until the load result arrives.
     */
    public void requestInterstitialAd(OfferListener listener) {
        if (hasInterstitialAd()) {
            listener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
        } else {
            interstitialListener.addOfferListener(listener);
            IronSource.loadInterstitial();
        }
    }

    public void requestRewardedAd(OfferListener listener) {
        if (hasRewardedAd()) {
            listener.onOffersAvailable(AdvertisingTypes.REWARD);
        } else {
            rewardedListener.addOfferListener(listener);
            // In auto-requesting mode no load starts here; the queued listener is answered when
            // the SDK's own load reports back.
            if (rewardedListener instanceof ManualRewardedAdListener) {
                IronSource.loadRewardedVideo();
            }
        }
    }

    public void sendManualConsentToNetwork(ManualConsentNetworkType type, boolean enabled) {
        ManualConsentHelper.setConsentByReflection(type, activity.getApplicationContext(), enabled);
    }

    /**
     * do_not_sell is the inverse of compliance: true writes "false" and false writes "true".
     */
    public void setCcpaCompliance(boolean compliance) {
        // IronSource rule
        IronSource.setMetaData("do_not_sell", String.valueOf(!compliance));
        // Fan network SDK rule for compliance
        try {
            // Called by reflection so a build without the FAN plugin, or a FAN plugin without
            // this method, does not break the call. Any Throwable is swallowed.
            Class.forName("com.ellelin.mobile.plugin.advertising.fan.FanAdNetwork").getMethod("setCcpaCompliance", boolean.class).invoke(null, compliance);
        } catch (Throwable throwable) {
            // Failures of the FAN call are ignored
        }
    }

    public void setGdprConsent(boolean consent) {
        LOG.debug("GDPR CONSENT SET: {}", consent);
        IronSource.setConsent(consent);
    }

    /**
     * A null name sets no segment and leaves any segment set earlier untouched.
     */
    public void setSegment(String segmentName) {
        if (segmentName != null) {
            IronSourceSegment segment = new IronSourceSegment();
            segment.setSegmentName(segmentName);
            IronSource.setSegment(segment);
        }
    }

    public void showInterstitialAd(VideoListener listener) {
        // When no ad is ready, the SDK answers the show with onAdShowFailed.
        interstitialListener.addVideoListener(listener);
        IronSource.showInterstitial(interstitialPlacementName);
    }

    /**
     * The video listener is queued before the show call so that the callbacks triggered by showing
     * can find it.
     */
    public void showRewardedAd(VideoListener listener) {
        rewardedListener.addVideoListener(listener);
        IronSource.showRewardedVideo(rewardedPlacementName);
    }

    /**
     * Runs the SDK's integration validation, then opens its test suite over the activity.
     */
    public void validationHelper() {
        IntegrationHelper.validateIntegration(activity);
        IronSource.launchTestSuite(activity);
    }
}
