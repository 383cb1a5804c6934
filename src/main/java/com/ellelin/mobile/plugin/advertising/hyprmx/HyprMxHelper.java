/*
 * Turns a yes/no consent choice into a HyprMX ConsentStatus, CONSENT_GIVEN or CONSENT_DECLINED,
 * and sets it on the SDK's shared INSTANCE.
 */
package com.ellelin.mobile.plugin.advertising.hyprmx;

import android.content.Context;

import androidx.annotation.Keep;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;

@Keep
public class HyprMxHelper {

    public static void sendManualConsentToNetwork(final Context context, final boolean isConsentGranted) {
        ConsentStatus consentStatus = isConsentGranted ? ConsentStatus.CONSENT_GIVEN : ConsentStatus.CONSENT_DECLINED;
        HyprMX.INSTANCE.setConsentStatus(consentStatus);
    }
}
