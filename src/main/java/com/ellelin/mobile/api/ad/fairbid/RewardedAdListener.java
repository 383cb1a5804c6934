/*
 * Receives FairBid rewarded-ad callbacks and fans them out to three groups of listeners. Offer
 * listeners wait in askOffersSet, are told once on the next onAvailable or onUnavailable, and are
 * then dropped. Video listeners wait in showVideoSet, are told once on onHide or onShowFailure,
 * and are then dropped. Revenue listeners stay in adRevenueListeners until removed and hear every
 * onShow and onShowFailure, and each onShow is also logged to AppsFlyer; isRewardedVideoCompleted
 * carries state from onShow through onCompletion to onHide.
 */
package com.ellelin.mobile.api.ad.fairbid;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RewardedAdListener implements RewardedListener {
    /**
     * A set, so adding the same listener twice yields one callback per event.
     */
    private final Set<VideoListener> showVideoSet = new HashSet<VideoListener>();
    private final Set<OfferListener> askOffersSet = new HashSet<OfferListener>();
    /**
     * A list, unlike the two sets: a listener added twice is called twice per event, and
     * removeAdRevenueListener drops only one occurrence.
     */
    private final List<AdRevenueListener> adRevenueListeners = new ArrayList<AdRevenueListener>();
    /**
     * Reset by onShow, set by an onCompletion that reports a complete impression, and read by
     * onHide.
     */
    private boolean isRewardedVideoCompleted = false;

    @Override
    public void onAvailable(String placementId) {
        // Every waiting offer listener is answered, whatever placement id is passed; the same
        // holds in onUnavailable.
        for (OfferListener offerListener : askOffersSet) {
            offerListener.onOffersAvailable();
        }
        askOffersSet.clear();
    }

    @Override
    public void onRequestStart(String placementId) {

    }

    @Override
    public void onUnavailable(String placementId) {
        for (OfferListener offerListener : askOffersSet) {
            offerListener.onOffersNotAvailable();
        }
        askOffersSet.clear();
    }

    @Override
    public void onShow(String placementId, ImpressionData impressionData) {
        // Cleared at each new show, so a completion from an earlier video cannot mark this one
        // finished.
        isRewardedVideoCompleted = false;

        ImpressionLevelData impressionLevelData = convert(impressionData);
        // AppsFlyer logging happens before the revenue listeners are notified.
        logAdRevenue(impressionLevelData);
        for (AdRevenueListener adRevenueListener : adRevenueListeners) {
            adRevenueListener.onAdRevenueReceived(false, impressionLevelData);
        }
    }

    @Override
    public void onShowFailure(String placementId, ImpressionData impressionData) {
        // A failed show skips onHide's finished-or-aborted choice. Revenue listeners get the flag
        // true here, where onShow passes false, and nothing is logged to AppsFlyer.
        for (VideoListener videoListener : showVideoSet) {
            videoListener.onVideoError();
        }
        ImpressionLevelData impressionLevelData = convert(impressionData);
        for (AdRevenueListener adRevenueListener : adRevenueListeners) {
            adRevenueListener.onAdRevenueReceived(true, impressionLevelData);
        }
        showVideoSet.clear();
    }

    @Override
    public void onClick(String placementId) {

    }

    @Override
    public void onCompletion(String placementId, boolean impressionComplete) {
        // A false impressionComplete leaves the flag unchanged, which after onShow's reset means
        // false.
        if (impressionComplete) {
            isRewardedVideoCompleted = true;
        }
    }

    @Override
    public void onHide(String placementId) {
        // For example, onShow then onCompletion(id, true) then onHide calls onVideoFinished. If
        // onCompletion never arrives or passes false, onHide calls onVideoAborted.
        for (VideoListener videoListener : showVideoSet)
        {
            if (isRewardedVideoCompleted) {
                videoListener.onVideoFinished();
            }
            else {
                videoListener.onVideoAborted();
            }
        }
        showVideoSet.clear();
    }

    /**
     * Copies the SDK impression into the app's ImpressionLevelData; the placement type and price
     * accuracy enums are stored as their constant names.
     */
    private ImpressionLevelData convert(ImpressionData impressionData) {
        ImpressionLevelData levelData = new ImpressionLevelData();
        levelData.setAdvertiserDomain(impressionData.getAdvertiserDomain());
        levelData.setCampaignId(impressionData.getCampaignId());
        levelData.setCountryCode(impressionData.getCountryCode());
        levelData.setCreativeId(impressionData.getCreativeId());
        levelData.setCurrency(impressionData.getCurrency());
        levelData.setDemandSource(impressionData.getDemandSource());
        levelData.setImpressionDepth(impressionData.getImpressionDepth());
        levelData.setImpressionId(impressionData.getImpressionId());
        levelData.setNetPayout(impressionData.getNetPayout());
        levelData.setNetworkInstanceId(impressionData.getNetworkInstanceId());
        levelData.setPlacementType(impressionData.getPlacementType().name());
        levelData.setPriceAccuracy(impressionData.getPriceAccuracy().name());
        levelData.setRenderingSDK(impressionData.getRenderingSdk());
        levelData.setRenderingSDKVersion(impressionData.getRenderingSdkVersion());
        levelData.setVariantId(impressionData.getVariantId());
        return levelData;
    }

    void addVideoListener(VideoListener videoListener) {
        showVideoSet.add(videoListener);
    }

    void addOfferListener(OfferListener offerListener) {
        askOffersSet.add(offerListener);
    }

    void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.add(adRevenueListener);
    }

    void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.remove(adRevenueListener);
    }

    /**
     * Sends one revenue event to AppsFlyer with the fyber mediation network. The payout's currency
     * code becomes a java.util.Currency, and the other fields go in as string parameters under
     * fixed keys. The impression id is sent under "placement", and impression depth is converted
     * with String.valueOf.
     */
    private void logAdRevenue(ImpressionLevelData impressionLevelData) {

        Map<String, String> additionalParameters = new HashMap<String, String>();
        additionalParameters.put("country", impressionLevelData.getCountryCode());
        additionalParameters.put("ad_unit", impressionLevelData.getNetworkInstanceId());
        additionalParameters.put("ad_type", impressionLevelData.getPlacementType());
        additionalParameters.put("placement", impressionLevelData.getImpressionId());
        additionalParameters.put("advertiserDomain", impressionLevelData.getAdvertiserDomain());
        additionalParameters.put("campaignId", impressionLevelData.getCampaignId());
        additionalParameters.put("creativeId", impressionLevelData.getCreativeId());
        additionalParameters.put("demandSource", impressionLevelData.getDemandSource());
        additionalParameters.put("impressionDepth", String.valueOf(impressionLevelData.getImpressionDepth()));
        additionalParameters.put("priceAccuracyName", impressionLevelData.getPriceAccuracy());
        additionalParameters.put("renderingSDKVersion", impressionLevelData.getRenderingSDKVersion());
        additionalParameters.put("variantId", impressionLevelData.getVariantId());

        AppsFlyerAdRevenue.logAdRevenue(impressionLevelData.getRenderingSDK(), MediationNetwork.fyber,
                Currency.getInstance(impressionLevelData.getCurrency()), impressionLevelData.getNetPayout(),
                additionalParameters);
    }
}
