package com.ellelin.mobile.api.advertising.ironsource;

import android.content.Context;

import com.ellelin.mobile.api.advertising.ManualConsentNetworkType;

/**
 * Hands a manual consent to the network's helper in plugin/advertising. The helper is found by
 * name, so a build without that network's plugin still runs; MYTARGET has no helper.
 */
final class ManualConsentHelper {

    private ManualConsentHelper() {
    }

    static void setConsentByReflection(ManualConsentNetworkType type, Context context, boolean consent) {
        final String helper;
        switch (type) {
            case CHARTBOOST:
                helper = "com.ellelin.mobile.plugin.advertising.chartboost.ChartboostHelper";
                break;
            case HYPERMX:
                helper = "com.ellelin.mobile.plugin.advertising.hyprmx.HyprMxHelper";
                break;
            default:
                IronSourceSdk.LOG.debug("No manual consent helper for {}", type);
                return;
        }
        try {
            Class.forName(helper).getMethod("sendManualConsentToNetwork", Context.class, boolean.class)
                    .invoke(null, context, consent);
        } catch (ReflectiveOperationException e) {
            IronSourceSdk.LOG.warning("Manual consent for {} not sent: {}", type, e);
        }
    }
}
