// Stand-in for the HyprMX SDK (only the member the project calls). The consent status is accepted
// and dropped, as the network takes it: one line goes to the log (tag HyprMX).
package com.hyprmx.android.sdk.core;

import android.util.Log;

import com.hyprmx.android.sdk.consent.ConsentStatus;

public final class HyprMX {
    public static final HyprMX INSTANCE = new HyprMX();

    private HyprMX() {
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        Log.i("HyprMX", "consent status " + consentStatus);
    }
}
