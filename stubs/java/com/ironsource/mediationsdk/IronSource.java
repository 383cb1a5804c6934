// Stand-in for the IronSource mediation SDK. It answers as the service answers a new user with no
// fill: every load fails with 509 (no ads to show) and nothing is available. The ads the networks
// have are the two FILL queues, which start empty; only test code adds to them. A load takes the
// next ad from its queue, a show plays nothing and reports opened, the impression, rewarded (for
// rewarded video) and closed. Callbacks come on the main thread, once per call. Metadata, user id,
// consent and segment are accepted and dropped; the test suite has no screen here.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    /** The ads the networks have for this user, each told by its impression data: none. */
    public static final Queue<ImpressionData> REWARDED_FILL = new ConcurrentLinkedQueue<>();
    public static final Queue<ImpressionData> INTERSTITIAL_FILL = new ConcurrentLinkedQueue<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static LevelPlayRewardedVideoBaseListener rewardedListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static volatile ImpressionData rewardedAd;
    private static volatile ImpressionData interstitialAd;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        MAIN.post(() -> {
            listener.onInitializationComplete();
            // With its own listener the SDK loads rewarded videos by itself.
            if (rewardedListener instanceof LevelPlayRewardedVideoListener
                    && Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
                loadRewarded();
            }
        });
    }

    private static void loadRewarded() {
        if (rewardedAd == null) rewardedAd = REWARDED_FILL.poll();
        final AdInfo info = rewardedAd == null ? null : new AdInfo();
        if (rewardedListener instanceof LevelPlayRewardedVideoListener) {
            final LevelPlayRewardedVideoListener auto = (LevelPlayRewardedVideoListener) rewardedListener;
            if (info != null) auto.onAdAvailable(info); else auto.onAdUnavailable();
        } else if (rewardedListener instanceof LevelPlayRewardedVideoManualListener) {
            final LevelPlayRewardedVideoManualListener manual = (LevelPlayRewardedVideoManualListener) rewardedListener;
            if (info != null) manual.onAdReady(info); else manual.onAdLoadFailed(noAds());
        }
    }

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    private static void impression(ImpressionData data) {
        for (ImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    public static void loadRewardedVideo() {
        MAIN.post(IronSource::loadRewarded);
    }

    public static void loadInterstitial() {
        MAIN.post(() -> {
            if (interstitialAd == null) interstitialAd = INTERSTITIAL_FILL.poll();
            if (interstitialListener == null) return;
            if (interstitialAd != null) interstitialListener.onAdReady(new AdInfo());
            else interstitialListener.onAdLoadFailed(noAds());
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAd != null;
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public static void showRewardedVideo(String placementName) {
        MAIN.post(() -> {
            final ImpressionData ad = rewardedAd;
            rewardedAd = null;
            if (rewardedListener == null) return;
            if (ad == null) {
                rewardedListener.onAdShowFailed(noAds(), null);
                return;
            }
            final AdInfo info = new AdInfo();
            rewardedListener.onAdOpened(info);
            impression(ad);
            rewardedListener.onAdRewarded(new Placement(), info);
            rewardedListener.onAdClosed(info);
            if (rewardedListener instanceof LevelPlayRewardedVideoListener) loadRewarded();
        });
    }

    public static void showInterstitial(String placementName) {
        MAIN.post(() -> {
            final ImpressionData ad = interstitialAd;
            interstitialAd = null;
            if (interstitialListener == null) return;
            if (ad == null) {
                interstitialListener.onAdShowFailed(noAds(), null);
                return;
            }
            final AdInfo info = new AdInfo();
            interstitialListener.onAdOpened(info);
            impression(ad);
            interstitialListener.onAdShowSucceeded(info);
            interstitialListener.onAdClosed(info);
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setUserId(String userId) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setSegment(IronSourceSegment segment) {
    }

    public static void launchTestSuite(Context context) {
    }
}
