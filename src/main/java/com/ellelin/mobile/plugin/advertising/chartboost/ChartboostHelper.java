/*
 * Turns a yes/no consent choice into a Chartboost GDPR setting, BEHAVIORAL when granted and
 * NON_BEHAVIORAL when refused, and hands it to the SDK with the given context.
 */
package com.ellelin.mobile.plugin.advertising.chartboost;

import android.content.Context;

import androidx.annotation.Keep;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.GDPR;

@Keep
public class ChartboostHelper {

    public static void sendManualConsentToNetwork(final Context context, final boolean isConsentGranted) {
        GDPR consent = isConsentGranted ?
                new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL) :
                new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);

        Chartboost.addDataUseConsent(context, consent);
    }
}
