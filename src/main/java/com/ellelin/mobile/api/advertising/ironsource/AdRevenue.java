/*
 * Turns ironSource impression data into ImpressionLevelData, reports it to AppsFlyer ad revenue,
 * and forwards it to registered AdRevenueListeners. The ironSource SDK receives the
 * ImpressionDataListener returned by getImpressionDataListener. Each impression is copied field by
 * field, logged to AppsFlyer on the calling thread, and then handed to listeners on the rendering
 * thread. A null impression only triggers onAdRevenueEmpty. initAdRevenue builds the AppsFlyer ad
 * revenue module from the activity's Application. Listeners are added and removed through
 * package-private methods.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import android.app.Activity;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRevenue {

    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    /**
     * An ArrayList, so adding the same listener twice notifies it twice per impression, and
     * removeAdRevenueListener drops only one of those entries.
     */
    private final List<AdRevenueListener> adRevenueListeners = new ArrayList<>();

    private final ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // A null impression yields no logging and no data, only an empty-revenue notice to
            // every listener.
            if (impressionData == null) {
                renderingThreadRunner.run(() -> {
                    for (AdRevenueListener adRevenueListener : adRevenueListeners) {
                        adRevenueListener.onAdRevenueEmpty();
                    }
                });
            } else {
                ImpressionLevelData impressionLevelData = new ImpressionLevelData();
                impressionLevelData.setImpressionId(impressionData.getAuctionId());
                impressionLevelData.setPlacementType(impressionData.getAdUnit());
                impressionLevelData.setDemandSource(impressionData.getAdNetwork());
                impressionLevelData.setRenderingSDK(impressionData.getInstanceName());
                impressionLevelData.setInstanceId(impressionData.getInstanceId());
                impressionLevelData.setCountryCode(impressionData.getCountry());
                impressionLevelData.setPlacement(impressionData.getPlacement());
                // A null revenue is not copied, so netPayout keeps whatever default
                // ImpressionLevelData holds; lifetime revenue below follows the same rule.
                if (impressionData.getRevenue() != null) {
                    impressionLevelData.setNetPayout(impressionData.getRevenue());
                }
                if (impressionData.getLifetimeRevenue() != null) {
                    impressionLevelData.setLifetimeRevenue(impressionData.getLifetimeRevenue());
                }
                impressionLevelData.setPriceAccuracy(impressionData.getPrecision());
                impressionLevelData.setAB(impressionData.getAb());
                impressionLevelData.setSegmentName(impressionData.getSegmentName());
                impressionLevelData.setEncryptedCpm(impressionData.getEncryptedCPM());
                // Logging runs synchronously on the callback thread before the listeners are
                // notified, and it is skipped when the demand source is empty.
                logAdRevenue(impressionLevelData);
                // notify listeners on the rendering thread
                renderingThreadRunner.run(() -> {
                    for (AdRevenueListener adRevenueListener : adRevenueListeners) {
                        adRevenueListener.onAdRevenueReceived(impressionLevelData);
                    }
                });
            }
        }
    };

    /**
     * Maps impression fields to AppsFlyer event keys; the first three use AppsFlyer-style names
     * and the rest carry ironSource-specific values.
     */
    private void logAdRevenue(final ImpressionLevelData impressionLevelData) {
        // Impressions with a null or empty demand source are not sent to AppsFlyer, but listeners
        // still receive them.
        if (impressionLevelData.getDemandSource() == null || impressionLevelData.getDemandSource().isEmpty()) {
            return;
        }
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("country", impressionLevelData.getCountryCode());
        eventValue.put("ad_unit", impressionLevelData.getInstanceId());
        eventValue.put("ad_type", impressionLevelData.getPlacementType());
        // iron source custom properties
        eventValue.put("impressionId", impressionLevelData.getImpressionId());
        eventValue.put("ab", impressionLevelData.getAB());
        eventValue.put("segmentName", impressionLevelData.getSegmentName());
        eventValue.put("renderingSdk", impressionLevelData.getRenderingSDK());
        // String.valueOf turns the lifetime revenue into text, because the event map holds only
        // strings.
        eventValue.put("lifetimeRevenue", String.valueOf(impressionLevelData.getLifetimeRevenue()));
        eventValue.put("encryptedCPM", impressionLevelData.getEncryptedCpm());
        eventValue.put("priceAccuracyName", impressionLevelData.getPriceAccuracy());

        // Reports the net payout in US dollars, with ironSource as the mediation network and the
        // demand source as the monetization network.
        AppsFlyerAdRevenue.logAdRevenue(
                impressionLevelData.getDemandSource(),
                MediationNetwork.ironsource,
                Currency.getInstance("USD"),
                impressionLevelData.getNetPayout(),
                eventValue
        );
    }

    void addAdRevenueListener(final AdRevenueListener adRevenueListener) {
        adRevenueListeners.add(adRevenueListener);
    }

    public ImpressionDataListener getImpressionDataListener() {
        return impressionDataListener;
    }

    void initAdRevenue(final Activity activity) {
        // The builder takes the Application, so the activity is used only to reach the application
        // context.
        AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(activity.getApplication());
        // Ad events from the AppsFlyer module are received and ignored.
        builder.adEventListener(adEvent -> {
        });
        AppsFlyerAdRevenue.initialize(builder.build());
    }

    void removeAdRevenueListener(final AdRevenueListener adRevenueListener) {
        adRevenueListeners.remove(adRevenueListener);
    }
}
