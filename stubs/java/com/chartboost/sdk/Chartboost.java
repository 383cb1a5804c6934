// Stand-in for the Chartboost SDK (only the member the project calls). The consent is accepted and
// dropped, as the network takes it: one line goes to the log (tag Chartboost).
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.privacy.model.DataUseConsent;

public final class Chartboost {
    private Chartboost() {
    }

    public static void addDataUseConsent(Context context, DataUseConsent dataUseConsent) {
        Log.i("Chartboost", "data use consent " + dataUseConsent);
    }
}
